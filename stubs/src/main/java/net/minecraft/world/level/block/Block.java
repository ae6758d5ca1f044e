// Stand-in for Minecraft's Block: SKELETON, members to be added.
package net.minecraft.world.level.block;

public class Block {
}
