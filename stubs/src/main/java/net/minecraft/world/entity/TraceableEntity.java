// Stand-in for Minecraft's TraceableEntity: an entity that can name the entity that caused it.
package net.minecraft.world.entity;

import javax.annotation.Nullable;

public interface TraceableEntity {
    @Nullable
    Entity m_19749_();
}
