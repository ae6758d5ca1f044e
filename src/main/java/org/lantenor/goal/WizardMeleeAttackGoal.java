/*
 * Runs the wizard's fallback melee attack. It can start only with the melee upgrade, a main-hand
 * item whose MAINHAND modifiers contain Attributes.f_22281_, and a live target that is not an
 * ally. Each m_8037_ call counts down cooldowns and then takes one of two paths. In staying mode
 * the wizard stands, faces the target and swings when in range. Otherwise a charge state machine
 * advances: the charge is continuous with neither a spell book nor a potion upgrade, and timed
 * with CHARGE_COOLDOWN_TICKS gaps otherwise. A swing has two phases: startMeleeSwing queues the
 * target and weapon, and tickPendingHit resolves them MELEE_HIT_DELAY_TICKS later. The wizard's
 * melee and sword-charge flags are set and cleared in step with the goal's own fields.
 */
package org.lantenor.goal;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.lantenor.config.WizardGameplayConfig;
import org.lantenor.entity.AlliedWizardEntity;

/**
 * 法杖/法器后备近战。
 *
 * 只有主手物品带攻击伤害修饰器时才触发。
 * 无法术书且无药水升级时持续冲刺，否则使用带冷却的计时冲刺。
 */
public class WizardMeleeAttackGoal extends Goal {
    /**
     * hitTimer starts at this value, so a queued hit resolves on the 7th tickPendingHit call: six
     * calls decrement, then the seventh resolves.
     */
    private static final int MELEE_HIT_DELAY_TICKS = 6;
    /**
     * While sight is lost, the path is renewed after this many countdown calls, or sooner whenever
     * m_26571_ returns true.
     */
    private static final int LOST_LOS_REPATH_INTERVAL_TICKS = 10;

    private final AlliedWizardEntity wizard;

    /**
     * Remaining calls of a timed charge. It stays 0 during a continuous charge.
     */
    private int chargeTicks;
    /**
     * Counts down only while no charge is active; when it reaches 0, tickChargeState starts the
     * next timed charge.
     */
    private int chargeCooldownTicks;
    /**
     * Decremented at the top of every m_8037_ call; new swings are refused while it is positive.
     */
    private int meleeCooldownTicks;
    private int hitTimer;

    private boolean chargeActive;
    private boolean hitPending;
    /**
     * Withholds swings after a charge ended close to the target, until the distance reaches
     * RETREAT_DISTANCE. This goal does not move the wizard itself for it.
     */
    private boolean postChargeRetreatActive;
    @Nullable
    private UUID lostLosSearchTargetId;
    private int lostLosSearchTicks;
    private int lostLosRepathTicks;

    @Nullable
    private LivingEntity hitTarget;
    /**
     * Holds ItemStack.f_41583_ whenever no hit is pending.
     */
    private ItemStack hitWeapon = ItemStack.f_41583_;

    public WizardMeleeAttackGoal(AlliedWizardEntity wizard) {
        this.wizard = wizard;
    }

    @Override
    public boolean m_8036_() {
        if (!this.wizard.hasMeleeUpgrade() || !this.wizard.m_6084_()) {
            return false;
        }
        if (WizardGameplayConfig.BLOCK_MELEE_DURING_RECAST.get() && this.wizard.isSpellRecastSequenceActive()) {
            return false;
        }
        if (!this.isMeleeMainHandItem()) {
            return false;
        }

        LivingEntity target = this.getValidTarget();
        if (target == null) {
            return false;
        }

        // In staying mode the goal starts only within MELEE_START_DISTANCE and only if
        // STAY_CAN_MELEE allows it. Outside staying mode, any valid target is enough, because the
        // charge closes the distance.
        if (this.wizard.isStayingMode()) {
            return WizardGameplayConfig.STAY_CAN_MELEE.get()
                    && this.wizard.m_20280_(target) < meleeStartDistanceSqr();
        }

        return true;
    }

    /**
     * A pending hit keeps the goal alive even if the target is lost, so m_8037_ gets to resolve or
     * cancel it. Outside staying mode, an ongoing charge also keeps it running.
     */
    @Override
    public boolean m_8045_() {
        if (this.wizard.isStayingMode()) {
            LivingEntity target = this.getValidTarget();
            return this.hitPending || (target != null
                    && WizardGameplayConfig.STAY_CAN_MELEE.get()
                    && this.wizard.m_20280_(target) < meleeStartDistanceSqr());
        }
        return this.m_8036_() || this.chargeActive || this.hitPending;
    }

