// Stand-in for GeckoLib's AnimationController: runs its predicate each frame and tracks the animation it set.
package software.bernie.geckolib.core.animation;

import java.util.List;
import java.util.function.ToDoubleFunction;

import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.object.PlayState;

public class AnimationController<T extends GeoAnimatable> {
    /** What the controller is doing. */
    public enum State {
        RUNNING,
        TRANSITIONING,
        PAUSED,
        STOPPED
    }

    /** The predicate a controller calls every frame. */
    @FunctionalInterface
    public interface AnimationStateHandler<A extends GeoAnimatable> {
        PlayState handle(AnimationState<A> state);
    }

    private final String name;
    private final int transitionLength;
    private final AnimationStateHandler<T> stateHandler;

    private State animationState = State.STOPPED;
    private RawAnimation currentRawAnimation;
    private boolean needsAnimationReset;
    private boolean restartPending;
    private int stageIndex;
    private double startTick;

    public AnimationController(T animatable, String name, int transitionTickTime, AnimationStateHandler<T> animationHandler) {
        this.name = name;
        this.transitionLength = transitionTickTime;
        this.stateHandler = animationHandler;
    }

    public String getName() {
        return this.name;
    }

    public State getAnimationState() {
        return this.animationState;
    }

    /** The next {@link #setAnimation} restarts even when it is the animation already set. */
    public void forceAnimationReset() {
        this.needsAnimationReset = true;
    }

    /** Sets the animation to play; a new animation (or a forced reset) starts from its first stage. */
    public void setAnimation(RawAnimation rawAnimation) {
        if (rawAnimation == null || rawAnimation.getAnimationStages().isEmpty()) {
            stop();
            return;
        }
        if (this.needsAnimationReset || !rawAnimation.equals(this.currentRawAnimation)) {
            this.currentRawAnimation = rawAnimation;
            this.restartPending = true;
            this.needsAnimationReset = false;
        }
    }

    public void stop() {
        this.animationState = State.STOPPED;
        this.restartPending = false;
    }

    /**
     * Host: one frame. Calls the predicate, then advances through the stages by the state's tick.
     * {@code animationLengths} gives a stage's length in ticks, or a negative value when the
     * animation is not defined (it then cannot play and the controller stops, as GeckoLib does).
     */
    public void process(AnimationState<T> state, ToDoubleFunction<String> animationLengths) {
        state.setController(this);
        PlayState playState = this.stateHandler.handle(state);
        double tick = state.getAnimationTick();
        if (playState == PlayState.STOP || this.currentRawAnimation == null) {
            stop();
            return;
        }
        if (this.restartPending) {
            this.restartPending = false;
            this.stageIndex = 0;
            this.startTick = tick;
            this.animationState = this.transitionLength > 0 ? State.TRANSITIONING : State.RUNNING;
        }
        if (this.animationState == State.STOPPED) {
            return;
        }
        if (this.animationState == State.TRANSITIONING) {
            // Waits out the transition without blending; GeckoLib moves bones from their last pose
            // into the first keyframe.
            if (tick - this.startTick < this.transitionLength) {
                return;
            }
            this.startTick += this.transitionLength;
            this.animationState = State.RUNNING;
        }
        // Only stage timing is tracked here and no keyframe reaches a bone; GeckoLib applies each
        // stage's keyframes to the model.
        List<RawAnimation.Stage> stages = this.currentRawAnimation.getAnimationStages();
        while (this.stageIndex < stages.size()) {
            RawAnimation.Stage stage = stages.get(this.stageIndex);
            double length = animationLengths.applyAsDouble(stage.animationName());
            if (length < 0) {
                this.animationState = State.STOPPED;
                return;
            }
            if (stage.loopType() != RawAnimation.LoopType.PLAY_ONCE || tick - this.startTick < length) {
                return;
            }
            this.startTick += length;
            this.stageIndex++;
        }
        this.stageIndex = stages.size() - 1;
        this.animationState = State.STOPPED;
    }
}
