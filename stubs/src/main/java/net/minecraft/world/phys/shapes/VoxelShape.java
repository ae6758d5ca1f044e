// Stand-in for Minecraft's VoxelShape: SKELETON, members to be added.
package net.minecraft.world.phys.shapes;

public class VoxelShape {
}
