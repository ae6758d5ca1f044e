// Stand-in for Minecraft's FluidState: SKELETON, members to be added.
package net.minecraft.world.level.material;

public class FluidState {
}
