// Stand-in for Minecraft's ChunkPos: SKELETON, members to be added.
package net.minecraft.world.level;

public class ChunkPos {
}
