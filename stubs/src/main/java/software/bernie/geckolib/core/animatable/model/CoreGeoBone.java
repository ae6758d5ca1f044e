// Stand-in for GeckoLib's CoreGeoBone: SKELETON, members to be added.
package software.bernie.geckolib.core.animatable.model;

public interface CoreGeoBone {
}
