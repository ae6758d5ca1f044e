// Stand-in for GeckoLib's CoreGeoBone: a named model bone holding a rotation in radians.
package software.bernie.geckolib.core.animatable.model;

public interface CoreGeoBone {
    String getName();

    void setRotX(float rotX);

    void setRotY(float rotY);

    void setRotZ(float rotZ);
}
