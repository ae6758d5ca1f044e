// Stand-in for Minecraft's Vec3i: SKELETON, members to be added.
package net.minecraft.core;

public class Vec3i implements Comparable<net.minecraft.core.Vec3i> {
    public int compareTo(net.minecraft.core.Vec3i other) {
        return 0;
    }
}
