// Stand-in for GeckoLib's GeoModel: SKELETON, members to be added.
package software.bernie.geckolib.model;

public abstract class GeoModel<T extends software.bernie.geckolib.core.animatable.GeoAnimatable> {
}