    @Override
    public boolean m_183429_() {
        return true;
    }

    /**
     * The early returns leave the charge state untouched. A timed charge starts only when none is
     * active and the cooldown is spent, so restarting the goal never skips a cooldown.
     */
    @Override
    public void m_8056_() {
        if (this.wizard.isSelfEscapeDirectionLockActive()) {
            return;
        }
        if (WizardGameplayConfig.BLOCK_MELEE_DURING_RECAST.get() && this.wizard.isSpellRecastSequenceActive()) {
            return;
        }

        if (this.wizard.isStayingMode()) {
            // In staying mode a queued hit survives a restart only when STAY_CAN_MELEE is on.
            if (!WizardGameplayConfig.STAY_CAN_MELEE.get()) {
                this.cancelHit();
                this.wizard.setMeleeActionActive(false);
            }
            this.stopCharge();
            this.postChargeRetreatActive = false;
            this.wizard.m_21573_().m_26573_();
            return;
        }
        if (!WizardGameplayConfig.ENABLE_MELEE_CHARGE.get()) {
            this.stopCharge();
            this.chargeCooldownTicks = 0;
            this.postChargeRetreatActive = false;
            return;
        }
        if (this.isChargePausedForSurvivalAction()) {
            return;
        }

        if (this.shouldUseContinuousCharge()) {
            this.startContinuousCharge();
        } else if (!this.chargeActive && this.chargeCooldownTicks <= 0) {
            this.startTimedCharge();
        }
    }

    /**
     * interruptTimedCharge is used instead of stopCharge, so stopping mid-charge still leaves at
     * least half a cooldown.
     */
    @Override
    public void m_8041_() {
        this.cancelHit();
        this.interruptTimedCharge();
        this.resetLostLosSearchMovement();
        this.postChargeRetreatActive = false;
        this.wizard.setMeleeActionActive(false);
    }

    @Override
    public void m_8037_() {
        // The cooldown runs before the early returns below, so it keeps draining even on calls
        // that bail out.
        this.tickCooldowns();
        LivingEntity target = this.getValidTarget();

        if (!this.wizard.hasMeleeUpgrade() || !this.isMeleeMainHandItem() || target == null) {
            this.cancelHit();
            this.interruptTimedCharge();
            this.postChargeRetreatActive = false;
            this.wizard.setMeleeActionActive(false);
            return;
        }

        // Only the wizard-side charge flag is cleared here; chargeActive and its tick counters are
        // kept.
        if (this.wizard.isSelfEscapeDirectionLockActive()) {
            this.cancelHit();
            this.wizard.setMeleeActionActive(false);
            this.wizard.setSwordChargeActive(false);
            this.wizard.m_21573_().m_26573_();
            return;
        }

        if (this.wizard.isStayingMode()) {
            this.stopCharge();
            this.postChargeRetreatActive = false;
            this.wizard.m_21573_().m_26573_();
            this.wizard.faceEntityNow(target);
            this.wizard.m_21563_().m_24960_(target, 45.0F, 45.0F);
            this.tickPendingHit();

            // These gates match those in startMeleeSwing, so a pending hit is still resolved above
            // before any early return.
            if (this.wizard.isCasting()
                    || (WizardGameplayConfig.BLOCK_MELEE_DURING_RECAST.get() && this.wizard.isSpellRecastSequenceActive())
                    || this.wizard.isHealingPotionSurvivalActionActive()
                    || this.hitPending
                    || this.meleeCooldownTicks > 0) {
                return;
            }

            if (this.wizard.m_20280_(target) < meleeStartDistanceSqr()) {
                this.startMeleeSwing(target);
            }
            return;
        }

        boolean survivalActionActive = this.isChargePausedForSurvivalAction();
        // The snapshot lets updatePostChargeRetreatState detect the call on which a timed charge
        // has just ended.
        boolean chargeWasActive = this.chargeActive;
        this.tickChargeState(survivalActionActive);
        this.updatePostChargeRetreatState(target, chargeWasActive);

        // During a survival action the charge stays armed, but no chase movement is issued.
        if (this.chargeActive && !survivalActionActive) {
            this.tickChargeMovement(target);
        }

        // The hit resolves before the gate below, so the meleeCooldownTicks it sets blocks an
        // immediate second swing in the same call.
        this.tickPendingHit();

        if (this.wizard.isCasting()
                || (WizardGameplayConfig.BLOCK_MELEE_DURING_RECAST.get() && this.wizard.isSpellRecastSequenceActive())
                || this.wizard.isHealingPotionSurvivalActionActive()
                || this.hitPending
                || this.meleeCooldownTicks > 0) {
            return;
        }

        double distanceSqr = this.wizard.m_20280_(target);
        if (this.postChargeRetreatActive) {
            return;
        }
        if (distanceSqr < meleeStartDistanceSqr()) {
            this.startMeleeSwing(target);
        }
    }

