// Stand-in for Iron's Spells's EntityRegistry: the fire boss and summoned vex entity types, registered as irons_spellbooks ids.
package io.redspace.ironsspellbooks.registries;

import io.redspace.ironsspellbooks.entity.mobs.IMagicSummon;
import io.redspace.ironsspellbooks.entity.mobs.abstract_spell_casting_mob.AbstractSpellCastingMob;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

public class EntityRegistry {
    public static final EntityType<FireBoss> FIRE_BOSS = EntityType.Builder.<FireBoss>m_20704_(FireBoss::new, MobCategory.MONSTER)
            .m_20699_(0.9F, 3.0F)
            .m_20712_("fire_boss");
    public static final EntityType<SummonedVex> SUMMONED_VEX = EntityType.Builder.<SummonedVex>m_20704_(SummonedVex::new, MobCategory.MONSTER)
            .m_20699_(0.4F, 0.8F)
            .m_20712_("summoned_vex");

    static {
        ForgeRegistries.ENTITY_TYPES.register(new ResourceLocation("irons_spellbooks", "fire_boss"), FIRE_BOSS);
        ForgeRegistries.ENTITY_TYPES.register(new ResourceLocation("irons_spellbooks", "summoned_vex"), SUMMONED_VEX);
        DefaultAttributes.put(FIRE_BOSS, Mob.m_21552_()
                .m_22268_(Attributes.f_22276_, 300.0D)
                .m_22268_(Attributes.f_22281_, 10.0D)
                .m_22268_(Attributes.f_22279_, 0.25D)
                .m_22268_(Attributes.f_22277_, 48.0D)
                .m_22265_());
        DefaultAttributes.put(SUMMONED_VEX, Mob.m_21552_()
                .m_22268_(Attributes.f_22276_, 14.0D)
                .m_22268_(Attributes.f_22281_, 4.0D)
                .m_22268_(Attributes.f_22279_, 0.3D)
                .m_22265_());
    }

    /** The fire boss: a plain hostile spell-casting mob. */
    public static class FireBoss extends AbstractSpellCastingMob implements Enemy {
        /**
         * This boss has no AI goals or spells of its own, so it casts only when something calls
         * initiateCastSpell on it, unlike Iron's Spells's fire boss, which picks and casts its
         * fire spells by itself.
         */
        public FireBoss(EntityType<? extends FireBoss> type, Level level) {
            super(type, level);
        }
    }

    /** A vex summoned by a spell; its summoner is kept by reference and by UUID (saved as "Summoner"). */
    public static class SummonedVex extends PathfinderMob implements IMagicSummon {
        @Nullable
        private UUID summonerUUID;
        @Nullable
        private LivingEntity cachedSummoner;

        /**
         * The vex here is a plain PathfinderMob rather than a vanilla Vex as in Iron's Spells, so
         * it does not fly through blocks or make the vex's charging attacks.
         */
        public SummonedVex(EntityType<? extends SummonedVex> type, Level level) {
            super(type, level);
        }

        public void setSummoner(@Nullable LivingEntity owner) {
            this.cachedSummoner = owner;
            this.summonerUUID = owner == null ? null : owner.m_20148_();
        }

        @Override
        @Nullable
        public Entity getSummoner() {
            if (this.cachedSummoner != null && !this.cachedSummoner.m_213877_()) {
                return this.cachedSummoner;
            }
            if (this.summonerUUID != null && this.m_9236_() instanceof ServerLevel serverLevel
                    && serverLevel.m_8791_(this.summonerUUID) instanceof LivingEntity owner) {
                this.cachedSummoner = owner;
                return owner;
            }
            return null;
        }

        @Override
        public void m_7380_(CompoundTag tag) {
            super.m_7380_(tag);
            if (this.summonerUUID != null) {
                tag.m_128362_("Summoner", this.summonerUUID);
            }
        }

        @Override
        public void m_7378_(CompoundTag tag) {
            super.m_7378_(tag);
            if (tag.m_128403_("Summoner")) {
                this.summonerUUID = tag.m_128342_("Summoner");
            }
        }
    }
}
