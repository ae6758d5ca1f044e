/*
 * Keeps the wizard facing its target and backing off while a combat healing-potion action runs.
 * The start check can launch that action itself through tryStartCombatHealingPotion. The goal then
 * lasts only while isHealingPotionSurvivalActionActive stays true and the config allows potions.
 * Each tick, the wizard stands still when the target is gone, during a melee swing, or when it is
 * already at or beyond the safe distance; closer than that, it backs off.
 */
package org.lantenor.goal;

import java.util.EnumSet;

import javax.annotation.Nullable;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;

import org.lantenor.config.WizardGameplayConfig;
import org.lantenor.entity.AlliedWizardEntity;

/**
 * 战斗中饮用治疗药水时的生存动作。
 * 面向目标，距离小于安全距离时后退。
 */
public class WizardPotionDrinkRetreatGoal extends Goal {
    private final AlliedWizardEntity wizard;

    public WizardPotionDrinkRetreatGoal(AlliedWizardEntity wizard) {
        this.wizard = wizard;
        this.m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
        if (!WizardGameplayConfig.ENABLE_PERSONAL_HEALING_POTION.get()
                || (WizardGameplayConfig.BLOCK_POTIONS_DURING_RECAST.get() && this.wizard.isSpellRecastSequenceActive())) {
            return false;
        }
        LivingEntity target = this.getValidTarget();
        if (target == null) return false;
        // This check has a side effect: it may start the potion action itself, and it reports
        // success only if the action is active afterwards.
        if (!this.wizard.isHealingPotionSurvivalActionActive()) {
            this.wizard.tryStartCombatHealingPotion();
        }
        return this.wizard.isHealingPotionSurvivalActionActive();
    }

    @Override
    public boolean m_8045_() {
        return WizardGameplayConfig.ENABLE_PERSONAL_HEALING_POTION.get()
                && (!WizardGameplayConfig.BLOCK_POTIONS_DURING_RECAST.get() || !this.wizard.isSpellRecastSequenceActive())
                && this.wizard.isHealingPotionSurvivalActionActive();
    }

    @Override
    public boolean m_183429_() {
        return true;
    }

    @Override
    public void m_8056_() {
        this.wizard.m_21561_(true);
    }

    @Override
    public void m_8041_() {
        this.wizard.m_21573_().m_26573_();
    }

    @Override
    public void m_8037_() {
        LivingEntity target = this.getValidTarget();
        if (target == null) {
            this.wizard.m_21573_().m_26573_();
            return;
        }
        this.wizard.faceEntityNow(target);
        this.wizard.m_21563_().m_24960_(target, 45.0F, 45.0F);

        // A melee swing already in progress takes priority over retreating.
        if (this.wizard.isMeleeActionActive()) {
            this.wizard.m_21573_().m_26573_();
            return;
        }

        if (this.wizard.m_20280_(target) >= safeDistanceSqr()) {
            this.wizard.m_21573_().m_26573_();
            return;
        }

        this.wizard.m_21573_().m_26573_();
        // Navigation is stopped first, then m_24988_ receives the negated POTION_RETREAT_SPEED as
        // its first argument and 0 as its second.
        this.wizard.m_21566_().m_24988_(-WizardGameplayConfig.POTION_RETREAT_SPEED.get().floatValue(), 0.0F);
    }

    /**
     * Example: POTION_MIN_START_DISTANCE 6 and RETREAT_DISTANCE 4 give a safe distance of 6,
     * compared squared as 36.
     */
    private static double safeDistanceSqr() {
        double distance = Math.max(
                WizardGameplayConfig.POTION_MIN_START_DISTANCE.get().doubleValue(),
                WizardGameplayConfig.RETREAT_DISTANCE.get().doubleValue());
        return distance * distance;
    }

    @Nullable
    private LivingEntity getValidTarget() {
        LivingEntity target = this.wizard.m_5448_();
        if (target == null || !target.m_6084_() || this.wizard.isCompanionAlly(target)) return null;
        return target;
    }
}
