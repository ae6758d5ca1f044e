// Stand-in for GeckoLib's AnimationState: one frame's animation inputs handed to controllers and the model.
package software.bernie.geckolib.core.animation;

import software.bernie.geckolib.core.animatable.GeoAnimatable;

public class AnimationState<T extends GeoAnimatable> {
    private final float partialTick;
    private final double animationTick;
    private AnimationController<T> controller;

    /**
     * @param animationTick the animatable's clock in ticks (an entity's age plus the partial tick)
     */
    public AnimationState(float partialTick, double animationTick) {
        this.partialTick = partialTick;
        this.animationTick = animationTick;
    }

    public float getPartialTick() {
        return this.partialTick;
    }

    public double getAnimationTick() {
        return this.animationTick;
    }

    public AnimationController<T> getController() {
        return this.controller;
    }

    /** Host: set by each controller before it calls its predicate. */
    public void setController(AnimationController<T> controller) {
        this.controller = controller;
    }
}
