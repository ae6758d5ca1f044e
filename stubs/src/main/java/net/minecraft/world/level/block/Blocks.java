// Stand-in for Minecraft's Blocks: SKELETON, members to be added.
package net.minecraft.world.level.block;

public class Blocks {
}
