// Stand-in for Forge's ForgeChunkManager: SKELETON, members to be added.
package net.minecraftforge.common.world;

public class ForgeChunkManager {
}
