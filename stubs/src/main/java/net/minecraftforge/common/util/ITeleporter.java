// Stand-in for Forge's ITeleporter: decides where and how an entity lands on a dimension change.
package net.minecraftforge.common.util;

import java.util.function.Function;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.portal.PortalInfo;

public interface ITeleporter {
    /** Places the entity in the destination; repositionEntity does the default placement. */
    default Entity placeEntity(Entity entity, ServerLevel currentWorld, ServerLevel destWorld, float yaw,
            Function<Boolean, Entity> repositionEntity) {
        return repositionEntity.apply(true);
    }

    /** The target position, speed and rotation; null means no transfer. */
    default PortalInfo getPortalInfo(Entity entity, ServerLevel destWorld, Function<ServerLevel, PortalInfo> defaultPortalInfo) {
        // Always the default; Forge keeps non-vanilla teleporters' entities in place.
        return defaultPortalInfo.apply(destWorld);
    }

    default boolean playTeleportSound(ServerPlayer player, ServerLevel sourceWorld, ServerLevel destWorld) {
        return true;
    }
}