    private void tickCooldowns() {
        if (this.meleeCooldownTicks > 0) {
            this.meleeCooldownTicks--;
        }
    }

    /**
     * Checks run in fixed order: config off, survival pause, continuous mode, timed countdown,
     * then cooldown. Example with a duration of 40 and a cooldown of 60: stopCharge runs on the
     * 40th call after the start, the cooldown then drains for 60 calls, and on the 60th call
     * startTimedCharge runs immediately.
     */
    private void tickChargeState(boolean survivalActionActive) {
        if (!WizardGameplayConfig.ENABLE_MELEE_CHARGE.get()) {
            this.stopCharge();
            this.chargeCooldownTicks = 0;
            return;
        }
        if (survivalActionActive) {
            if (this.chargeActive) {
                // While paused, the wizard's charge flag is shown only if no recast sequence is
                // active.
                this.wizard.setSwordChargeActive(!this.wizard.isSpellRecastSequenceActive());
            }
            return;
        }
        if (this.shouldUseContinuousCharge()) {
            this.startContinuousCharge();
            return;
        }

        if (this.chargeActive) {
            if (this.chargeTicks > 0) this.chargeTicks--;
            if (this.chargeTicks <= 0) {
                this.stopCharge();
                this.chargeCooldownTicks = WizardGameplayConfig.CHARGE_COOLDOWN_TICKS.get();
            }
            return;
        }

        if (this.chargeCooldownTicks > 0) this.chargeCooldownTicks--;
        if (this.chargeCooldownTicks <= 0) this.startTimedCharge();
    }

    /**
     * Applies only to the cycle with no spell book but with both the potion and melee upgrades.
     * Example with RETREAT_DISTANCE 4, so the threshold is 16: a charge ending 3 blocks away (9 <
     * 16) sets the flag. It clears once the squared distance reaches 16.
     */
    private void updatePostChargeRetreatState(LivingEntity target, boolean chargeWasActive) {
        if (!WizardGameplayConfig.ENABLE_MELEE_CHARGE.get()) {
            this.postChargeRetreatActive = false;
            return;
        }
        boolean usesPotionMeleeNoBookCycle = !this.wizard.hasSpellBook()
                && this.wizard.hasPotionUpgrade()
                && this.wizard.hasMeleeUpgrade();
        if (usesPotionMeleeNoBookCycle && !this.chargeActive) {
            double distanceSqr = this.wizard.m_20280_(target);
            // chargeWasActive with chargeActive now false, plus a positive cooldown, matches only
            // the call on which a timed charge just expired.
            if (chargeWasActive && this.chargeCooldownTicks > 0 && distanceSqr < retreatDistanceSqr()) {
                this.postChargeRetreatActive = true;
            }
            if (this.postChargeRetreatActive && distanceSqr >= retreatDistanceSqr()) {
                this.postChargeRetreatActive = false;
            }
        } else {
            this.postChargeRetreatActive = false;
        }
    }

    private boolean shouldUseContinuousCharge() {
        return !this.wizard.hasSpellBook() && !this.wizard.hasPotionUpgrade();
    }

    private boolean isChargePausedForSurvivalAction() {
        return this.wizard.isSelfHealCasting()
                || this.wizard.isSelfEscapeDirectionLockActive()
                || this.wizard.isHealingPotionSurvivalActionActive()
                || (WizardGameplayConfig.PAUSE_CHARGE_DURING_RECAST.get()
                && this.wizard.isSpellRecastSequenceActive());
    }

    private void startTimedCharge() {
        this.chargeActive  = true;
        this.chargeTicks = WizardGameplayConfig.CHARGE_DURATION_TICKS.get();
        this.wizard.setSwordChargeActive(true);
        this.wizard.m_21561_(true);
    }

