// Stand-in for GeckoLib's AnimationProcessor: SKELETON, members to be added.
package software.bernie.geckolib.core.animation;

public class AnimationProcessor<T extends software.bernie.geckolib.core.animatable.GeoAnimatable> {
}
