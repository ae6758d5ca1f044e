// Stand-in for GeckoLib's GeoAnimatable: an object that registers its animation controllers.
package software.bernie.geckolib.core.animatable;

import software.bernie.geckolib.core.animation.AnimatableManager;

public interface GeoAnimatable {
    /** Adds this object's animation controllers; the host calls it once per object (AnimatableManager.of). */
    void registerControllers(AnimatableManager.ControllerRegistrar controllers);
}
