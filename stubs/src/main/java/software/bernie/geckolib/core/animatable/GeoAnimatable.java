// Stand-in for GeckoLib's GeoAnimatable: SKELETON, members to be added.
package software.bernie.geckolib.core.animatable;

public interface GeoAnimatable {
}
