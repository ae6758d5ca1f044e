// Stand-in for Iron's Spells's spell classes: one plain spell kind each (damage, heal or area heal, effect, summon, sacrifice, counter, dash, none).
package io.redspace.ironsspellbooks.spells;

import io.redspace.ironsspellbooks.api.events.SpellHealEvent;
import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.CastType;
import io.redspace.ironsspellbooks.api.spells.ICastData;
import io.redspace.ironsspellbooks.capabilities.magic.SummonManager;
import io.redspace.ironsspellbooks.capabilities.magic.TargetEntityCastData;
import io.redspace.ironsspellbooks.entity.mobs.IMagicSummon;
import io.redspace.ironsspellbooks.entity.mobs.abstract_spell_casting_mob.AbstractSpellCastingMob;
import io.redspace.ironsspellbooks.registries.EntityRegistry;

import java.util.function.Supplier;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;

public final class PlainSpells {
    private PlainSpells() {
    }

    /** The cast's target: the TargetEntityCastData entity if set, else the casting mob's attack target. */
    @Nullable
    public static LivingEntity resolveTarget(Level level, LivingEntity caster, MagicData magicData) {
        if (magicData.getAdditionalCastData() instanceof TargetEntityCastData data && level instanceof ServerLevel serverLevel) {
            LivingEntity target = data.getTarget(serverLevel);
            if (target != null) {
                return target;
            }
        }
        return caster instanceof Mob mob ? mob.m_5448_() : null;
    }

    /** A support spell's target: the caster itself, or the TargetEntityCastData entity when the spell may target. */
    private static LivingEntity supportTarget(Level level, LivingEntity caster, MagicData magicData, boolean selfOnly) {
        if (!selfOnly && magicData.getAdditionalCastData() instanceof TargetEntityCastData) {
            LivingEntity castTarget = resolveTarget(level, caster, magicData);
            if (castTarget != null) {
                return castTarget;
            }
        }
        return caster;
    }

    /** The "none" spell: never cast. */
    public static class NoneSpell extends AbstractSpell {
        public NoneSpell() {
            super("none", CastType.NONE, 0, 0, 0, 0, 0.0F, 0.0F);
        }

        @Override
        public void onCast(Level level, int spellLevel, LivingEntity entity, MagicData magicData) {
        }
    }

    /** Magic damage (spell power) to the target when it is within range. */
    public static class DamageSpell extends AbstractSpell {
        private final double range;

        public DamageSpell(String path, CastType castType, int castTime, int cooldownSeconds, int maxLevel, int recastCount,
                           float baseDamage, float damagePerLevel, double range) {
            super(path, castType, castTime, cooldownSeconds, maxLevel, recastCount, baseDamage, damagePerLevel);
            this.range = range;
        }

        @Override
        public void onCast(Level level, int spellLevel, LivingEntity entity, MagicData magicData) {
            LivingEntity target = resolveTarget(level, entity, magicData);
            if (target == null || target == entity || !target.m_6084_() || entity.m_20280_(target) > this.range * this.range) {
                return;
            }
            // Damage lands directly on the target, with no projectile or particles, whereas many
            // of Iron's damage spells launch a projectile entity that deals the damage on impact.
            target.m_6469_(target.m_269291_().m_269104_(entity, entity), getSpellPower(spellLevel, entity));
        }

        /** A mob stops when the target has left the spell's range. */
        @Override
        public boolean shouldAIStopCasting(int spellLevel, Mob mob, LivingEntity target) {
            return target == null || mob.m_20280_(target) > this.range * this.range;
        }
    }

    /**
     * Heals (spell power): the caster itself, or the cast target when targeted; an area heal heals every living
     * entity within its radius of that one. Posts SpellHealEvent, then heals.
     */
    public static class HealSpell extends AbstractSpell {
        private final boolean selfOnly;
        private final double radius;

        public HealSpell(String path, CastType castType, int castTime, int cooldownSeconds, int maxLevel,
                         float baseHeal, float healPerLevel, boolean selfOnly, double radius) {
            super(path, castType, castTime, cooldownSeconds, maxLevel, 0, baseHeal, healPerLevel);
            this.selfOnly = selfOnly;
            this.radius = radius;
        }

        @Override
        public void onCast(Level level, int spellLevel, LivingEntity entity, MagicData magicData) {
            LivingEntity target = supportTarget(level, entity, magicData, this.selfOnly);
            if (!target.m_6084_()) {
                return;
            }
            float amount = getSpellPower(spellLevel, entity);
            List<LivingEntity> healed = this.radius <= 0.0D ? List.of(target)
                    : level.m_6443_(LivingEntity.class, target.m_20191_().m_82400_(this.radius), LivingEntity::m_6084_);
            for (LivingEntity healedEntity : healed) {
                MinecraftForge.EVENT_BUS.post(new SpellHealEvent(entity, healedEntity, amount));
                healedEntity.m_5634_(amount);
            }
        }
    }

    /** Adds a beneficial effect (amplifier = level - 1) to the caster, or to the cast target when targeted. */
    public static class EffectSpell extends AbstractSpell {
        private final Supplier<MobEffect> effect;
        private final int baseDuration;
        private final int durationPerLevel;
        private final boolean selfOnly;

        public EffectSpell(String path, CastType castType, int castTime, int cooldownSeconds, int maxLevel,
                           Supplier<MobEffect> effect, int baseDuration, int durationPerLevel, boolean selfOnly) {
            super(path, castType, castTime, cooldownSeconds, maxLevel, 0, 1.0F, 0.0F);
            this.effect = effect;
            this.baseDuration = baseDuration;
            this.durationPerLevel = durationPerLevel;
            this.selfOnly = selfOnly;
        }

