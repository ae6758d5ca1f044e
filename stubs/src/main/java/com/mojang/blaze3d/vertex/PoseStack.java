// Stand-in for Minecraft's PoseStack: a stack of scale-then-translate poses (point' = scale * point + offset).
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

public class PoseStack {
    /** One pose: per-axis scale and offset. */
    public static final class Pose {
        public final float[] scale = {1.0F, 1.0F, 1.0F};
        public final float[] offset = {0.0F, 0.0F, 0.0F};

        private Pose copy() {
            Pose pose = new Pose();
            System.arraycopy(this.scale, 0, pose.scale, 0, 3);
            System.arraycopy(this.offset, 0, pose.offset, 0, 3);
            return pose;
        }
    }

    private final Deque<Pose> poses = new ArrayDeque<>();

    public PoseStack() {
        this.poses.push(new Pose());
    }

    /** pushPose */
    public void m_85836_() {
        this.poses.push(this.poses.peek().copy());
    }

    /** popPose */
    public void m_85849_() {
        // Minecraft lets the root pose be popped; this stub throws instead.
        if (this.poses.size() <= 1) {
            throw new IllegalStateException("PoseStack popped more than pushed");
        }
        this.poses.pop();
    }

    /** translate, in the current pose's scaled space */
    public void m_252880_(float x, float y, float z) {
        Pose pose = this.poses.peek();
        pose.offset[0] += pose.scale[0] * x;
        pose.offset[1] += pose.scale[1] * y;
        pose.offset[2] += pose.scale[2] * z;
    }

    /** scale */
    public void m_85841_(float x, float y, float z) {
        Pose pose = this.poses.peek();
        pose.scale[0] *= x;
        pose.scale[1] *= y;
        pose.scale[2] *= z;
    }

    /** Host: the current pose. */
    public Pose last() {
        return this.poses.peek();
    }
}
