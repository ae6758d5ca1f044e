// Stand-in for GeckoLib's AnimationProcessor: the bones of the model being animated, by name.
package software.bernie.geckolib.core.animation;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.animatable.model.CoreGeoBone;

public class AnimationProcessor<T extends GeoAnimatable> {
    private final Map<String, CoreGeoBone> bones = new LinkedHashMap<>();

    /** A plain bone: name and rotation. */
    public static final class Bone implements CoreGeoBone {
        private final String name;
        private float rotX;
        private float rotY;
        private float rotZ;

        public Bone(String name) {
            this.name = name;
        }

        @Override
        public String getName() {
            return this.name;
        }

        @Override
        public void setRotX(float rotX) {
            this.rotX = rotX;
        }

        @Override
        public void setRotY(float rotY) {
            this.rotY = rotY;
        }

        @Override
        public void setRotZ(float rotZ) {
            this.rotZ = rotZ;
        }
    }

    /** The bone of that name, or null when the model has none. */
    public CoreGeoBone getBone(String boneName) {
        return this.bones.get(boneName);
    }

    /** Host: replaces the bone set (one new bone per name, rotations zero). */
    public void setBones(Collection<String> boneNames) {
        this.bones.clear();
        for (String name : boneNames) {
            this.bones.put(name, new Bone(name));
        }
    }

    /** Host: puts every bone back to its rest rotation before a frame is animated. */
    public void resetBones() {
        for (CoreGeoBone bone : this.bones.values()) {
            // Rest is zero here; GeckoLib restores each bone's rotation from the model file, which
            // need not be zero.
            bone.setRotX(0.0F);
            bone.setRotY(0.0F);
            bone.setRotZ(0.0F);
        }
    }
}
