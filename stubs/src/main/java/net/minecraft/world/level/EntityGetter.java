// Stand-in for Minecraft's EntityGetter: entity queries by class, box and predicate, and players.
package net.minecraft.world.level;

import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;

public interface EntityGetter {
    /** getEntitiesOfClass: live entities of the class whose box meets the area and that pass the filter. */
    <T extends Entity> List<T> m_6443_(Class<T> type, AABB area, Predicate<? super T> filter);

    /** getEntitiesOfClass without a filter. */
    default <T extends Entity> List<T> m_45976_(Class<T> type, AABB area) {
        // Accepts every entity, unlike Minecraft, which leaves out spectators here.
        return m_6443_(type, area, entity -> true);
    }

    /** Host: the players in this level. */
    List<? extends Player> players();

    /** getPlayerByUUID */
    @Nullable
    default Player m_46003_(UUID id) {
        for (Player player : players()) {
            if (id.equals(player.m_20148_())) {
                return player;
            }
        }
        return null;
    }
}
