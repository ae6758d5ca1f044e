// Stand-in for GeckoLib's GeoEntity: marks an entity as animated by GeckoLib.
package software.bernie.geckolib.animatable;

public interface GeoEntity extends software.bernie.geckolib.core.animatable.GeoAnimatable {
}
