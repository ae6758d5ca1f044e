// Stand-in for Iron's Spells's AbstractSpell: a spell's id, cast type, timing, levels, power and its effect on cast.
package io.redspace.ironsspellbooks.api.spells;

import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.registry.AttributeRegistry;
import io.redspace.ironsspellbooks.api.util.Utils;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.level.Level;

public abstract class AbstractSpell {
    private final ResourceLocation spellResource;
    private final String spellId;
    private final CastType castType;
    private final int castTime;
    private final int cooldownTicks;
    private final int maxLevel;
    private final int recastCount;
    private final float baseSpellPower;
    private final float spellPowerPerLevel;

    /**
     * @param path           id path under irons_spellbooks
     * @param castTime       ticks of a LONG/CONTINUOUS cast (INSTANT spells use 0)
     * @param cooldownSeconds cooldown after a cast
     * @param recastCount    total casts of a recast sequence (0 = not recastable)
     */
    protected AbstractSpell(String path, CastType castType, int castTime, int cooldownSeconds, int maxLevel, int recastCount,
                            float baseSpellPower, float spellPowerPerLevel) {
        this.spellResource = new ResourceLocation("irons_spellbooks", path);
        this.spellId = this.spellResource.toString();
        this.castType = castType;
        this.castTime = castType == CastType.INSTANT ? 0 : castTime;
        this.cooldownTicks = cooldownSeconds * 20;
        this.maxLevel = maxLevel;
        this.recastCount = recastCount;
        this.baseSpellPower = baseSpellPower;
        this.spellPowerPerLevel = spellPowerPerLevel;
    }

    /** The spell's effect, run on the server when the cast goes off (every 10 ticks for CONTINUOUS spells). */
    public abstract void onCast(Level level, int spellLevel, LivingEntity entity, MagicData magicData);

    public String getSpellId() {
        return this.spellId;
    }

    public ResourceLocation getSpellResource() {
        return this.spellResource;
    }

    public CastType getCastType() {
        return this.castType;
    }

    public int getCastTime(int spellLevel) {
        return this.castTime;
    }

    /** Cast time scaled by the caster's cast time reduction: ticks * (2 - softCap(reduction)). */
    public int getEffectiveCastTime(int spellLevel, @Nullable LivingEntity entity) {
        int ticks = getCastTime(spellLevel);
        double multiplier = 2.0D - Utils.softCapFormula(attributeValue(entity, AttributeRegistry.CAST_TIME_REDUCTION.get(), 1.0D));
        return Math.max(0, (int) Math.round(ticks * multiplier));
    }

    /** Cooldown in ticks. */
    public int getSpellCooldown() {
        return this.cooldownTicks;
    }

    public int getRecastCount(int spellLevel, @Nullable LivingEntity entity) {
        return this.recastCount;
    }

    /** The level a caster casts this spell at: the held level clamped to 1..max level. */
    public int getLevelFor(int level, @Nullable LivingEntity caster) {
        return Math.max(1, Math.min(level, Math.max(1, this.maxLevel)));
    }

    /** (base + perLevel * (level - 1)) scaled by the caster's spell power attribute. */
    public float getSpellPower(int spellLevel, @Nullable LivingEntity caster) {
        float raw = this.baseSpellPower + this.spellPowerPerLevel * (Math.max(1, spellLevel) - 1);
        // Only general spell power scales this; Iron's also multiplies by the spell school's power
        // attribute.
        return (float) (raw * attributeValue(caster, AttributeRegistry.SPELL_POWER.get(), 1.0D));
    }

    /** Whether a mob should give up casting at this target; plain spells never do. */
    public boolean shouldAIStopCasting(int spellLevel, Mob mob, LivingEntity target) {
        return false;
    }

    private static double attributeValue(@Nullable LivingEntity entity, Attribute attribute, double fallback) {
        if (entity == null || entity.m_21051_(attribute) == null) {
            return fallback;
        }
        return entity.m_21133_(attribute);
    }

    @Override
    public String toString() {
        return this.spellId;
    }
}
