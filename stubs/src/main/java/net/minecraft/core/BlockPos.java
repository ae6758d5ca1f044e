// Stand-in for Minecraft's BlockPos: SKELETON, members to be added.
package net.minecraft.core;

public class BlockPos extends net.minecraft.core.Vec3i {
}
