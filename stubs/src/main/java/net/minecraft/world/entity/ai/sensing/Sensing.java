// Stand-in for Minecraft's Sensing: answers, cached per tick, whether its mob can see an entity.
package net.minecraft.world.entity.ai.sensing;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

public class Sensing {
    private final Mob mob;
    private final Map<Integer, Boolean> seenThisTick = new HashMap<>();

    public Sensing(Mob mob) {
        this.mob = mob;
    }

    /** Forgets this tick's answers (called once per AI step). */
    public void tick() {
        seenThisTick.clear();
    }

    /** hasLineOfSight: the mob's eye-to-eye ray test against solid blocks (LivingEntity.hasLineOfSight). */
    public boolean m_148306_(Entity entity) {
        return seenThisTick.computeIfAbsent(entity.m_19879_(), id -> mob.m_142582_(entity));
    }
}
