// Stand-in for GeckoLib's GeoEntity: SKELETON, members to be added.
package software.bernie.geckolib.animatable;

public interface GeoEntity extends software.bernie.geckolib.core.animatable.GeoAnimatable {
}
