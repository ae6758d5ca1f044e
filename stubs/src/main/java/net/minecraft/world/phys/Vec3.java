// Stand-in for Minecraft's Vec3: SKELETON, members to be added.
package net.minecraft.world.phys;

public class Vec3 {
}
