// Stand-in for Iron's Spells's AbstractSpellCastingMob: a mob that casts spells from its AI step and drinks healing potions.
package io.redspace.ironsspellbooks.entity.mobs.abstract_spell_casting_mob;

import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.registry.SpellRegistry;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.CastType;
import io.redspace.ironsspellbooks.api.spells.SpellData;
import io.redspace.ironsspellbooks.spells.PlainSpells;
import io.redspace.ironsspellbooks.spells.ender.TeleportSpell;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;

public abstract class AbstractSpellCastingMob extends net.minecraft.world.entity.PathfinderMob implements software.bernie.geckolib.animatable.GeoEntity {
    /** Host: every cast that went off, in order (tests read and clear it). */
    public static final List<FinishedCast> FINISHED_CASTS = Collections.synchronizedList(new ArrayList<>());

    /** Host: one finished cast; target is what the cast was aimed at when it started (cast data target, else attack target), may be null. */
    public record FinishedCast(AbstractSpellCastingMob caster, String spellId, int level, @Nullable LivingEntity target) {
    }

    private static final int DRINK_TIME = 35;

    private final MagicData magicData = new MagicData();
    @Nullable
    private SpellData castingSpell;
    @Nullable
    private LivingEntity castingTarget;
    private boolean drinkingPotion;
    private int drinkTime;
    private final AnimationController<AbstractSpellCastingMob> castingController =
            new AnimationController<>(this, "casting", 0, this::castingPredicate);

    protected AbstractSpellCastingMob(EntityType<? extends AbstractSpellCastingMob> type, Level level) {
        super(type, level);
    }

    public MagicData getMagicData() {
        return this.magicData;
    }

    public boolean isCasting() {
        return this.magicData.isCasting();
    }

    /**
     * Starts casting: teleport first picks its destination (behind the target), burning dash its direction.
     * The cast then runs in the server AI step (m_8024_), as Iron's does: an INSTANT spell (no cast time)
     * goes off at the caster's next AI step, a LONG spell when its cast time has run out, and a CONTINUOUS
     * spell pulses every 10 ticks of its cast time. isCasting() is true until the cast has gone off.
     */
    public void initiateCastSpell(AbstractSpell spell, int spellLevel) {
        if (spell == null || spell == SpellRegistry.none() || spell.getCastType() == CastType.NONE || this.m_9236_().f_46443_) {
            this.castingSpell = null;
            return;
        }
        String id = spell.getSpellId();
        if (id.equals("irons_spellbooks:teleport") || id.equals("irons_spellbooks:frost_step")) {
            this.setTeleportLocationBehindTarget(10);
        } else if (id.equals("irons_spellbooks:blood_step")) {
            this.setTeleportLocationBehindTarget(3);
        } else if (id.equals("irons_spellbooks:burning_dash")) {
            this.setBurningDashDirectionData();
        }
        this.castingSpell = new SpellData(spell, spellLevel);
        this.castingTarget = PlainSpells.resolveTarget(this.m_9236_(), this, this.magicData);
        int castTime = spell.getCastType() == CastType.INSTANT ? 0 : spell.getEffectiveCastTime(spellLevel, this);
        this.magicData.initiateCast(id, spellLevel, castTime);
    }

    /** Ends the current cast as finished: records it, then clears the casting state. */
    public void castComplete() {
        if (this.castingSpell != null) {
            FINISHED_CASTS.add(new FinishedCast(this, this.castingSpell.getSpell().getSpellId(), this.castingSpell.getLevel(), this.castingTarget));
        }
        this.castingSpell = null;
        this.castingTarget = null;
        this.magicData.resetCastingState();
    }

    /** Stops the current cast without its effect. */
    public void cancelCast() {
        if (this.isCasting()) {
            this.castingSpell = null;
            this.castingTarget = null;
            this.magicData.resetCastingState();
        }
    }

    /**
     * Sets the teleport destination distance blocks behind the target (opposite its facing), on ground with
     * room for feet and head; without a target or room, the destination is the current position (returns false).
     */
    public boolean setTeleportLocationBehindTarget(int distance) {
        LivingEntity target = this.m_5448_();
        if (target != null) {
            Vec3 behind = PlainSpells.BurningDashSpell.facing(target).m_82490_(-distance);
            Vec3 base = target.m_20182_().m_82549_(behind);
            for (int dy : new int[] {0, 1, -1, 2, -2}) {
                BlockPos feet = BlockPos.m_274561_(base.f_82479_, base.f_82480_ + dy, base.f_82481_);
                if (this.m_9236_().m_46859_(feet) && this.m_9236_().m_46859_(feet.m_7494_())
                        && !this.m_9236_().m_46859_(feet.m_7495_())) {
                    Vec3 destination = new Vec3(base.f_82479_, feet.m_123342_(), base.f_82481_);
                    this.magicData.setAdditionalCastData(new TeleportSpell.TeleportData(destination));
                    return true;
                }
            }
        }
        this.magicData.setAdditionalCastData(new TeleportSpell.TeleportData(this.m_20182_()));
        return false;
    }

    /** Fixes the burning dash direction to where the mob faces now. */
    public void setBurningDashDirectionData() {
        this.magicData.setAdditionalCastData(new PlainSpells.DashDirectionData(PlainSpells.BurningDashSpell.facing(this)));
    }

    /** Starts drinking a healing potion; it heals when the drink ends. */
    public void startDrinkingPotion() {
        if (!this.m_9236_().f_46443_) {
            this.drinkingPotion = true;
            this.drinkTime = DRINK_TIME;
        }
    }

    public boolean isDrinkingPotion() {
        return this.drinkingPotion;
    }

    private void finishDrinkingPotion() {
        this.drinkingPotion = false;
        float max = this.m_21233_();
        this.m_5634_(Math.min(Math.max(10.0F, max / 10.0F), max / 4.0F));
    }

    /** Server AI step: potion drinking and the running cast count down here. */
    @Override
    protected void m_8024_() {
        super.m_8024_();
        if (this.drinkingPotion && --this.drinkTime <= 0) {
            this.finishDrinkingPotion();
        }
        if (this.castingSpell == null || !this.magicData.isCasting()) {
            return;
        }
        AbstractSpell spell = this.castingSpell.getSpell();
        int spellLevel = this.castingSpell.getLevel();
        this.magicData.handleCastDuration();
        int remaining = this.magicData.getCastDurationRemaining();
        if (spell.getCastType() == CastType.CONTINUOUS && (remaining + 1) % 10 == 0) {
            spell.onCast(this.m_9236_(), spellLevel, this, this.magicData);
        }
        if (remaining <= 0) {
            if (spell.getCastType() == CastType.LONG || spell.getCastType() == CastType.INSTANT) {
                spell.onCast(this.m_9236_(), spellLevel, this, this.magicData);
            }
            this.castComplete();
        }
    }

    private PlayState castingPredicate(AnimationState<AbstractSpellCastingMob> state) {
        if (this.castingSpell == null) {
            return PlayState.STOP;
        }
        state.getController().setAnimation(RawAnimation.begin().thenPlay(this.castingSpell.getSpell().getSpellResource().m_135815_()));
        return PlayState.CONTINUE;
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllerRegistrar) {
        controllerRegistrar.add(this.castingController);
    }

    /** True while a cast is running. */
    public boolean isAnimating() {
        return this.isCasting();
    }
}
