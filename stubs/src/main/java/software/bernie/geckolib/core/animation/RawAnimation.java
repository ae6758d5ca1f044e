// Stand-in for GeckoLib's RawAnimation: an ordered list of named animation stages to play.
package software.bernie.geckolib.core.animation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class RawAnimation {
    /** How a stage ends: once, looping forever, or holding its last frame. */
    public enum LoopType {
        PLAY_ONCE,
        LOOP,
        HOLD_ON_LAST_FRAME
    }

    /** One stage: an animation name and how it loops. */
    public record Stage(String animationName, LoopType loopType) {
    }

    private final List<Stage> stages = new ArrayList<>();

    private RawAnimation() {
    }

    public static RawAnimation begin() {
        return new RawAnimation();
    }

    public RawAnimation thenPlay(String animationName) {
        // Always plays once here; GeckoLib's thenPlay uses the loop setting given in the animation
        // file.
        return then(animationName, LoopType.PLAY_ONCE);
    }

    public RawAnimation then(String animationName, LoopType loopType) {
        this.stages.add(new Stage(animationName, loopType));
        return this;
    }

    public List<Stage> getAnimationStages() {
        return Collections.unmodifiableList(this.stages);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof RawAnimation raw && raw.stages.equals(this.stages);
    }

    @Override
    public int hashCode() {
        return this.stages.hashCode();
    }

    @Override
    public String toString() {
        return "RawAnimation" + this.stages;
    }
}
