// Stand-in for Minecraft's OwnableEntity: an entity that may have an owner's UUID.
package net.minecraft.world.entity;

import java.util.UUID;

import javax.annotation.Nullable;

public interface OwnableEntity {
    @Nullable
    UUID m_21805_();
}
