// Stand-in for GeckoLib's RawAnimation: SKELETON, members to be added.
package software.bernie.geckolib.core.animation;

public final class RawAnimation {
}
