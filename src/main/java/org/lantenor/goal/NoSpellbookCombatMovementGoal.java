/*
 * Steers an allied wizard in combat when it has the potion upgrade or no spell book. It also
 * requires the wizard to be outside staying mode, running no healing-potion, melee or sword-charge
 * action, and to have a target that passes m_6084_ and is no companion ally. Each tick the wizard
 * closes in when beyond the preferred distance, backs off with a slight strafe inside the retreat
 * distance, and otherwise strafes sideways in place. When m_142582_ on the target fails, it chases
 * the target for up to the configured memory time and then stands still. The strafe side is picked
 * again at random on a timer.
 */
package org.lantenor.goal;

import java.util.EnumSet;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;

import org.lantenor.config.WizardGameplayConfig;
import org.lantenor.entity.AlliedWizardEntity;

public class NoSpellbookCombatMovementGoal extends Goal {

    /**
     * Forward and side inputs for retreatWithStableStrafe; the side value takes its sign from
     * strafeDirection.
     */
    private static final float RETREAT_FORWARD_SPEED = -0.65F;
    private static final float RETREAT_SIDE_SPEED = 0.12F;
    /**
     * Ticks between path rebuilds during a search; a rebuild also happens early once m_26571_ is
     * true.
     */
    private static final int LOST_LOS_REPATH_INTERVAL_TICKS = 10;

    private final AlliedWizardEntity wizard;

    private int strafeChangeTicks;
    private float strafeDirection = 1.0F;
    @Nullable
    private UUID lostLosSearchTargetId;
    private int lostLosSearchTicks;
    private int lostLosRepathTicks;

    public NoSpellbookCombatMovementGoal(AlliedWizardEntity wizard) {
        this.wizard = wizard;
        m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
        if (wizard.isStayingMode()) {
            return false;
        }

        boolean potionCombatMovement = wizard.hasPotionUpgrade();
        boolean noSpellbookFallback = !wizard.hasSpellBook();

        return (potionCombatMovement || noSpellbookFallback)
                && !wizard.isHealingPotionSurvivalActionActive()
                && !wizard.isMeleeActionActive()
                && !wizard.isSwordChargeActive()
                && getValidTarget() != null;
    }

    @Override
    public boolean m_8045_() {
        // Keeps running only while every start condition still holds, checked again each time.
        return m_8036_();
    }

    @Override
    public boolean m_183429_() {
        return true;
    }

    @Override
    public void m_8056_() {
        resetStrafeTimer();
        resetLostLosSearchMovement();
        wizard.m_21561_(true);
    }

    @Override
    public void m_8041_() {
        resetLostLosSearchMovement();

        // Navigation and m_21561_ are reset only when no valid target remains; if the goal ended
        // because of an action or upgrade change, the path is kept.
        if (getValidTarget() == null) {
            wizard.m_21573_().m_26573_();
            wizard.m_21561_(false);
        }
    }

    @Override
    public void m_8037_() {
        // Checks the action gates again inside the tick so movement stops at once, even before the
        // goal is ended.
        if (wizard.isStayingMode()
                || wizard.isHealingPotionSurvivalActionActive()
                || wizard.isMeleeActionActive()
                || wizard.isSwordChargeActive()) {
            wizard.m_21573_().m_26573_();
            return;
        }

        LivingEntity target = getValidTarget();
        if (target == null) {
            return;
        }

        if (strafeChangeTicks > 0) {
            strafeChangeTicks--;
        } else {
            // Once the timer reaches zero, a random boolean picks the strafe side and the timer
            // restarts at 40 plus m_188503_(41).
            strafeDirection = wizard.m_217043_().m_188499_() ? 1.0F : -1.0F;
            resetStrafeTimer();
        }

        double distanceSqr = wizard.m_20280_(target);

        // The search branch takes over fully, skipping facing and the distance band; the strafe
        // timer above still advances.
        if (handleLostLosSearchMovement(target)) {
            return;
        }

        wizard.faceEntityNow(target);
        wizard.m_21563_().m_24960_(target, 45.0F, 45.0F);

        // With preferred 8 and retreat 4, a squared distance of 81 approaches, 9 retreats, and 30
        // holds and strafes.
        if (distanceSqr > preferredDistanceSqr()) {
            wizard.m_21573_().m_5624_(
                    target,
                    WizardGameplayConfig.FOLLOW_SPEED.get()
            );
            return;
        }

        if (distanceSqr < retreatDistanceSqr()) {
            retreatWithStableStrafe();
            return;
        }

        wizard.m_21573_().m_26573_();
        wizard.m_21566_().m_24988_(0.10F, 0.55F * strafeDirection);
    }

    private static double preferredDistanceSqr() {
        double distance = WizardGameplayConfig.PREFERRED_COMBAT_DISTANCE.get();
        return distance * distance;
    }

    private static double retreatDistanceSqr() {
        double distance = WizardGameplayConfig.RETREAT_DISTANCE.get();
        return distance * distance;
    }

    private void resetStrafeTimer() {
        strafeChangeTicks = 40 + wizard.m_217043_().m_188503_(41);
    }

    /**
     * Returns false and clears the search when m_142582_ passes. Otherwise it counts ticks, and
     * while the count stays within LOST_LINE_OF_SIGHT_MEMORY_TICKS it paths to the target at once
     * and then every interval, or sooner when m_26571_ is true. With a memory of 60, ticks 1 to 60
     * chase and tick 61 onward stops navigation, yet it still returns true, so the wizard waits in
     * place.
     */
    private boolean handleLostLosSearchMovement(LivingEntity target) {
        if (wizard.m_142582_(target)) {
            resetLostLosSearchMovement();
            return false;
        }

        if (lostLosSearchTargetId == null || !lostLosSearchTargetId.equals(target.m_20148_())) {
            lostLosSearchTargetId = target.m_20148_();
            lostLosSearchTicks = 0;
            lostLosRepathTicks = 0;
        }

        lostLosSearchTicks++;

        if (lostLosSearchTicks <= WizardGameplayConfig.LOST_LINE_OF_SIGHT_MEMORY_TICKS.get()) {
            if (lostLosRepathTicks > 0 && !wizard.m_21573_().m_26571_()) {
                lostLosRepathTicks--;
            } else {
                wizard.m_21573_().m_5624_(
                        target,
                        WizardGameplayConfig.FOLLOW_SPEED.get()
                );
                lostLosRepathTicks = LOST_LOS_REPATH_INTERVAL_TICKS;
            }

            return true;
        }

        wizard.m_21573_().m_26573_();
        return true;
    }

    private void resetLostLosSearchMovement() {
        lostLosSearchTargetId = null;
        lostLosSearchTicks = 0;
        lostLosRepathTicks = 0;
    }

    private void retreatWithStableStrafe() {
        // The path is dropped first so the direct movement inputs are the only motion this tick.
        wizard.m_21573_().m_26573_();
        wizard.m_21566_().m_24988_(
                RETREAT_FORWARD_SPEED,
                RETREAT_SIDE_SPEED * strafeDirection
        );
    }

    @Nullable
    private LivingEntity getValidTarget() {
        LivingEntity target = wizard.m_5448_();
        if (target == null || !target.m_6084_() || wizard.isCompanionAlly(target)) {
            return null;
        }

        return target;
    }
}
