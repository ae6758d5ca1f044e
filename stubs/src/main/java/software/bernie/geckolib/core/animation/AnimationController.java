// Stand-in for GeckoLib's AnimationController: SKELETON, members to be added.
package software.bernie.geckolib.core.animation;

public class AnimationController<T extends software.bernie.geckolib.core.animatable.GeoAnimatable> {
}
