// Stand-in for GeckoLib's PlayState: a controller predicate's answer (keep playing or stop).
package software.bernie.geckolib.core.object;

public enum PlayState {
    CONTINUE,
    STOP
}
