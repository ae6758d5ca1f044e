// Stand-in for GeckoLib's AnimatableManager: SKELETON, members to be added.
package software.bernie.geckolib.core.animation;

public class AnimatableManager<T extends software.bernie.geckolib.core.animatable.GeoAnimatable> {
}
