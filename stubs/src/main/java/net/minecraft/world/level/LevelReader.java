// Stand-in for Minecraft's LevelReader: empty-block and loaded-chunk checks.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

public interface LevelReader extends net.minecraft.world.level.CollisionGetter {
    /** isEmptyBlock: the block there is air. */
    default boolean m_46859_(BlockPos pos) {
        return m_8055_(pos).isAir();
    }

    /** hasChunk */
    boolean m_7232_(int chunkX, int chunkZ);
}
