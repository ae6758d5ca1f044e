// Stand-in for Minecraft's LevelWriter: adding entities.
package net.minecraft.world.level;

import net.minecraft.world.entity.Entity;

public interface LevelWriter {
    /** addFreshEntity: true if the entity was added. */
    boolean m_7967_(Entity entity);
}
