// Stand-in for Minecraft's AABB: SKELETON, members to be added.
package net.minecraft.world.phys;

public class AABB {
}
