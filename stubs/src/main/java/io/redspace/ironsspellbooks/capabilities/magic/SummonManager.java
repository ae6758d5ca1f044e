// Stand-in for Iron's Spells's SummonManager: which live summons each owner has.
package io.redspace.ironsspellbooks.capabilities.magic;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.world.entity.Entity;

public class SummonManager {
    private static final Map<UUID, Set<Entity>> SUMMONS_BY_OWNER = new LinkedHashMap<>();

    /** Records summon as owned by owner. */
    public static synchronized void initSummon(Entity owner, Entity summon) {
        SUMMONS_BY_OWNER.computeIfAbsent(owner.m_20148_(), id -> new LinkedHashSet<>()).add(summon);
    }

    /** UUIDs of the owner's summons that are still alive; dead or removed ones are forgotten. */
    public static synchronized Set<UUID> getSummons(Entity owner) {
        Set<UUID> result = new LinkedHashSet<>();
        Set<Entity> summons = SUMMONS_BY_OWNER.get(owner.m_20148_());
        if (summons == null) {
            return result;
        }
        summons.removeIf(summon -> summon.m_213877_() || !summon.m_6084_());
        if (summons.isEmpty()) {
            SUMMONS_BY_OWNER.remove(owner.m_20148_());
        }
        for (Entity summon : summons) {
            result.add(summon.m_20148_());
        }
        return result;
    }
}
