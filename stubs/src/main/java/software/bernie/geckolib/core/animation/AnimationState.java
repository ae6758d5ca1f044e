// Stand-in for GeckoLib's AnimationState: SKELETON, members to be added.
package software.bernie.geckolib.core.animation;

public class AnimationState<T extends software.bernie.geckolib.core.animatable.GeoAnimatable> {
}