    /**
     * The cooldown is zeroed so that a later switch back to timed charging can start at once.
     */
    private void startContinuousCharge() {
        this.chargeActive  = true;
        this.chargeTicks = 0;
        this.chargeCooldownTicks = 0;
        this.wizard.setSwordChargeActive(true);
        this.wizard.m_21561_(true);
    }

    /**
     * The flags are re-asserted on every call because the survival-pause path can change the
     * wizard's charge flag. Lost-sight handling takes priority over facing and chasing.
     */
    private void tickChargeMovement(LivingEntity target) {
        this.wizard.setSwordChargeActive(true);
        this.wizard.m_21561_(true);
        if (this.handleLostLosSearchMovement(target)) return;
        this.wizard.faceEntityNow(target);
        this.wizard.m_21563_().m_24960_(target, 45.0F, 45.0F);
        if (this.wizard.m_20280_(target) > meleeStartDistanceSqr()) {
            this.wizard.m_21573_().m_5624_(target, WizardGameplayConfig.CHARGE_SPEED.get());
        } else if (!this.hitPending) {
            this.wizard.m_21573_().m_26573_();
        }
    }

    /**
     * Returns true whenever sight is lost. For the first LOST_LINE_OF_SIGHT_MEMORY_TICKS calls it
     * keeps chasing: it repaths on the first call, then after ten countdown calls, or earlier if
     * m_26571_ returns true. After that it calls m_26573_ on every call until sight returns.
     */
    private boolean handleLostLosSearchMovement(LivingEntity target) {
        if (this.wizard.m_142582_(target)) { this.resetLostLosSearchMovement(); return false; }
        if (this.lostLosSearchTargetId == null || !this.lostLosSearchTargetId.equals(target.m_20148_())) {
            this.lostLosSearchTargetId = target.m_20148_();
            this.lostLosSearchTicks = 0;
            this.lostLosRepathTicks = 0;
        }
        this.lostLosSearchTicks++;
        if (this.lostLosSearchTicks <= WizardGameplayConfig.LOST_LINE_OF_SIGHT_MEMORY_TICKS.get()) {
            if (this.lostLosRepathTicks > 0 && !this.wizard.m_21573_().m_26571_()) {
                this.lostLosRepathTicks--;
            } else {
                this.wizard.m_21573_().m_5624_(target, WizardGameplayConfig.CHARGE_SPEED.get());
                this.lostLosRepathTicks = LOST_LOS_REPATH_INTERVAL_TICKS;
            }
            return true;
        }
        this.wizard.m_21573_().m_26573_();
        return true;
    }

    private void resetLostLosSearchMovement() {
        this.lostLosSearchTargetId = null;
        this.lostLosSearchTicks   = 0;
        this.lostLosRepathTicks = 0;
    }

    private void stopCharge() {
        this.chargeActive = false;
        this.chargeTicks = 0;
        this.wizard.setSwordChargeActive(false);
    }

    private void startMeleeSwing(LivingEntity target) {
        // The gates are repeated here, so a swing never starts while a hit is queued or a survival
        // action, a recast block or casting is active.
        if (target == null || !target.m_6084_() || this.wizard.isCompanionAlly(target) || this.hitPending) return;
        if (this.wizard.isSelfEscapeDirectionLockActive()) return;
        if (this.wizard.isCasting()) return;
        if (WizardGameplayConfig.BLOCK_MELEE_DURING_RECAST.get() && this.wizard.isSpellRecastSequenceActive()) return;
        if (this.wizard.isHealingPotionSurvivalActionActive()) return;
        if (!this.isMeleeMainHandItem()) return;

        this.wizard.m_21573_().m_26573_();
        this.wizard.faceEntityNow(target);
        this.wizard.m_21563_().m_24960_(target, 45.0F, 45.0F);
        this.wizard.setMeleeActionActive(true);
        this.wizard.m_21011_(InteractionHand.MAIN_HAND, true);
        this.wizard.triggerMeleeAnimation();

        this.hitTarget = target;
        // The weapon is recorded so that swapping items during the delay voids the hit in
        // tickPendingHit.
        this.hitWeapon = this.wizard.m_21205_().m_41777_();
        this.hitTimer  = MELEE_HIT_DELAY_TICKS;
        this.hitPending = true;
    }

