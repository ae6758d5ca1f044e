// Stand-in for Minecraft's LootContext: the entities, looting level and random of one loot roll.
package net.minecraft.world.level.storage.loot;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.storage.loot.parameters.LootContextParam;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;

public class LootContext {
    private final int looting;
    private final RandomSource random;
    private final Map<LootContextParam<?>, Object> params = new HashMap<>();

    /** Host ctor: the loot of thisEntity, killed by killerOrNull with the given looting level. */
    public LootContext(Entity thisEntity, Entity killerOrNull, int looting, RandomSource random) {
        this.looting = looting;
        this.random = random;
        if (thisEntity != null) {
            params.put(LootContextParams.f_81455_, thisEntity);
        }
        if (killerOrNull != null) {
            params.put(LootContextParams.KILLER_ENTITY, killerOrNull);
        }
    }

    /** getParamOrNull */
    @SuppressWarnings("unchecked")
    public <T> T m_78953_(LootContextParam<T> param) {
        return (T) params.get(param);
    }

    /** getRandom */
    public RandomSource m_230907_() {
        return random;
    }

    public int getLootingModifier() {
        return looting;
    }
}