        @Override
        public void onCast(Level level, int spellLevel, LivingEntity entity, MagicData magicData) {
            LivingEntity target = supportTarget(level, entity, magicData, this.selfOnly);
            if (!target.m_6084_()) {
                return;
            }
            int level1 = Math.max(1, spellLevel);
            int duration = this.baseDuration + this.durationPerLevel * (level1 - 1);
            target.m_7292_(new MobEffectInstance(this.effect.get(), duration, level1 - 1));
        }
    }

    /** Summons one plain vex per level near the caster, owned by it (SummonManager), aimed at the caster's target. */
    public static class SummonVexSpell extends AbstractSpell {
        public SummonVexSpell() {
            super("summon_vex", CastType.LONG, 20, 150, 5, 0, 1.0F, 0.0F);
        }

        @Override
        public void onCast(Level level, int spellLevel, LivingEntity entity, MagicData magicData) {
            LivingEntity target = resolveTarget(level, entity, magicData);
            int count = Math.max(1, spellLevel);
            for (int i = 0; i < count; i++) {
                // Vexes summoned here stay until they are killed or removed, while Iron's summon
                // vex spell also puts a timer on them, after which they disappear.
                EntityRegistry.SummonedVex vex = EntityRegistry.SUMMONED_VEX.m_20615_(level);
                if (vex == null) {
                    continue;
                }
                float angle = (float) (i * 2.0D * Math.PI / count);
                vex.m_6034_(entity.m_20185_() + Mth.m_14089_(angle) * 1.5D, entity.m_20186_() + 1.0D, entity.m_20189_() + Mth.m_14031_(angle) * 1.5D);
                vex.setSummoner(entity);
                if (target != null && target != entity && target.m_6084_()) {
                    vex.m_6710_(target);
                }
                if (level.m_7967_(vex)) {
                    SummonManager.initSummon(entity, vex);
                }
            }
        }
    }

    /** Destroys one of the caster's own summons (the cast target), damaging living things around it. */
    public static class SacrificeSpell extends AbstractSpell {
        private static final double RADIUS = 4.0D;

        public SacrificeSpell() {
            super("sacrifice", CastType.INSTANT, 0, 5, 5, 0, 8.0F, 2.0F);
        }

        @Override
        public void onCast(Level level, int spellLevel, LivingEntity entity, MagicData magicData) {
            LivingEntity target = resolveTarget(level, entity, magicData);
            if (!(target instanceof IMagicSummon summon) || summon.getSummoner() != entity || !target.m_6084_()) {
                return;
            }
            float damage = getSpellPower(spellLevel, entity);
            for (LivingEntity victim : level.m_6443_(LivingEntity.class, target.m_20191_().m_82400_(RADIUS),
                    living -> living != target && living != entity && living.m_6084_()
                            && !(living instanceof IMagicSummon other && other.getSummoner() == entity))) {
                victim.m_6469_(victim.m_269291_().m_269104_(target, entity), damage);
            }
            target.m_146870_();
        }
    }

    /** Cancels the cast of the target when it is a casting spell-casting mob. */
    public static class CounterspellSpell extends AbstractSpell {
        public CounterspellSpell() {
            super("counterspell", CastType.INSTANT, 0, 10, 1, 0, 1.0F, 0.0F);
        }

        @Override
        public void onCast(Level level, int spellLevel, LivingEntity entity, MagicData magicData) {
            LivingEntity target = resolveTarget(level, entity, magicData);
            if (target instanceof AbstractSpellCastingMob caster && target != entity && caster.isCasting()) {
                caster.cancelCast();
            }
        }
    }

    /** Dashes the caster along its dash direction (or facing) up to 5 + level blocks, stopping before blocks. */
    public static class BurningDashSpell extends AbstractSpell {
        public BurningDashSpell() {
            super("burning_dash", CastType.INSTANT, 0, 10, 5, 2, 5.0F, 1.0F);
        }

        @Override
        public void onCast(Level level, int spellLevel, LivingEntity entity, MagicData magicData) {
            Vec3 direction;
            if (magicData.getAdditionalCastData() instanceof DashDirectionData data) {
                direction = data.direction();
            } else {
                direction = facing(entity);
            }
            if (direction.m_82556_() < 1.0E-6D) {
                return;
            }
            direction = direction.m_82541_();
            double distance = 5.0D + Math.max(1, spellLevel);
            Vec3 start = entity.m_20182_();
            Vec3 reached = start;
            for (double step = 0.5D; step <= distance + 1.0E-4D; step += 0.5D) {
                Vec3 point = start.m_82549_(direction.m_82490_(step));
                BlockPos feet = BlockPos.m_274561_(point.f_82479_, point.f_82480_, point.f_82481_);
                BlockPos head = BlockPos.m_274561_(point.f_82479_, point.f_82480_ + 1.0D, point.f_82481_);
                if (!level.m_46859_(feet) || !level.m_46859_(head)) {
                    break;
                }
                reached = point;
            }
            if (reached != start) {
                // Only the caster moves; unlike Iron's burning dash, nothing in its path is
                // damaged or set on fire.
                entity.m_6021_(reached.f_82479_, reached.f_82480_, reached.f_82481_);
            }
        }

        /** The horizontal direction the entity faces. */
        public static Vec3 facing(Entity entity) {
            float yaw = entity.m_146908_() * ((float) Math.PI / 180.0F);
            return new Vec3(-Mth.m_14031_(yaw), 0.0D, Mth.m_14089_(yaw));
        }
    }

    /** Direction a burning dash will take, fixed when the cast starts. */
    public record DashDirectionData(Vec3 direction) implements ICastData {
    }
}