    private void tickPendingHit() {
        if (!this.hitPending) return;
        if (this.hitTimer > 0) { this.hitTimer--; return; }
        LivingEntity target = this.hitTarget;
        ItemStack weapon = this.hitWeapon;
        // Pending state is cleared before the checks, so any failed check drops the hit with no
        // cooldown and no spell lock.
        this.hitPending = false;
        this.hitTarget = null;
        this.hitWeapon = ItemStack.f_41583_;
        this.wizard.setMeleeActionActive(false);
        if (target == null || !target.m_6084_() || this.wizard.isCompanionAlly(target)) return;
        // This uses the hit-confirm distance rather than the start distance, so a target that
        // moved away during the delay is missed.
        if (this.wizard.m_20280_(target) > hitConfirmDistanceSqr()) return;
        if (!this.wizard.m_142582_(target)) return;
        if (weapon.m_41619_() || !ItemStack.m_150942_(weapon, this.wizard.m_21205_())) return;
        if (!this.isMeleeMainHandItem()) return;

        // The cooldown, spell lock and sound apply only when m_7327_ returns true.
        if (!this.wizard.m_7327_(target)) return;

        this.meleeCooldownTicks = WizardGameplayConfig.MELEE_COOLDOWN_TICKS.get();
        this.wizard.startSwordSpellLock(WizardGameplayConfig.SPELL_LOCK_AFTER_SWORD_TICKS.get());
        this.playSwingSound();

        Vec3 knock = target.m_20182_().m_82546_(this.wizard.m_20182_());
        // Near-zero offsets (squared length ≤ 1.0E-4) are skipped. Otherwise the scaled x and z go
        // to the wizard's m_5997_ with a fixed 0.1 vertical part.
        if (knock.m_82556_() > 1.0E-4) {
            knock = knock.m_82541_().m_82490_(0.45);
            this.wizard.m_5997_(knock.f_82479_, 0.1, knock.f_82481_);
        }
    }

    private void cancelHit() {
        this.hitPending = false;
        this.hitTimer = 0;
        this.hitTarget = null;
        this.hitWeapon = ItemStack.f_41583_;
        this.wizard.setMeleeActionActive(false);
    }

    private void interruptTimedCharge() {
        // Continuous charges leave the cooldown alone. Example: a configured 25 gives 13; if 20
        // ticks already remain, 20 is kept.
        if (this.chargeActive && !this.shouldUseContinuousCharge()) {
            // 中断计时冲刺时，冷却至少保留配置值的一半（向上取整）。
            int configuredCooldown = Math.max(0, WizardGameplayConfig.CHARGE_COOLDOWN_TICKS.get());
            int interruptedCooldown = (configuredCooldown + 1) / 2;
            this.chargeCooldownTicks = Math.max(this.chargeCooldownTicks, interruptedCooldown);
        }
        this.stopCharge();
    }

    private void playSwingSound() {
        float pitch = 1.0F + this.wizard.m_217043_().m_188501_() * 0.30F;
        this.wizard.m_5496_(SoundEvents.f_12317_, 1.0F, pitch);
    }

    /**
     * Squared thresholds are compared against m_20280_ results, so no square root is taken; a
     * distance of 3.0 becomes 9.0.
     */
    private static double meleeStartDistanceSqr() { double distance = WizardGameplayConfig.MELEE_START_DISTANCE.get(); return distance * distance; }
    private static double hitConfirmDistanceSqr() {
        double distance = WizardGameplayConfig.MELEE_HIT_CONFIRM_DISTANCE.get();
        return distance * distance;
    }
    private static double retreatDistanceSqr() { double distance = WizardGameplayConfig.RETREAT_DISTANCE.get(); return distance * distance; }

    /**
     * An empty main hand never counts as a melee item.
     */
    private boolean isMeleeMainHandItem() {
        ItemStack mainHand = this.wizard.m_21205_();
        if (mainHand.m_41619_()) return false;

        return mainHand.m_41638_(EquipmentSlot.MAINHAND).containsKey(Attributes.f_22281_);
    }

    @Nullable
    private LivingEntity getValidTarget() {
        LivingEntity target = this.wizard.m_5448_();
        if (target == null || !target.m_6084_() || this.wizard.isCompanionAlly(target)) return null;
        return target;
    }
}
