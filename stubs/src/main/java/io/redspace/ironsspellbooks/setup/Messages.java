// Stand-in for Iron's Spells's Messages: packet sending; there is no network here, so messages are only logged.
package io.redspace.ironsspellbooks.setup;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import net.minecraft.world.entity.Entity;

public class Messages {
    private static final Logger LOGGER = LoggerFactory.getLogger("irons_spellbooks");

    public static <MSG> void sendToPlayersTrackingEntity(MSG message, Entity entity) {
        LOGGER.debug("to players tracking {}: {}", entity.m_19879_(), message);
    }
}
