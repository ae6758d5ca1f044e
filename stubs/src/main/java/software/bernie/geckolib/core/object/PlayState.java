// Stand-in for GeckoLib's PlayState: SKELETON, members to be added.
package software.bernie.geckolib.core.object;

public enum PlayState {
}
