/*
 * Runs a spellcasting companion's combat and support casting from the spells found in its
 * spellbook, equipment and curio slots. Each spell is chosen by its CompanionSpellRole and is
 * either cast at once or queued as a prepared cast that walks into range, counts down a prepare
 * delay and then casts. m_8036_ and m_8037_ share one tick-keyed cooldown, three pending-cast
 * slots (attack, support, summon control), a lost-sight search state, a single failed-prepare
 * block and an active recast sequence. The recast sequence is mirrored into a tag on the mob every
 * tick so it can be resumed after a reload. In m_8037_ an ongoing cast comes first, then the
 * recast sequence, melee and sword lock, the pending casts, and only then a new choice through
 * tryCastSmartSpell.
 */
package org.lantenor.goal;

import io.redspace.ironsspellbooks.api.item.curios.AffinityData;
import io.redspace.ironsspellbooks.api.registry.SpellRegistry;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.ISpellContainer;
import io.redspace.ironsspellbooks.api.spells.SpellData;
import io.redspace.ironsspellbooks.api.spells.SpellSlot;
import io.redspace.ironsspellbooks.entity.mobs.abstract_spell_casting_mob.AbstractSpellCastingMob;
import io.redspace.ironsspellbooks.registries.MobEffectRegistry;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

import org.jetbrains.annotations.NotNull;
import org.lantenor.config.WizardGameplayConfig;
import org.lantenor.entity.AlliedWizardEntity;
import org.lantenor.entity.CompanionMode;
import org.lantenor.spell.CompanionSpellRole;
import org.lantenor.spell.CompanionSpellRoles;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;
import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;
import top.theillusivec4.curios.api.type.inventory.IDynamicStackHandler;

public class BookSpellAttackGoal extends Goal {
    /**
     * Number of ticks between fresh m_5624_ path requests while an ENEMY_CLOSE recast approaches
     * its target. The countdown is skipped whenever m_26571_ reports true, so a new path is
     * requested at once in that case.
     */
    private static final int ENEMY_CLOSE_REPATH_INTERVAL_TICKS = 5;
    private static final boolean ALLOW_FLEEING = false;
    /**
     * Minimum number of ticks between lost-sight repaths. A stuck result from the progress sampler
     * ignores this limit and repaths at once.
     */
    private static final int LOST_LOS_REPATH_INTERVAL_TICKS = 10;
    /**
     * Together with LOST_LOS_CORNER_CLEAR_TICKS this sets how long the search keeps steering after
     * the enemy is visible again: more than 6 + 8 = 14 visible ticks in a row.
     */
    private static final int LOST_LOS_STABLE_VISIBLE_TICKS = 6;
    private static final int LOST_LOS_CORNER_CLEAR_TICKS = 8;
    /**
     * Number of consecutive visible ticks with f_19862_ false that are needed before the search
     * hands movement back. LOST_LOS_MAX_RECOVERY_VISIBLE_TICKS stops this wait once 30 visible
     * ticks have passed.
     */
    private static final int LOST_LOS_CLEAR_COLLISION_TICKS = 4;
    private static final int LOST_LOS_MAX_RECOVERY_VISIBLE_TICKS = 30;
    /**
     * The mob's horizontal position is sampled every 10 calls. A move shorter than 0.15 units
     * (0.0225 squared) while a path is still running counts as one stuck sample, and 2 stuck
     * samples in a row force a repath.
     */
    private static final int LOST_LOS_PROGRESS_SAMPLE_TICKS = 10;
    private static final int LOST_LOS_STUCK_SAMPLE_LIMIT = 2;
    private static final double LOST_LOS_MIN_PROGRESS_SQR = 0.0225D;
    /**
     * The enemy must move 2 units (compared as 4 squared) away from the last path target before
     * the search requests a new path, provided the repath interval has run out.
     */
    private static final double LOST_LOS_TARGET_REPATH_DISTANCE_SQR = 2.0D * 2.0D;
    /**
     * Equipment slots scanned after the spellbook, in this order. The order matters because
     * findSpellSource returns the first source that matches, and it also fixes the order of the
     * persisted source keys.
     */
    private static final List<EquipmentSlot> SPELL_EQUIPMENT_SLOTS = List.of(EquipmentSlot.MAINHAND, EquipmentSlot.OFFHAND, EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET);
    /**
     * Curio slot identifiers scanned for spell containers. An identifier that the mob's curio
     * inventory lacks is skipped.
     */
    private static final List<String> SPELL_CURIO_IDENTIFIERS = List.of("necklace", "ring", "charm", "belt", "head", "back", "body", "hands", "bracelet", "feet", "curio");
    /**
     * Raw cooldown range for support casts. getEffectiveCooldownTicks adjusts the value drawn from
     * this range.
     */
    private static final int SUPPORT_MIN_COOLDOWN = 5;
    private static final int SUPPORT_MAX_COOLDOWN = 15;
    private static final int PREPARE_REPATH_INTERVAL_TICKS = 10;
    /**
     * Cooldown set after any prepared cast that is dropped, aborted or refused. It is also the
     * wait before a refused recast is tried again.
     */
    private static final int FAILED_CAST_RETRY_TICKS = 5;
    /**
     * Number of mob ticks a saved recast waits for its target entity to load before the saved
     * state is dropped.
     */
    private static final int RECAST_RESTORE_WAIT_TICKS = 100;
    /**
     * Greatest distance allowed between one of the companion's own summons and the enemy for a
     * summon-control cast. It is compared as 16 squared against m_20280_.
     */
    private static final double SUMMON_CONTROL_ENEMY_DISTANCE = 4.0D;

    /**
     * Config distances are squared here so that they can be compared with the squared results of
     * m_20280_ without a square root; a range of 8 becomes 64.
     */
    private static double square(double value) {
        return value * value;
    }

    /**
     * Only ALLY_HEAL and ALLY_BUFF can require the living-blocker check, and each one is switched
     * by its own config flag. Every other role returns false.
     */
    private static boolean supportRoleRequiresBlockerCheck(CompanionSpellRole role) {
        return (role == CompanionSpellRole.ALLY_HEAL && WizardGameplayConfig.CHECK_BLOCKER_FOR_ALLY_HEAL.get())
                || (role == CompanionSpellRole.ALLY_BUFF && WizardGameplayConfig.CHECK_BLOCKER_FOR_ALLY_BUFF.get());
    }


    /**
     * The companion this goal drives. Its spellbook, equipment and curios supply the spells, and
     * its saved-tag API holds the persisted recast.
     */
    private final AlliedWizardEntity mob;
    /**
     * Ticks left before a new spell may be chosen. tickCooldownClock lowers it only while nothing
     * is casting, pending or recasting, so a cooldown set right after a cast starts is frozen
     * until that cast ends.
     */
    private int cooldown;
    /**
     * Value of f_19797_ at which the clock last ran. It starts at Integer.MIN_VALUE so the first
     * call always counts.
     */
    private int lastCooldownClockTick = Integer.MIN_VALUE;
    /**
     * Counts strafing ticks up to 20. At that point strafeDirection, which is +1 or -1, may flip.
     */
    private int strafeTime;
    private float strafeDirection = 1.0F;
    @Nullable
    private UUID lostLosSearchTargetId;
    private int lostLosSearchTicks;
    private int lostLosRepathTicks;
    /**
     * Number of consecutive visible ticks since sight came back during a search. The field below
     * counts how many of those ticks had f_19862_ false.
     */
    private int regainedLosVisibleTicks;
    private int regainedLosClearCollisionTicks;
    /**
     * State of the progress sampler: how many calls have passed since the last sample, how many
     * stuck samples came in a row, and where the last sample was taken.
     */
    private int lostLosProgressSampleTicks;
    private int lostLosStuckSamples;
    private double lostLosLastProgressX;
    private double lostLosLastProgressZ;
    private boolean hasLostLosProgressSample;
    /**
     * Enemy position at the last lost-sight path request. It is used to detect that the enemy has
     * moved at least 2 units since then.
     */
    private double lostLosLastPathTargetX;
    private double lostLosLastPathTargetY;
    private double lostLosLastPathTargetZ;
    private boolean hasLostLosPathTarget;

    @Nullable
    private LivingEntity pendingAttackTarget;
    @Nullable
    private SpellData pendingAttackSpell;
    /**
     * attackPrepareTicks counts down to the cast on ticks spent in range. The age counter counts
     * ticks in range and the approach counter counts ticks out of range, and both are bounded by
     * SUPPORT_MAX_PREPARE_TICKS.
     */
    private int attackPrepareTicks;
    private int attackPrepareAgeTicks;
    private int attackApproachAgeTicks;
    private int attackPrepareRepathTicks;

    @Nullable
    private LivingEntity pendingSupportTarget;
    @Nullable
    private SpellData pendingSupportSpell;
    @Nullable
    private UUID combatTargetBeforeSupportId;
    private int supportCombatTargetRestoreWaitTicks;
    /**
     * Holds the f_19797_ value, so the 40-tick restore wait counts once per mob tick.
     */
    private int lastSupportCombatTargetRestoreTick = Integer.MIN_VALUE;
    private int supportPrepareTicks;
    private int supportPrepareAgeTicks;
    private int supportApproachAgeTicks;
    private int supportPrepareRepathTicks;


    @Nullable
    private LivingEntity pendingSummonControlTarget;
    @Nullable
    private SpellData pendingSummonControlSpell;
    /**
     * The enemy that made the summon-control cast worth doing. The summon must still be within
     * SUMMON_CONTROL_ENEMY_DISTANCE of it when the cast happens.
     */
    @Nullable
    private LivingEntity pendingSummonControlEnemy;
    private int summonControlPrepareTicks;
    private int summonControlPrepareAgeTicks;
    private int summonControlApproachAgeTicks;
    private int summonControlPrepareRepathTicks;
    @Nullable
    private SpellData activeRecastSpell;
    @Nullable
    private LivingEntity activeRecastTarget;
    @Nullable
    private RecastTargetType activeRecastTargetType;
    private int remainingRecasts;
    private int recastDelayTicks;
    private int recastWindowTicks;
    private int activeRecastSpellLevel;
    @Nullable
    private String activeRecastSourceKey;
    private ItemStack activeRecastSourceStack = ItemStack.f_41583_;
    /**
     * Number of mob ticks spent waiting for a saved recast target to load. The field below keeps
     * the count at one per mob tick.
     */
    private int recastRestoreWaitTicks;
    private int lastRecastRestoreTick = Integer.MIN_VALUE;
    /**
     * Game time from m_46467_ at which the sequence last made progress. Long.MIN_VALUE means it
     * has not been set yet.
     */
    private long lastRecastProgressGameTime = Long.MIN_VALUE;
    /**
     * True when the last recast that started was an ATTACK recast of an ENEMY_CLOSE spell. While
     * the cast runs, movement then uses the close-approach routine.
     */
    private boolean enemyCloseRecastCasting;
    private int enemyCloseRepathTicks;

    @Nullable
    private UUID failedPrepareTargetId;
    @Nullable
    private String failedPrepareSpellId;
    @Nullable
    private CompanionSpellRole failedPrepareRole;
    private int failedPrepareCooldownTicks;

    /**
     * Registers the MOVE and LOOK flags through m_7021_.
     */
    public BookSpellAttackGoal(AlliedWizardEntity mob) {
        this.mob = mob;
        this.m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    /**
     * Reports whether this goal is steering toward a support target, either through a pending
     * support cast or through a SUPPORT recast that is running.
     */
    public boolean isSupportMovementActive() {
        return (this.pendingSupportSpell != null && this.pendingSupportTarget != null)
                || (this.hasActiveRecastSequence() && this.activeRecastTargetType == RecastTargetType.SUPPORT);
    }

    @Override
    public boolean m_8036_() {
        // The clock and stall expiry run first so that every check below sees this tick's cooldown
        // and any recast already cleared for stalling.
        this.tickCooldownClock();
        this.expireStalledRecastIfNeeded();
        if (this.mob.isHealingPotionSurvivalActionActive()) {
            return false;
        }
        // Restoring the remembered enemy first lets the enemy checks further down see it again in
        // the same call.
        this.tryRestoreCombatTargetAfterSupport();

        // A saved recast the goal does not hold yet is restored here. If the target is not loaded,
        // the method still returns true so that other goals cannot move the companion in the
        // middle of the sequence.
        if (!this.hasActiveRecastSequence() && this.mob.hasSavedSpellRecastState()) {
            this.tryRestorePersistedRecastSequence();

            // If the save belongs to this companion but is temporarily unavailable after reload,
            // keep exclusive ownership so the normal goal list cannot interfere mid-sequence.
            if (!this.hasActiveRecastSequence() && this.mob.hasSavedSpellRecastState()) {
                return true;
            }
        }


        // An ongoing cast or recast keeps the goal running even when the spell list below would be
        // empty.
        if (this.mob.isCasting()) {
            return true;
        }

        if (this.hasActiveRecastSequence()) {
            return true;
        }

        List<SpellData> availableSpells = this.getSpellsFromBook();
        if (availableSpells.isEmpty()) {
            return false;
        }

        // During a melee action the goal only needs to hold on while there is a valid enemy,
        // because m_8037_ just faces that enemy.
        if (this.mob.isMeleeActionActive()) {
            return this.getValidEnemy() != null;
        }

        // Under the sword lock the pending casts are dropped. With no enemy, the goal runs only
        // for a ready self heal once the cooldown has reached zero.
        if (this.mob.isSwordSpellLocked()) {
            this.clearPendingAttackCast();
            this.clearPendingSupportCast();
            this.clearPendingSummonControlCast();
            if (this.getValidEnemy() != null) {
                return true;
            }
            return this.cooldown <= 0 && this.hasReadySelfHealWhileSwordLocked(availableSpells);
        }

        // The pending casts are cleared before yielding, so the companion does not return to a
        // half-prepared cast once it has caught up with its owner.
        if (this.shouldYieldToOwnerFollow()) {
            this.clearPendingAttackCast();
            this.clearPendingSupportCast();
            this.clearPendingSummonControlCast();
            return false;
        }

        if (this.pendingAttackSpell != null && this.pendingAttackTarget != null) {
            return true;
        }

        if (this.pendingSupportSpell != null && this.pendingSupportTarget != null) {
            return true;
        }


        if (this.pendingSummonControlSpell != null && this.pendingSummonControlTarget != null) {
            return true;
        }


        // While the cooldown runs, only an enemy keeps the goal going, so that combat movement
        // carries on between casts.
        if (this.cooldown > 0) {
            return this.getValidEnemy() != null;
        }

        if (this.getValidEnemy() != null) {
            return true;
        }

        // hasAnyReadyRole is checked first because it ignores targets and costs less. The heal
        // target search only runs when some heal spell is off cooldown.
        if (this.hasAnyReadyRole(availableSpells, CompanionSpellRole.SELF_HEAL, CompanionSpellRole.ALLY_HEAL)) {
            LivingEntity healTarget = this.mob.findBestHealTarget(WizardGameplayConfig.SUPPORT_SEARCH_RANGE.get());
            // The best heal target can be the companion itself, and then a SELF_HEAL spell must be
            // ready for that target. Any other target needs a ready ALLY_HEAL spell.
            if (healTarget == this.mob && this.hasReadySpellForRole(availableSpells, this.mob, CompanionSpellRole.SELF_HEAL)) {
                return true;
            }

            if (healTarget != null && healTarget != this.mob && this.hasReadySpellForRole(availableSpells, healTarget, CompanionSpellRole.ALLY_HEAL)) {
                return true;
            }
        }

        // A buff target counts only if at least one ALLY_BUFF spell passes every selection check
        // for it.
        if (this.hasAnyReadyRole(availableSpells, CompanionSpellRole.ALLY_BUFF)) {
            LivingEntity buffTarget = this.findBestBuffTargetWithReadySpell(availableSpells, WizardGameplayConfig.SUPPORT_SEARCH_RANGE.get());
            return buffTarget != null;
        }

        return false;
    }

    /**
     * Re-runs m_8036_; tickCooldownClock does not count a second time in the same tick. The extra
     * clauses keep the goal alive where m_8036_ returns false early, for example with a pending
     * cast while the spell list is empty or the healing-potion action runs.
     */
    @Override
    public boolean m_8045_() {
        return this.m_8036_()
                || this.mob.isCasting()
                || (this.pendingAttackSpell != null && this.pendingAttackTarget != null)
                || (this.pendingSupportSpell != null && this.pendingSupportTarget != null)
                || (this.pendingSummonControlSpell != null && this.pendingSummonControlTarget != null)

                || this.hasActiveRecastSequence();
    }

    @Override
    public boolean m_183429_() {
        return true;
    }

    /**
     * Drops the three pending casts but keeps the recast sequence and the failed-prepare block.
     * m_21561_(false) is called only when there is no valid enemy left, and the search state is
     * reset before m_26573_.
     */
    @Override
    public void m_8041_() {
        this.clearPendingAttackCast();
        this.clearPendingSupportCast();

        this.clearPendingSummonControlCast();
        if (this.getValidEnemy() == null) {
            this.mob.m_21561_(false);
        }
        this.resetLostLosSearchMovement();
        this.mob.m_21573_().m_26573_();
    }

    /**
     * Each tick is handled by the first branch that claims it: survival action, ongoing cast,
     * saved or active recast, melee, sword lock, a pending cast, and then movement and possibly a
     * new cast.
     */
    @Override
    public void m_8037_() {
        this.tickCooldownClock();

        if (this.mob.isHealingPotionSurvivalActionActive()) {
            this.mob.m_21573_().m_26573_();
            return;
        }

        this.tryRestoreCombatTargetAfterSupport();

        // Marking progress during a long cast keeps the stall timeout from ending a recast
        // sequence whose cast is still running. Movement during the cast depends on its kind:
        // self-heal retreat, close approach for ENEMY_CLOSE recasts, or normal combat movement.
        if (this.mob.isCasting()) {
            if (this.hasActiveRecastSequence()) {
                this.markRecastProgress();
            }

            LivingEntity castingEnemy = this.getValidEnemy();
            if (castingEnemy != null) {
                if (this.mob.isSelfHealCasting()) {
                    this.handleSelfHealRetreat(castingEnemy);
                } else if (this.enemyCloseRecastCasting) {
                    this.handleEnemyCloseRecastMovement(castingEnemy);
                } else {
                    this.handleEnemyMovement(castingEnemy);
                }
            }
            return;
        }

        // Reset once the cast has ended, so the close-approach movement does not carry over into
        // later casts.
        this.enemyCloseRecastCasting = false;

        if (!this.hasActiveRecastSequence() && this.mob.hasSavedSpellRecastState()) {
            this.tryRestorePersistedRecastSequence();

            if (!this.hasActiveRecastSequence()) {
                // Ownership is retained by m_8036_(); stand still while the saved recast
                // cannot be restored yet.
                this.mob.m_21573_().m_26573_();
                return;
            }
        }

        // The state is written again after each handled tick, so the saved delay, window and
        // progress time always match the live values.
        if (this.handleActiveRecastSequence()) {
            this.persistActiveRecastState();
            return;
        }


        // The melee action takes priority over casting. Pending casts are dropped and the
        // companion only faces its enemy.
        if (this.mob.isMeleeActionActive()) {
            this.clearPendingAttackCast();
            this.clearPendingSupportCast();
            this.clearPendingSummonControlCast();
            LivingEntity meleeEnemy = this.getValidEnemy();
            if (meleeEnemy != null) {
                this.mob.m_21561_(true);
                this.mob.faceEntityNow(meleeEnemy);
                this.mob.m_21563_().m_24960_(meleeEnemy, 45.0F, 45.0F);
            }
            return;
        }

        // Under the sword lock the companion keeps its combat movement, and the only cast it may
        // start is a self heal, once the cooldown is zero.
        if (this.mob.isSwordSpellLocked()) {
            this.clearPendingAttackCast();
            this.clearPendingSupportCast();
            this.clearPendingSummonControlCast();
            LivingEntity lockedEnemy = this.getValidEnemy();

            if (lockedEnemy != null) {
                this.handleEnemyMovement(lockedEnemy);
            }

            if (this.cooldown <= 0) {
                this.tryCastSelfHealWhileSwordLocked(this.getSpellsFromBook());
            }
            return;
        }


        // The summon-control, support and attack handlers each return true while they have
        // something pending, so at most one of them acts in a tick, in that order.
        if (this.handlePendingSummonControlCast()) {
            return;
        }

        if (this.handlePendingSupportCast()) {
            return;
        }

        if (this.handlePendingAttackCast()) {
            return;
        }

        // Targets are gathered before movement. The heal and buff searches run only when a spell
        // for their role is off cooldown.
        LivingEntity enemy = this.getValidEnemy();
        LivingEntity healTarget = null;
        LivingEntity buffTarget = null;
        List<SpellData> quickSpells = this.getSpellsFromBook();
        if (!quickSpells.isEmpty() && this.hasAnyReadyRole(quickSpells, CompanionSpellRole.SELF_HEAL, CompanionSpellRole.ALLY_HEAL)) {
            healTarget = this.mob.findBestHealTarget(WizardGameplayConfig.SUPPORT_SEARCH_RANGE.get());
        }

        if (!quickSpells.isEmpty() && this.hasAnyReadyRole(quickSpells, CompanionSpellRole.ALLY_BUFF)) {
            buffTarget = this.findBestBuffTargetWithReadySpell(quickSpells, WizardGameplayConfig.SUPPORT_SEARCH_RANGE.get());
        }

        // With nothing to fight, heal or buff, strafing is reset and the cooldown keeps running
        // down without a cast being attempted.
        if (enemy == null && healTarget == null && buffTarget == null) {
            this.mob.m_21561_(false);
            this.strafeTime = 0;
            return;
        }

        // An enemy takes precedence for movement. Otherwise the companion walks toward the heal
        // target, or if there is none the buff target, until it is inside that role's prepare
        // distance.
        if (enemy != null) {
            this.handleEnemyMovement(enemy);
        } else {
            this.mob.m_21561_(false);
            this.strafeTime = 0;
            LivingEntity supportTarget = healTarget != null ? healTarget : buffTarget;

            if (supportTarget != null && supportTarget != this.mob) {
                this.mob.faceEntityNow(supportTarget);
                this.mob.m_21563_().m_24960_(supportTarget, 30.0F, 30.0F);
                double distSqr = this.mob.m_20280_(supportTarget);
                // The movement role follows whichever target was picked. A heal target uses
                // ALLY_HEAL_CAST_DISTANCE, and a buff target alone uses ALLY_BUFF_CAST_DISTANCE.
                CompanionSpellRole movementRole = healTarget != null ? CompanionSpellRole.ALLY_HEAL : CompanionSpellRole.ALLY_BUFF;
                double castDistance = this.getPrepareCastDistance(movementRole);
                if (this.mob.isStayingMode()) {
                    this.mob.m_21573_().m_26573_();
                } else if (distSqr > square(castDistance)) {
                    this.mob.m_21573_().m_5624_(supportTarget, 1.0D);
                } else {
                    this.mob.m_21573_().m_26573_();
                }
            }
        }

        // The cooldown is checked after movement, so the companion still moves and faces targets
        // between casts.
        if (this.cooldown > 0) {
            return;
        }

        if (this.mob.isSwordChargeActive() && !WizardGameplayConfig.ALLOW_SPELLS_DURING_CHARGE.get()) {
            return;
        }

        // With no usable spells at all, the next attempt waits 20 ticks.
        if (quickSpells.isEmpty()) {
            this.cooldown = 20;
            return;
        }

        // When tryCastSmartSpell starts or queues a cast, it has already set any cooldown that is
        // needed. When it fails, 10 ticks pass before the next try.
        if (this.tryCastSmartSpell(quickSpells, enemy, healTarget, buffTarget)) {
            return;
        }

        this.cooldown = 10;
    }
    /**
     * Keyed on f_19797_, so calls from m_8036_, m_8045_ and m_8037_ in the same mob tick count
     * once. The failed-prepare timer runs even while casting, but the main cooldown only runs
     * while idle.
     */
    private void tickCooldownClock() {
        if (this.lastCooldownClockTick == this.mob.f_19797_) {
            return;
        }

        this.lastCooldownClockTick = this.mob.f_19797_;
        this.tickFailedPrepareCooldown();

        if (this.cooldown > 0 && !this.mob.isCasting() && !this.hasPendingCast() && !this.hasActiveRecastSequence()) {
            this.cooldown--;
        }
    }

    private boolean hasPendingCast() {
        return (this.pendingAttackSpell != null && this.pendingAttackTarget != null)
                || (this.pendingSupportSpell != null && this.pendingSupportTarget != null)
                || (this.pendingSummonControlSpell != null && this.pendingSummonControlTarget != null);
    }

    /**
     * The companion yields only in FOLLOWING mode with an owner that passes m_6084_ and fails
     * m_5833_. With a hostile target it holds on up to COMBAT_TELEPORT_DISTANCE, otherwise up to
     * FOLLOW_START_DISTANCE; with a value of 6, it yields once the owner is more than 6 away (36
     * squared).
     */
    private boolean shouldYieldToOwnerFollow() {
        if (this.mob.getCompanionMode() != CompanionMode.FOLLOWING) {
            return false;
        }

        Player owner = this.mob.getOwnerPlayer();
        if (owner == null || !owner.m_6084_() || owner.m_5833_()) {
            return false;
        }

        double ownerDistanceSqr = this.mob.m_20280_(owner);
        LivingEntity target = this.mob.m_5448_();

        if (target != null && target.m_6084_() && !this.mob.isCompanionAlly(target)) {
            return ownerDistanceSqr > square(WizardGameplayConfig.COMBAT_TELEPORT_DISTANCE.get());
        }

        return ownerDistanceSqr > square(WizardGameplayConfig.FOLLOW_START_DISTANCE.get());
    }

    /**
     * Chooses the combat movement for this tick: standing still in stay mode, the lost-sight
     * search, charging, closing in beyond the preferred distance, or strafing within it.
     */
    private void handleEnemyMovement(LivingEntity enemy) {
        this.mob.m_21561_(true);
        double distSqr = this.mob.m_20280_(enemy);

        // Stay mode never repositions. Turning and sideways strafing depend on their own config
        // flags.
        if (this.mob.isStayingMode()) {
            this.strafeTime = 0;
            this.resetLostLosSearchMovement();
            this.mob.m_21573_().m_26573_();

            if (WizardGameplayConfig.STAY_CAN_ROTATE.get()) {
                this.mob.faceEntityNow(enemy);
                this.mob.m_21563_().m_24960_(enemy, 30.0F, 30.0F);
            }

            if (WizardGameplayConfig.STAY_CAN_STRAFE.get()) {
                this.mob.m_21566_().m_24988_(0.0F, this.strafeDirection * 0.35F);
            }

            return;
        }

        // The lost-sight search goes first and, while it runs, replaces all other movement. It
        // moves faster during a sword charge (1.25 against 1.05).
        if (this.handleLostLosSearchMovement(enemy, this.mob.isSwordChargeActive() ? 1.25D : 1.05D)) {
            return;
        }

        this.mob.faceEntityNow(enemy);
        this.mob.m_21563_().m_24960_(enemy, 30.0F, 30.0F);

        // While charging, the companion keeps pathing at CHARGE_SPEED until it is within
        // MELEE_START_DISTANCE and then stops without strafing.
        if (this.mob.isSwordChargeActive()) {
            double chargeStopDistanceSqr = square(WizardGameplayConfig.MELEE_START_DISTANCE.get());
            if (distSqr > chargeStopDistanceSqr) {
                this.strafeTime = 0;
                this.mob.m_21573_().m_5624_(enemy, WizardGameplayConfig.CHARGE_SPEED.get());
            } else {
                this.mob.m_21573_().m_26573_();
            }
            return;
        }

        // Beyond the preferred distance the companion only closes in, and the strafe timer is
        // reset.
        if (distSqr > square(WizardGameplayConfig.PREFERRED_COMBAT_DISTANCE.get())) {
            this.strafeTime = 0;
            this.mob.m_21573_().m_5624_(enemy, 1.05D);
            return;
        }

        this.mob.m_21573_().m_26573_();
        this.strafeTime++;

        // Every 20 strafing ticks, the direction flips when m_188499_ on the mob's m_217043_
        // returns true.
        if (this.strafeTime >= 20) {
            this.strafeTime = 0;
            if (this.mob.m_217043_().m_188499_()) {
                this.strafeDirection *= -1.0F;
            }
        }

        // Within RETREAT_DISTANCE the first m_24988_ argument is -0.45 instead of 0.12, and the
        // second is 0.65 instead of 0.6 times strafeDirection.
        if (distSqr <= square(WizardGameplayConfig.RETREAT_DISTANCE.get())) {
            this.mob.m_21566_().m_24988_(-0.45F, this.strafeDirection * 0.65F);
        } else {
            this.mob.m_21566_().m_24988_(0.12F, this.strafeDirection * 0.6F);
        }

        // Facing is set again after the strafe input, so the last look call of the tick is aimed
        // at the enemy.
        this.mob.faceEntityNow(enemy);
        this.mob.m_21563_().m_24960_(enemy, 30.0F, 30.0F);
    }

    /**
     * ATTACK recasts of ENEMY_CLOSE spells use the close-approach routine. All other attack
     * recasts use the normal combat movement.
     */
    private void handleRecastAttackMovement(SpellData data, LivingEntity target) {
        if (this.isUsableSpellData(data) && CompanionSpellRoles.getRole(data.getSpell()) == CompanionSpellRole.ENEMY_CLOSE) {
            this.handleEnemyCloseRecastMovement(target);
        } else {
            this.handleEnemyMovement(target);
        }
    }

    /**
     * Approaches to ENEMY_CLOSE_APPROACH_STOP_DISTANCE and then stands, strafing sideways only
     * (first m_24988_ argument 0). The look calls use 45 degrees instead of 30.
     */
    private void handleEnemyCloseRecastMovement(LivingEntity target) {
        this.mob.m_21561_(true);
        this.mob.faceEntityNow(target);
        this.mob.m_21563_().m_24960_(target, 45.0F, 45.0F);

        if (this.mob.isStayingMode()) {
            this.strafeTime = 0;
            this.enemyCloseRepathTicks = 0;
            this.resetLostLosSearchMovement();
            this.mob.m_21573_().m_26573_();

            if (WizardGameplayConfig.STAY_CAN_ROTATE.get()) {
                this.mob.faceEntityNow(target);
                this.mob.m_21563_().m_24960_(target, 45.0F, 45.0F);
            }

            if (WizardGameplayConfig.STAY_CAN_STRAFE.get()) {
                this.mob.m_21566_().m_24988_(0.0F, this.strafeDirection * 0.35F);
            }

            return;
        }

        if (this.handleLostLosSearchMovement(target, 1.15D)) {
            return;
        }

        double distanceSqr = this.mob.m_20280_(target);

        if (distanceSqr > square(WizardGameplayConfig.ENEMY_CLOSE_APPROACH_STOP_DISTANCE.get())) {
            this.strafeTime = 0;
            // Once a path is requested the countdown is set to 5. Each later tick uses up one
            // count while m_26571_ is false, so a running path is renewed every 6th tick, or at
            // once when it has finished.
            if (this.enemyCloseRepathTicks > 0 && !this.mob.m_21573_().m_26571_()) {
                this.enemyCloseRepathTicks--;
            } else {
                this.mob.m_21573_().m_5624_(target, 1.15D);
                this.enemyCloseRepathTicks = ENEMY_CLOSE_REPATH_INTERVAL_TICKS;
            }
            return;
        }

        this.enemyCloseRepathTicks = 0;
        this.mob.m_21573_().m_26573_();
        this.strafeTime++;

        if (this.strafeTime >= 20) {
            this.strafeTime = 0;

            if (this.mob.m_217043_().m_188499_()) {
                this.strafeDirection *= -1.0F;
            }
        }

        this.mob.m_21566_().m_24988_(0.0F, this.strafeDirection * 0.35F);
        this.mob.faceEntityNow(target);
        this.mob.m_21563_().m_24960_(target, 45.0F, 45.0F);
    }

    /**
     * Returns true while the search owns movement. Without an active search, a visible enemy needs
     * nothing. A hidden enemy starts or continues a search. A visible tracked enemy is still
     * steered toward until it has stayed in view long enough.
     */
    private boolean handleLostLosSearchMovement(LivingEntity enemy, double approachSpeed) {
        boolean trackingThisEnemy = this.lostLosSearchTargetId != null && this.lostLosSearchTargetId.equals(enemy.m_20148_());

        if (this.mob.m_142582_(enemy)) {
            if (!trackingThisEnemy) {
                this.resetLostLosSearchMovement();
                return false;
            }

            this.lostLosSearchTicks = 0;
            this.regainedLosVisibleTicks++;

            if (this.mob.f_19862_) {
                this.regainedLosClearCollisionTicks = 0;
            } else {
                this.regainedLosClearCollisionTicks++;
            }

            this.strafeTime = 0;
            this.continueLostLosNavigation(enemy, approachSpeed);

            // For example, with 15 visible ticks and 4 clear ticks the search hands back. With 15
            // visible ticks but only 2 clear ticks it holds on until the clear count reaches 4 or
            // the visible count passes 30.
            int requiredVisibleTicks = LOST_LOS_STABLE_VISIBLE_TICKS + LOST_LOS_CORNER_CLEAR_TICKS;
            boolean stillClearingCollision = this.regainedLosClearCollisionTicks < LOST_LOS_CLEAR_COLLISION_TICKS
                    && this.regainedLosVisibleTicks <= LOST_LOS_MAX_RECOVERY_VISIBLE_TICKS;

            if (this.regainedLosVisibleTicks > requiredVisibleTicks && !stillClearingCollision) {
                this.resetLostLosSearchMovement();
                return false;
            }

            return true;
        }

        // Starting a search on a new enemy resets every counter and the last path target, so the
        // first navigation call requests a path at once.
        if (!trackingThisEnemy) {
            this.lostLosSearchTargetId = enemy.m_20148_();
            this.lostLosSearchTicks = 0;
            this.lostLosRepathTicks = 0;
            this.regainedLosVisibleTicks = 0;
            this.regainedLosClearCollisionTicks = 0;
            this.resetLostLosProgressTracking();
            this.hasLostLosPathTarget = false;
        } else {
            this.regainedLosVisibleTicks = 0;
            this.regainedLosClearCollisionTicks = 0;
        }

        this.lostLosSearchTicks++;
        this.strafeTime = 0;

        // The mob keeps pathing toward the enemy for LOST_LINE_OF_SIGHT_MEMORY_TICKS. After that
        // it stands still, but the method still returns true, so facing and strafing stay
        // suppressed while the enemy is hidden.
        if (this.lostLosSearchTicks <= WizardGameplayConfig.LOST_LINE_OF_SIGHT_MEMORY_TICKS.get()) {
            this.continueLostLosNavigation(enemy, approachSpeed);
            return true;
        }

        this.mob.m_21573_().m_26573_();
        return true;
    }

    /**
     * A repath happens when the sampler reports stuck, or once the repath timer has expired and
     * the path has finished or the enemy has moved 2 units from the last path target. For example,
     * with the timer at 0 and the enemy 2.5 units from its old spot, a new path is requested and
     * the timer goes back to 10.
     */
    private void continueLostLosNavigation(LivingEntity enemy, double approachSpeed) {
        boolean stuck = this.updateLostLosProgressTracking();
        double targetDx = enemy.m_20185_() - this.lostLosLastPathTargetX;
        double targetDy = enemy.m_20186_() - this.lostLosLastPathTargetY;
        double targetDz = enemy.m_20189_() - this.lostLosLastPathTargetZ;
        boolean targetMoved = !this.hasLostLosPathTarget
                || targetDx * targetDx + targetDy * targetDy + targetDz * targetDz >= LOST_LOS_TARGET_REPATH_DISTANCE_SQR;

        if (this.lostLosRepathTicks > 0) {
            this.lostLosRepathTicks--;
        }

        boolean shouldRepath = stuck
                || (this.lostLosRepathTicks <= 0 && (this.mob.m_21573_().m_26571_() || targetMoved));

        if (!shouldRepath) {
            return;
        }

        // When stuck, m_26573_ clears the current path before the new m_5624_ request.
        if (stuck) {
            this.mob.m_21573_().m_26573_();
        }

        this.mob.m_21573_().m_5624_(enemy, approachSpeed);
        this.lostLosLastPathTargetX = enemy.m_20185_();
        this.lostLosLastPathTargetY = enemy.m_20186_();
        this.lostLosLastPathTargetZ = enemy.m_20189_();
        this.hasLostLosPathTarget = true;
        this.lostLosRepathTicks = LOST_LOS_REPATH_INTERVAL_TICKS;
        // The sampler is reset after each repath, so stuck samples are counted only against the
        // new path.
        this.resetLostLosProgressTracking();
    }

    /**
     * The first call after a reset only records the position. After that, every 10th call compares
     * the horizontal movement. For example, a move of 0.1 units (0.01 squared, below 0.0225) while
     * the path is still running adds a stuck sample, and a second one in a row returns true. The
     * count is per call, not per game tick.
     */
    private boolean updateLostLosProgressTracking() {
        if (!this.hasLostLosProgressSample) {
            this.lostLosLastProgressX = this.mob.m_20185_();
            this.lostLosLastProgressZ = this.mob.m_20189_();
            this.lostLosProgressSampleTicks = 0;
            this.lostLosStuckSamples = 0;
            this.hasLostLosProgressSample = true;
            return false;
        }

        this.lostLosProgressSampleTicks++;
        if (this.lostLosProgressSampleTicks < LOST_LOS_PROGRESS_SAMPLE_TICKS) {
            return false;
        }

        double dx = this.mob.m_20185_() - this.lostLosLastProgressX;
        double dz = this.mob.m_20189_() - this.lostLosLastProgressZ;
        double horizontalProgressSqr = dx * dx + dz * dz;
        if (!this.mob.m_21573_().m_26571_() && horizontalProgressSqr < LOST_LOS_MIN_PROGRESS_SQR) {
            this.lostLosStuckSamples++;
        } else {
            this.lostLosStuckSamples = 0;
        }

        this.lostLosLastProgressX = this.mob.m_20185_();
        this.lostLosLastProgressZ = this.mob.m_20189_();
        this.lostLosProgressSampleTicks = 0;
        return this.lostLosStuckSamples >= LOST_LOS_STUCK_SAMPLE_LIMIT;
    }

    private void resetLostLosProgressTracking() {
        this.lostLosProgressSampleTicks = 0;
        this.lostLosStuckSamples = 0;
        this.hasLostLosProgressSample = false;
    }

    /**
     * Ends the search on any enemy. It is called whenever the normal movement should take over or
     * the recast target changes.
     */
    private void resetLostLosSearchMovement() {
        this.lostLosSearchTargetId = null;
        this.lostLosSearchTicks = 0;
        this.lostLosRepathTicks = 0;
        this.regainedLosVisibleTicks = 0;
        this.regainedLosClearCollisionTicks = 0;
        this.hasLostLosPathTarget = false;
        this.resetLostLosProgressTracking();
    }

    /**
     * Runs while a self heal is being cast. The companion stops pathing and strafes with a
     * backward component (-0.30) while facing the enemy.
     */
    private void handleSelfHealRetreat(LivingEntity enemy) {
        this.mob.m_21561_(true);
        this.mob.m_21573_().m_26573_();

        this.strafeTime++;

        if (this.strafeTime >= 20) {
            this.strafeTime = 0;
            if (this.mob.m_217043_().m_188499_()) {
                this.strafeDirection *= -1.0F;
            }
        }

        this.mob.m_21566_().m_24988_(-0.30F, this.strafeDirection * 0.45F);
        this.mob.faceEntityNow(enemy);
        this.mob.m_21563_().m_24960_(enemy, 45.0F, 45.0F);
    }

    /**
     * Requires missing health and a ready SELF_HEAL spell. Then either the health ratio is at or
     * below SELF_HEAL_HEALTH_RATIO (for example 6/20 = 0.3 against 0.35 passes), or
     * findBestHealTarget picks the companion itself.
     */
    private boolean hasReadySelfHealWhileSwordLocked(List<SpellData> spells) {
        if (this.mob.m_21223_() >= this.mob.m_21233_()) {
            return false;
        }

        if (!this.hasReadySpellForRole(spells, this.mob, CompanionSpellRole.SELF_HEAL)) {
            return false;
        }

        return this.mob.m_21223_() / this.mob.m_21233_() <= WizardGameplayConfig.SELF_HEAL_HEALTH_RATIO.get()
                || this.mob.findBestHealTarget(WizardGameplayConfig.SUPPORT_SEARCH_RANGE.get()) == this.mob;
    }

    private boolean tryCastSelfHealWhileSwordLocked(List<SpellData> spells) {
        if (!this.hasReadySelfHealWhileSwordLocked(spells)) {
            return false;
        }

        Optional<SpellData> selfHeal = this.findSpellByRole(spells, this.mob, CompanionSpellRole.SELF_HEAL);
        return selfHeal.isPresent() && this.castSelf(selfHeal.get());
    }

    /**
     * Tries casts in a fixed order: low-health self heal, ally or self heal, ally buff, self
     * escape and self buff, then enemy spells by role. Queuing a prepared cast counts as success.
     * This method sets cooldown 10 itself only when there is no enemy or it is not in sight.
     */
    private boolean tryCastSmartSpell(List<SpellData> spells, @Nullable LivingEntity enemy, @Nullable LivingEntity healTarget, @Nullable LivingEntity buffTarget) {
        if (this.mob.m_21223_() / this.mob.m_21233_() <= WizardGameplayConfig.SELF_HEAL_HEALTH_RATIO.get()) {
            Optional<SpellData> selfHeal = this.findSpellByRole(spells, this.mob, CompanionSpellRole.SELF_HEAL);
            if (selfHeal.isPresent() && this.castSelf(selfHeal.get())) {
                return true;
            }
        }

        // A self-chosen heal target uses SELF_HEAL. Another ally is healed only through a queued
        // ALLY_HEAL cast, and only when the blocker check is off or finds no living entity in the
        // way.
        if (healTarget != null) {
            if (healTarget == this.mob) {
                Optional<SpellData> selfHeal = this.findSpellByRole(spells, this.mob, CompanionSpellRole.SELF_HEAL);
                if (selfHeal.isPresent() && this.castSelf(selfHeal.get())) {
                    return true;
                }
            } else if (!WizardGameplayConfig.CHECK_BLOCKER_FOR_ALLY_HEAL.get() || !this.mob.hasLivingBlockerBetween(healTarget)) {
                Optional<SpellData> allySpell = this.findSpellByRole(spells, healTarget, CompanionSpellRole.ALLY_HEAL);
                if (allySpell.isPresent()) {
                    this.queueSupportCast(allySpell.get(), healTarget);
                    return true;
                }
            }
        }

        if (buffTarget != null && (!WizardGameplayConfig.CHECK_BLOCKER_FOR_ALLY_BUFF.get() || !this.mob.hasLivingBlockerBetween(buffTarget))) {
            Optional<SpellData> allyBuff = this.findSpellByRole(spells, buffTarget, CompanionSpellRole.ALLY_BUFF);
            if (allyBuff.isPresent()) {
                this.queueSupportCast(allyBuff.get(), buffTarget);
                return true;
            }
        }

        // The escape and self-buff spells are tried before the sight and range checks below, so
        // they can start even when the enemy is hidden or far away.
        if (enemy != null) {
            if (this.mob.m_20280_(enemy) <= square(WizardGameplayConfig.SELF_ESCAPE_TRIGGER_DISTANCE.get())) {
                Optional<SpellData> selfEscape = this.findSpellByRole(spells, this.mob, CompanionSpellRole.SELF_ESCAPE);
                if (selfEscape.isPresent() && this.castSelfEscape(selfEscape.get(), enemy)) {
                    return true;
                }
            }

            Optional<SpellData> selfBuff = this.findSpellByRole(spells, this.mob, CompanionSpellRole.SELF_BUFF);
            if (selfBuff.isPresent() && this.castSelf(selfBuff.get())) {
                return true;
            }
        }

        if (enemy == null) {
            this.cooldown = 10;
            return false;
        }

        if (!this.mob.m_142582_(enemy)) {
            this.cooldown = 10;
            return false;
        }

        // Out of spell start range this returns false without setting a cooldown here, and the
        // caller then sets 10.
        if (this.mob.m_20280_(enemy) > square(WizardGameplayConfig.SPELL_START_RANGE.get())) {
            return false;
        }

        // A COUNTER spell is preferred only while the enemy is an AbstractSpellCastingMob that is
        // casting right now.
        if (enemy instanceof AbstractSpellCastingMob castingMob && castingMob.isCasting()) {
            Optional<SpellData> counter = this.findSpellByRole(spells, enemy, CompanionSpellRole.COUNTER);
            if (counter.isPresent() && this.castAt(counter.get(), enemy)) {
                return true;
            }
        }

        // When one of the companion's own summons is close enough to the enemy, a summon-control
        // cast on that summon is queued ahead of any direct attack.
        LivingEntity summonControlTarget = this.mob.findBestOwnSummonControlTarget(enemy, WizardGameplayConfig.SUMMON_CONTROL_SEARCH_RANGE.get(), SUMMON_CONTROL_ENEMY_DISTANCE);
        if (summonControlTarget != null) {
            Optional<SpellData> summonControl = this.findSpellByRole(spells, summonControlTarget, CompanionSpellRole.SUMMON_CONTROL);
            if (summonControl.isPresent()) {
                this.queueSummonControlCast(summonControl.get(), summonControlTarget, enemy);
                return true;
            }
        }

        Optional<SpellData> summon = this.findSpellByRole(spells, enemy, CompanionSpellRole.SUMMON);
        if (summon.isPresent() && this.castAt(summon.get(), enemy)) {
            return true;
        }

        double distSqr = this.mob.m_20280_(enemy);
        if (distSqr <= square(WizardGameplayConfig.ENEMY_CLOSE_CAST_RANGE.get())) {
            Optional<SpellData> close = this.findSpellByRole(spells, enemy, CompanionSpellRole.ENEMY_CLOSE);
            if (close.isPresent() && this.castAt(close.get(), enemy)) {
                return true;
            }
        }

        // TARGET_ENEMY spells use the prepare system. They are queued only when the
        // friendly-blocker check is off or finds nobody between the companion and the enemy.
        if (!WizardGameplayConfig.CHECK_ALLY_BLOCKER_FOR_TARGET_ENEMY.get() || !this.mob.hasFriendlyBetweenMeAnd(enemy)) {
            Optional<SpellData> targetEnemy = this.findSpellByRole(spells, enemy, CompanionSpellRole.TARGET_ENEMY);
            if (targetEnemy.isPresent()) {
                this.queueAttackCast(targetEnemy.get(), enemy);
                return true;
            }
        }

        // Last fallback: a plain ENEMY spell cast at once. Its result is the method's result.
        Optional<SpellData> enemySpell = this.findSpellByRole(spells, enemy, CompanionSpellRole.ENEMY);
        return enemySpell.isPresent() && this.castAt(enemySpell.get(), enemy);
    }

    /**
     * Sets up a prepared attack with a fresh prepare countdown and zeroed age and repath counters.
     * Unusable data, a dead target or an ally target leave the slot untouched.
     */
    private void queueAttackCast(SpellData data, LivingEntity target) {
        if (!this.isUsableSpellData(data) || target == null || !target.m_6084_() || this.mob.isCompanionAlly(target)) {
            return;
        }

        this.pendingAttackSpell = data;
        this.pendingAttackTarget = target;
        this.attackPrepareTicks = this.getEffectivePrepareTicks();
        this.attackPrepareAgeTicks = 0;
        this.attackApproachAgeTicks = 0;
        this.attackPrepareRepathTicks = 0;
        this.mob.m_21561_(true);
        this.mob.faceEntityNow(target);
        this.mob.m_21563_().m_24960_(target, 30.0F, 30.0F);
    }

    /**
     * Returns true whenever an attack is pending, which uses up the tick. Each check that fails
     * clears the slot and sets a 5-tick cooldown. The timeouts use SUPPORT_MAX_PREPARE_TICKS for
     * both the approach and in-range phases.
     */
    private boolean handlePendingAttackCast() {
        if (this.pendingAttackSpell == null || this.pendingAttackTarget == null) {
            return false;
        }

        LivingEntity target = this.pendingAttackTarget;
        SpellData data = this.pendingAttackSpell;
        // These drop conditions do not record a failed prepare, so the same spell and target can
        // be chosen again once the 5-tick cooldown has passed.
        if (!target.m_6084_() || !this.isUsableSpellData(data) || this.mob.isSpellOnCooldown(data.getSpell()) || this.mob.isCompanionAlly(target) || this.mob.m_20280_(target) > square(WizardGameplayConfig.TARGET_DROP_RANGE.get())) {
            this.clearPendingAttackCast();
            this.cooldown = FAILED_CAST_RETRY_TICKS;
            return true;
        }

        this.mob.m_21561_(true);
        if (this.shouldAbortStayPrepareBecauseTargetIsNotCastable(target, CompanionSpellRole.TARGET_ENEMY, true)) {
            this.rememberFailedPrepare(data, target);
            this.clearPendingAttackCast();
            this.cooldown = FAILED_CAST_RETRY_TICKS;
            return true;
        }

        // While out of range or sight the prepare countdown does not move, and only the approach
        // age grows.
        if (!this.lookAndMoveIntoPrepareRange(target, 1.05D, true, PrepareMoveKind.ATTACK, CompanionSpellRole.TARGET_ENEMY)) {
            this.attackApproachAgeTicks++;
            if (this.attackApproachAgeTicks > WizardGameplayConfig.SUPPORT_MAX_PREPARE_TICKS.get()) {
                this.rememberFailedPrepare(data, target);
                this.clearPendingAttackCast();
                this.cooldown = FAILED_CAST_RETRY_TICKS;
            }
            return true;
        }

        this.attackPrepareAgeTicks++;
        if (this.attackPrepareAgeTicks > WizardGameplayConfig.SUPPORT_MAX_PREPARE_TICKS.get()) {
            this.rememberFailedPrepare(data, target);
            this.clearPendingAttackCast();
            this.cooldown = FAILED_CAST_RETRY_TICKS;
            return true;
        }

        // The countdown is lowered before it is tested. With 10 prepare ticks the cast happens on
        // the 10th tick in range, and with 0 it happens on the first.
        if (this.attackPrepareTicks > 0) {
            this.attackPrepareTicks--;
        }

        if (this.attackPrepareTicks > 0) {
            return true;
        }

        // Last check right before casting. The spell's shouldAIStopCasting gets a say here,
        // because the target or state may have changed during preparation.
        if (this.shouldAbortPreparedCastNow(data, target)) {
            this.rememberFailedPrepare(data, target);
            this.clearPendingAttackCast();
            this.cooldown = FAILED_CAST_RETRY_TICKS;
            return true;
        }

        // The slot is cleared whether or not the cast started. A refused start is recorded as a
        // failed prepare so that the same combination is not picked again at once.
        boolean started = this.castAt(data, target);
        this.clearPendingAttackCast();
        if (!started) {
            this.rememberFailedPrepare(data, target);
            this.cooldown = FAILED_CAST_RETRY_TICKS;
        }
        return true;
    }

    private void clearPendingAttackCast() {
        this.pendingAttackTarget = null;
        this.pendingAttackSpell = null;
        this.attackPrepareTicks = 0;
        this.attackPrepareAgeTicks = 0;
        this.attackApproachAgeTicks = 0;
        this.attackPrepareRepathTicks = 0;
    }

    /**
     * Remembers the current enemy before giving it up with m_6710_(null), so
     * tryRestoreCombatTargetAfterSupport can hand it back with m_6710_ once the support is done.
     */
    private void queueSupportCast(SpellData data, LivingEntity target) {
        if (!this.isUsableSpellData(data) || target == null || !target.m_6084_()) {
            return;
        }

        this.rememberCombatTargetBeforeSupport();
        this.pendingSupportSpell = data;
        this.pendingSupportTarget = target;
        this.supportPrepareTicks = this.getEffectivePrepareTicks();
        this.supportPrepareAgeTicks = 0;
        this.supportApproachAgeTicks = 0;
        this.supportPrepareRepathTicks = 0;
        this.mob.m_6710_(null);
        this.mob.m_21561_(false);
        this.mob.m_21573_().m_26573_();
        this.mob.faceEntityNow(target);
        this.mob.m_21563_().m_24960_(target, 30.0F, 30.0F);
    }

    /**
     * Same stages as the attack handler, but the target must stay an ally. The blocker check and
     * shouldSkipSelectingSpellForTarget are run again on every tick.
     */
    private boolean handlePendingSupportCast() {
        if (this.pendingSupportSpell == null || this.pendingSupportTarget == null) {
            return false;
        }

        LivingEntity target = this.pendingSupportTarget;
        SpellData data = this.pendingSupportSpell;
        if (!target.m_6084_() || !this.isUsableSpellData(data) || this.mob.isSpellOnCooldown(data.getSpell()) || !this.mob.isCompanionAlly(target)) {
            this.clearPendingSupportCast();
            this.cooldown = FAILED_CAST_RETRY_TICKS;
            return true;
        }

        CompanionSpellRole supportRole = CompanionSpellRoles.getRole(data.getSpell());

        // The blocker check is skipped for the companion itself. For others it depends on the
        // support role's config flag.
        if (target != this.mob && supportRoleRequiresBlockerCheck(supportRole) && this.mob.hasLivingBlockerBetween(target)) {
            this.rememberFailedPrepare(data, target);
            this.clearPendingSupportCast();
            this.cooldown = FAILED_CAST_RETRY_TICKS;
            return true;
        }

        if (this.shouldSkipSelectingSpellForTarget(data, target)) {
            this.rememberFailedPrepare(data, target);
            this.clearPendingSupportCast();
            this.cooldown = FAILED_CAST_RETRY_TICKS;
            return true;
        }

        // Preparing an ally/self support cast must never keep the companion locked onto its fighting enemy.
        this.mob.m_6710_(null);
        this.mob.m_21561_(false);
        if (this.shouldAbortStayPrepareBecauseTargetIsNotCastable(target, supportRole, true)) {
            this.rememberFailedPrepare(data, target);
            this.clearPendingSupportCast();
            this.cooldown = FAILED_CAST_RETRY_TICKS;
            return true;
        }

        // Support approaches at speed 1.0, slower than the 1.05 used for attacks.
        if (!this.lookAndMoveIntoPrepareRange(target, 1.0D, true, PrepareMoveKind.SUPPORT, supportRole)) {
            this.supportApproachAgeTicks++;
            if (this.supportApproachAgeTicks > WizardGameplayConfig.SUPPORT_MAX_PREPARE_TICKS.get()) {
                this.rememberFailedPrepare(data, target);
                this.clearPendingSupportCast();
                this.cooldown = FAILED_CAST_RETRY_TICKS;
            }
            return true;
        }

        this.supportPrepareAgeTicks++;
        if (this.supportPrepareAgeTicks > WizardGameplayConfig.SUPPORT_MAX_PREPARE_TICKS.get()) {
            this.rememberFailedPrepare(data, target);
            this.clearPendingSupportCast();
            this.cooldown = FAILED_CAST_RETRY_TICKS;
            return true;
        }

        if (this.supportPrepareTicks > 0) {
            this.supportPrepareTicks--;
        }

        if (this.supportPrepareTicks > 0) {
            return true;
        }

        if (this.shouldAbortPreparedCastNow(data, target)) {
            this.rememberFailedPrepare(data, target);
            this.clearPendingSupportCast();
            this.cooldown = FAILED_CAST_RETRY_TICKS;
            return true;
        }

        boolean started = this.castSupportAt(data, target);
        this.clearPendingSupportCast();
        if (!started) {
            this.rememberFailedPrepare(data, target);
            this.cooldown = FAILED_CAST_RETRY_TICKS;
        }
        return true;
    }

    private void clearPendingSupportCast() {
        this.pendingSupportTarget = null;
        this.pendingSupportSpell = null;
        this.supportPrepareTicks = 0;
        this.supportPrepareAgeTicks = 0;
        this.supportApproachAgeTicks = 0;
        this.supportPrepareRepathTicks = 0;
    }


    /**
     * Only the first remembered enemy is kept until it is cleared. The enemy must also pass
     * m_6779_, or nothing is remembered.
     */
    private void rememberCombatTargetBeforeSupport() {
        if (this.combatTargetBeforeSupportId != null) {
            return;
        }

        LivingEntity enemy = this.getValidEnemy();
        if (enemy != null && this.mob.m_6779_(enemy)) {
            this.combatTargetBeforeSupportId = enemy.m_20148_();
            this.supportCombatTargetRestoreWaitTicks = 0;
        }
    }

    private boolean isSupportRecastSequenceActive() {
        return this.hasActiveRecastSequence() && this.activeRecastTargetType == RecastTargetType.SUPPORT;
    }

    /**
     * Waits until no support is pending, no cast is running and no support recast or saved recast
     * remains. Otherwise the enemy would be handed back in the middle of the support.
     */
    private void tryRestoreCombatTargetAfterSupport() {
        if (this.combatTargetBeforeSupportId == null) {
            return;
        }

        if (this.pendingSupportSpell != null || this.mob.isCasting() || this.isSupportRecastSequenceActive() || this.mob.hasSavedSpellRecastState()) {
            return;
        }

        // If the mob already has a valid enemy again, the remembered one is dropped.
        LivingEntity current = this.getValidEnemy();
        if (current != null) {
            this.clearCombatTargetBeforeSupport();
            return;
        }

        // The UUID lookup needs a ServerLevel, so on any other level the memory is dropped.
        if (!(this.mob.m_9236_() instanceof ServerLevel serverLevel)) {
            this.clearCombatTargetBeforeSupport();
            return;
        }

        Entity entity = serverLevel.m_8791_(this.combatTargetBeforeSupportId);
        // The entity may be briefly unloaded; the lookup is retried for 40 ticks before giving up.
        // m_8036_ and m_8037_ can both call this in one tick, so the wait counts once per tick.
        if (!(entity instanceof LivingEntity enemy)) {
            if (this.lastSupportCombatTargetRestoreTick != this.mob.f_19797_) {
                this.lastSupportCombatTargetRestoreTick = this.mob.f_19797_;
                this.supportCombatTargetRestoreWaitTicks++;
            }
            if (this.supportCombatTargetRestoreWaitTicks > 40) {
                this.clearCombatTargetBeforeSupport();
            }
            return;
        }

        // The enemy is handed back only if it passes m_6084_ and m_6779_, is not an ally and is
        // within TARGET_DROP_RANGE. The memory is cleared either way.
        if (enemy.m_6084_() && this.mob.m_6779_(enemy) && !this.mob.isCompanionAlly(enemy) && this.mob.m_20280_(enemy) <= square(WizardGameplayConfig.TARGET_DROP_RANGE.get())) {
            this.mob.m_6710_(enemy);
            this.mob.m_21561_(true);
        }

        this.clearCombatTargetBeforeSupport();
    }

    private void clearCombatTargetBeforeSupport() {
        this.combatTargetBeforeSupportId = null;
        this.supportCombatTargetRestoreWaitTicks = 0;
    }


    /**
     * The enemy is kept with the pending cast so that the handler can check each tick that the
     * summon is still near it.
     */
    private void queueSummonControlCast(SpellData data, LivingEntity target, @Nullable LivingEntity enemy) {
        if (!this.isUsableSpellData(data) || target == null || !target.m_6084_()) {
            return;
        }

        this.pendingSummonControlSpell = data;
        this.pendingSummonControlTarget = target;
        this.pendingSummonControlEnemy = enemy;
        this.summonControlPrepareTicks = this.getEffectivePrepareTicks();
        this.summonControlPrepareAgeTicks = 0;
        this.summonControlApproachAgeTicks = 0;
        this.summonControlPrepareRepathTicks = 0;
        this.mob.m_21561_(false);
        this.mob.m_21573_().m_26573_();
        this.mob.faceEntityNow(target);
        this.mob.m_21563_().m_24960_(target, 30.0F, 30.0F);
    }

    /**
     * Same stages as the other prepared casts. The spell must still have the SUMMON_CONTROL role
     * and the target must still be one of the companion's own summons.
     */
    private boolean handlePendingSummonControlCast() {
        if (this.pendingSummonControlSpell == null || this.pendingSummonControlTarget == null) {
            return false;
        }

        LivingEntity target = this.pendingSummonControlTarget;
        SpellData data = this.pendingSummonControlSpell;
        LivingEntity enemy = this.pendingSummonControlEnemy;
        if (!target.m_6084_() || !this.isUsableSpellData(data) || this.mob.isSpellOnCooldown(data.getSpell()) || CompanionSpellRoles.getRole(data.getSpell()) != CompanionSpellRole.SUMMON_CONTROL || !this.mob.isOwnSummonForControl(target)) {
            this.clearPendingSummonControlCast();
            this.cooldown = FAILED_CAST_RETRY_TICKS;
            return true;
        }

        // When the enemy has died or become an ally, the cast is dropped without recording a
        // failure. Only a live enemy that is now too far from the summon blocks the same summon
        // and spell for a while.
        if (enemy == null || !enemy.m_6084_() || this.mob.isCompanionAlly(enemy) || target.m_20280_(enemy) > SUMMON_CONTROL_ENEMY_DISTANCE * SUMMON_CONTROL_ENEMY_DISTANCE) {
            if (enemy != null && enemy.m_6084_() && !this.mob.isCompanionAlly(enemy) && target.m_20280_(enemy) > SUMMON_CONTROL_ENEMY_DISTANCE * SUMMON_CONTROL_ENEMY_DISTANCE) {
                this.rememberFailedPrepare(data, target);
            }

            this.clearPendingSummonControlCast();
            this.cooldown = FAILED_CAST_RETRY_TICKS;
            return true;
        }

        if (this.shouldSkipSelectingSpellForTarget(data, target)) {
            this.rememberFailedPrepare(data, target);
            this.clearPendingSummonControlCast();
            this.cooldown = FAILED_CAST_RETRY_TICKS;
            return true;
        }

        this.mob.m_21561_(false);
        if (this.shouldAbortStayPrepareBecauseTargetIsNotCastable(target, CompanionSpellRole.SUMMON_CONTROL, true)) {
            this.rememberFailedPrepare(data, target);
            this.clearPendingSummonControlCast();
            this.cooldown = FAILED_CAST_RETRY_TICKS;
            return true;
        }

        if (!this.lookAndMoveIntoPrepareRange(target, 1.0D, true, PrepareMoveKind.SUMMON_CONTROL, CompanionSpellRole.SUMMON_CONTROL)) {
            this.summonControlApproachAgeTicks++;
            if (this.summonControlApproachAgeTicks > WizardGameplayConfig.SUPPORT_MAX_PREPARE_TICKS.get()) {
                this.rememberFailedPrepare(data, target);
                this.clearPendingSummonControlCast();
                this.cooldown = FAILED_CAST_RETRY_TICKS;
            }
            return true;
        }

        this.summonControlPrepareAgeTicks++;
        if (this.summonControlPrepareAgeTicks > WizardGameplayConfig.SUPPORT_MAX_PREPARE_TICKS.get()) {
            this.rememberFailedPrepare(data, target);
            this.clearPendingSummonControlCast();
            this.cooldown = FAILED_CAST_RETRY_TICKS;
            return true;
        }

        if (this.summonControlPrepareTicks > 0) {
            this.summonControlPrepareTicks--;
        }

        if (this.summonControlPrepareTicks > 0) {
            return true;
        }

        if (this.shouldAbortPreparedCastNow(data, target)) {
            this.rememberFailedPrepare(data, target);
            this.clearPendingSummonControlCast();
            this.cooldown = FAILED_CAST_RETRY_TICKS;
            return true;
        }

        boolean started = this.castSummonControlAt(data, target);
        this.clearPendingSummonControlCast();
        if (!started) {
            this.rememberFailedPrepare(data, target);
            this.cooldown = FAILED_CAST_RETRY_TICKS;
        }
        return true;
    }

    private void clearPendingSummonControlCast() {
        this.pendingSummonControlTarget = null;
        this.pendingSummonControlSpell = null;
        this.pendingSummonControlEnemy = null;
        this.summonControlPrepareTicks = 0;
        this.summonControlPrepareAgeTicks = 0;
        this.summonControlApproachAgeTicks = 0;
        this.summonControlPrepareRepathTicks = 0;
    }

    /**
     * Only roles that use the prepare system are recorded. Each new failure overwrites the last
     * one and restarts the FAILED_SUPPORT_COOLDOWN_TICKS timer.
     */
    private void rememberFailedPrepare(SpellData data, LivingEntity target) {
        if (!this.isUsableSpellData(data) || target == null) {
            return;
        }

        CompanionSpellRole role = CompanionSpellRoles.getRole(data.getSpell());
        if (!this.usesPrepareSystem(role)) {
            return;
        }

        this.failedPrepareTargetId = target.m_20148_();
        this.failedPrepareSpellId = data.getSpell().getSpellId();
        this.failedPrepareRole = role;
        this.failedPrepareCooldownTicks = WizardGameplayConfig.FAILED_SUPPORT_COOLDOWN_TICKS.get();
    }

    /**
     * Blocks only an exact match of target UUID, spell id and role. For a TARGET_ENEMY match, the
     * block is lifted at once when canRetryFailedTargetEnemyPrepare finds the enemy valid, in
     * sight, in range and unblocked.
     */
    private boolean isFailedPrepareBlocked(SpellData data, LivingEntity target) {
        if (this.failedPrepareCooldownTicks <= 0 || this.failedPrepareTargetId == null || this.failedPrepareSpellId == null || this.failedPrepareRole == null || !this.isUsableSpellData(data) || target == null) {
            return false;
        }

        CompanionSpellRole currentRole = CompanionSpellRoles.getRole(data.getSpell());
        boolean matchesFailedAttempt = this.failedPrepareTargetId.equals(target.m_20148_())
                && this.failedPrepareSpellId.equals(data.getSpell().getSpellId())
                && this.failedPrepareRole == currentRole;

        if (!matchesFailedAttempt) {
            return false;
        }

        if (currentRole == CompanionSpellRole.TARGET_ENEMY && this.canRetryFailedTargetEnemyPrepare(data, target)) {
            this.clearFailedPrepareBlock();
            return false;
        }

        return true;
    }

    private boolean canRetryFailedTargetEnemyPrepare(SpellData data, LivingEntity target) {
        return this.isUsableSpellData(data)
                && target != null
                && target.m_6084_()
                && !this.mob.isCompanionAlly(target)
                && !this.mob.isSpellOnCooldown(data.getSpell())
                && this.mob.m_20280_(target) <= square(WizardGameplayConfig.TARGET_DROP_RANGE.get())
                && this.mob.m_142582_(target)
                && (!WizardGameplayConfig.CHECK_ALLY_BLOCKER_FOR_TARGET_ENEMY.get() || !this.mob.hasFriendlyBetweenMeAnd(target));
    }

    /**
     * Called from tickCooldownClock, so it runs down once per mob tick. When it reaches zero the
     * recorded attempt is erased.
     */
    private void tickFailedPrepareCooldown() {
        if (this.failedPrepareCooldownTicks <= 0) {
            return;
        }

        this.failedPrepareCooldownTicks--;
        if (this.failedPrepareCooldownTicks <= 0) {
            this.clearFailedPrepareBlock();
        }
    }

    private void clearFailedPrepareBlock() {
        this.failedPrepareTargetId = null;
        this.failedPrepareSpellId = null;
        this.failedPrepareRole = null;
        this.failedPrepareCooldownTicks = 0;
    }

    /**
     * Decides whether a spell should not be chosen for this target. findSpellByRole uses it as a
     * filter, and the support and summon-control handlers use it again. A prepare-system spell
     * whose target is beyond its prepare distance is not skipped here, because the companion will
     * walk into range, so shouldAIStopCasting is only asked for targets already within reach.
     */
    private boolean shouldSkipSelectingSpellForTarget(SpellData data, LivingEntity target) {
        if (!this.isUsableSpellData(data) || target == null || !target.m_6084_()) {
            return true;
        }

        if (this.mob.isSpellOnCooldown(data.getSpell())) {
            return true;
        }

        CompanionSpellRole role = CompanionSpellRoles.getRole(data.getSpell());
        // A SUMMON spell is skipped while the companion still has an active batch from that same
        // spell.
        if (role == CompanionSpellRole.SUMMON && this.mob.hasActiveSummonBatch(data.getSpell())) {
            return true;
        }

        if (this.usesPrepareSystem(role) && this.isFailedPrepareBlocked(data, target)) {
            return true;
        }

        // A buff, self buff or escape spell is skipped when the target already carries its known
        // effect with more than 40 remaining on m_19557_.
        if ((role == CompanionSpellRole.ALLY_BUFF || role == CompanionSpellRole.SELF_BUFF || role == CompanionSpellRole.SELF_ESCAPE) && this.targetAlreadyHasBuffFromSpell(data, target)) {
            return true;
        }

        if (this.usesPrepareSystem(role)) {
            // In stay mode, a prepare-system spell whose target is out of range or sight is
            // skipped right away, because the companion cannot walk closer.
            if (this.mob.isStayingMode() && !this.canUsePrepareCastFromCurrentPosition(target, role, true)) {
                return true;
            }

            if (this.mob.m_20280_(target) > square(this.getPrepareCastDistance(role))) {
                return false;
            }
        }

        return data.getSpell().shouldAIStopCasting(this.getEffectiveSpellLevel(data), this.mob, target);
    }

    /**
     * Final check before casting. It differs from shouldSkipSelectingSpellForTarget by not
     * checking for an active summon batch and by always asking shouldAIStopCasting, whatever the
     * distance.
     */
    private boolean shouldAbortPreparedCastNow(SpellData data, LivingEntity target) {
        if (!this.isUsableSpellData(data) || target == null || !target.m_6084_()) {
            return true;
        }

        if (this.mob.isSpellOnCooldown(data.getSpell())) {
            return true;
        }

        CompanionSpellRole role = CompanionSpellRoles.getRole(data.getSpell());
        if (this.usesPrepareSystem(role) && this.isFailedPrepareBlocked(data, target)) {
            return true;
        }

        if (this.usesPrepareSystem(role) && this.mob.isStayingMode() && !this.canUsePrepareCastFromCurrentPosition(target, role, true)) {
            return true;
        }

        if ((role == CompanionSpellRole.ALLY_BUFF || role == CompanionSpellRole.SELF_BUFF || role == CompanionSpellRole.SELF_ESCAPE) && this.targetAlreadyHasBuffFromSpell(data, target)) {
            return true;
        }

        return data.getSpell().shouldAIStopCasting(this.getEffectiveSpellLevel(data), this.mob, target);
    }

    /**
     * The four roles whose casts are queued and prepared instead of cast at once. Only these roles
     * can record a failed prepare or be blocked by one.
     */
    private boolean usesPrepareSystem(CompanionSpellRole role) {
        return role == CompanionSpellRole.SUMMON_CONTROL
                || role == CompanionSpellRole.ALLY_HEAL
                || role == CompanionSpellRole.ALLY_BUFF
                || role == CompanionSpellRole.TARGET_ENEMY;
    }

    private boolean shouldAbortStayPrepareBecauseTargetIsNotCastable(LivingEntity target, CompanionSpellRole role, boolean requireLineOfSight) {
        return this.mob.isStayingMode() && !this.canUsePrepareCastFromCurrentPosition(target, role, requireLineOfSight);
    }

    private boolean canUsePrepareCastFromCurrentPosition(LivingEntity target, CompanionSpellRole role, boolean requireLineOfSight) {
        return target != null
                && target.m_6084_()
                && this.mob.m_20280_(target) <= square(this.getPrepareCastDistance(role))
                && (!requireLineOfSight || this.mob.m_142582_(target));
    }

    /**
     * A null role and every role not listed fall back to SUPPORT_CAST_DISTANCE.
     */
    private double getPrepareCastDistance(CompanionSpellRole role) {
        if (role == null) {
            return WizardGameplayConfig.SUPPORT_CAST_DISTANCE.get();
        }

        return switch (role) {
            case ALLY_HEAL -> WizardGameplayConfig.ALLY_HEAL_CAST_DISTANCE.get();
            case ALLY_BUFF -> WizardGameplayConfig.ALLY_BUFF_CAST_DISTANCE.get();
            case TARGET_ENEMY -> WizardGameplayConfig.TARGET_ENEMY_CAST_DISTANCE.get();
            case SUMMON_CONTROL -> WizardGameplayConfig.SUMMON_CONTROL_CAST_DISTANCE.get();
            default -> WizardGameplayConfig.SUPPORT_CAST_DISTANCE.get();
        };
    }

    /**
     * Selects which repath counter lookAndMoveIntoPrepareRange ticks, so the three pending slots
     * do not share a timer.
     */
    private enum PrepareMoveKind {
        ATTACK,
        SUPPORT,
        SUMMON_CONTROL
    }

    /**
     * Returns true only when the target is within the role's prepare distance and, if required, in
     * sight, and it stops the path in that case. Otherwise it paths toward the target. The counter
     * starts at 0, so the first call paths at once, and after that every 10th call does.
     */
    private boolean lookAndMoveIntoPrepareRange(LivingEntity target, double speed, boolean requireLineOfSight, PrepareMoveKind kind, CompanionSpellRole role) {
        this.mob.faceEntityNow(target);
        this.mob.m_21563_().m_24960_(target, 30.0F, 30.0F);

        boolean inRange = this.mob.m_20280_(target) <= square(this.getPrepareCastDistance(role));
        boolean hasLineOfSight = !requireLineOfSight || this.mob.m_142582_(target);

        if (inRange && hasLineOfSight) {
            this.mob.m_21573_().m_26573_();
            return true;
        }

        if (this.mob.isStayingMode()) {
            // Stay mode allows turning, looking, LOS checks and casting, but not repositioning.
            this.mob.m_21573_().m_26573_();
            return false;
        }

        this.tickPrepareRepath(kind);
        if (this.getPrepareRepathTicks(kind) <= 0) {
            this.mob.m_21573_().m_5624_(target, speed);
            this.setPrepareRepathTicks(kind, PREPARE_REPATH_INTERVAL_TICKS);
        }

        return false;
    }

    private void tickPrepareRepath(PrepareMoveKind kind) {
        switch (kind) {
            case ATTACK -> this.attackPrepareRepathTicks = Math.max(0, this.attackPrepareRepathTicks - 1);
            case SUPPORT -> this.supportPrepareRepathTicks = Math.max(0, this.supportPrepareRepathTicks - 1);
            case SUMMON_CONTROL -> this.summonControlPrepareRepathTicks = Math.max(0, this.summonControlPrepareRepathTicks - 1);
        }
    }

    private int getPrepareRepathTicks(PrepareMoveKind kind) {
        return switch (kind) {
            case ATTACK -> this.attackPrepareRepathTicks;
            case SUPPORT -> this.supportPrepareRepathTicks;
            case SUMMON_CONTROL -> this.summonControlPrepareRepathTicks;
        };
    }

    private void setPrepareRepathTicks(PrepareMoveKind kind, int ticks) {
        switch (kind) {
            case ATTACK -> this.attackPrepareRepathTicks = ticks;
            case SUPPORT -> this.supportPrepareRepathTicks = ticks;
            case SUMMON_CONTROL -> this.summonControlPrepareRepathTicks = ticks;
        }
    }

    /**
     * Spells with no known effect never count as already applied.
     */
    private boolean targetAlreadyHasBuffFromSpell(SpellData data, LivingEntity target) {
        MobEffect effect = this.getKnownBuffEffect(data.getSpell());
        if (effect == null) {
            return false;
        }

        MobEffectInstance instance = target.m_21124_(effect);
        return instance != null && instance.m_19557_() > 40;
    }

    /**
     * Bare spell ids get the "irons_spellbooks:" prefix before lookup. Built-in buff spells map to
     * fixed effects. Other ids are looked up in CUSTOM_BUFF_EFFECT_MAPPINGS entries of the form
     * "example:spell=example:effect", compared after trimming and lowercasing.
     */
    @Nullable
    private MobEffect getKnownBuffEffect(AbstractSpell spell) {
        if (spell == null) {
            return null;
        }

        String spellId = spell.getSpellId();
        if (spellId != null && !spellId.contains(":")) {
            spellId = "irons_spellbooks:" + spellId;
        }

        MobEffect builtInEffect = switch (spellId) {
            case "irons_spellbooks:fortify" -> MobEffectRegistry.FORTIFY.get();
            case "irons_spellbooks:haste" -> MobEffectRegistry.HASTENED.get();
            case "irons_spellbooks:charge" -> MobEffectRegistry.CHARGED.get();
            case "irons_spellbooks:frostbite" -> MobEffectRegistry.FROSTBITTEN_STRIKES.get();
            case "irons_spellbooks:spider_aspect" -> MobEffectRegistry.SPIDER_ASPECT.get();
            case "irons_spellbooks:oakskin" -> MobEffectRegistry.OAKSKIN.get();
            case "irons_spellbooks:echoing_strikes" -> MobEffectRegistry.ECHOING_STRIKES.get();
            case "irons_spellbooks:evasion" -> MobEffectRegistry.EVASION.get();
            case "irons_spellbooks:angel_wing" -> MobEffectRegistry.ANGEL_WINGS.get();
            case "irons_spellbooks:invisibility" -> MobEffectRegistry.TRUE_INVISIBILITY.get();
            default -> null;
        };

        if (builtInEffect != null) {
            return builtInEffect;
        }

        String normalizedSpellId = spellId.toLowerCase(Locale.ROOT);
        for (String rawMapping : WizardGameplayConfig.CUSTOM_BUFF_EFFECT_MAPPINGS.get()) {
            // An entry with no '=', or with '=' as its first or last character, is skipped. An '='
            // at index 0 makes separator 0, and a missing one makes -1.
            int separator = rawMapping.indexOf('=');
            if (separator <= 0 || separator >= rawMapping.length() - 1) {
                continue;
            }

            String configuredSpellId = rawMapping.substring(0, separator).trim().toLowerCase(Locale.ROOT);
            if (!configuredSpellId.equals(normalizedSpellId)) {
                continue;
            }

            // An effect id that parses to null moves on to the next mapping. The first matching
            // spell id with a valid effect id wins.
            ResourceLocation effectId = ResourceLocation.m_135820_(rawMapping.substring(separator + 1).trim().toLowerCase(Locale.ROOT));
            if (effectId != null) {
                return ForgeRegistries.MOB_EFFECTS.getValue(effectId);
            }
        }

        return null;
    }

    /**
     * The mob's current m_5448_ target, but only while it passes m_6084_, is not an ally and is
     * within TARGET_DROP_RANGE. Otherwise it returns null.
     */
    @Nullable
    private LivingEntity getValidEnemy() {
        LivingEntity target = this.mob.m_5448_();

        if (target == null || !target.m_6084_() || this.mob.isCompanionAlly(target)) {
            return null;
        }

        if (this.mob.m_20280_(target) > square(WizardGameplayConfig.TARGET_DROP_RANGE.get())) {
            return null;
        }

        return target;
    }

    /**
     * Recast retargeting also requires the enemy to pass m_6779_ and to be in sight.
     */
    @Nullable
    private LivingEntity getVisibleRecastEnemy() {
        LivingEntity target = this.getValidEnemy();
        if (target != null && this.mob.m_6779_(target) && this.mob.m_142582_(target)) {
            return target;
        }

        return null;
    }

    /**
     * Removes duplicate spells by id across all sources and keeps the entry with the highest
     * effective level; on equal levels the first one found stays. The LinkedHashMap keeps the
     * position where an id was first seen, so fireball 3 in the book followed by fireball 5 on a
     * ring keeps the book's position but uses the ring's level 5 data.
     */
    @NotNull
    private List<SpellData> getSpellsFromBook() {
        Map<String, SpellData> spellsById = new LinkedHashMap<>();

        for (ItemStack sourceStack : this.getSpellSourceStacks()) {
            if (sourceStack.m_41619_() || !ISpellContainer.isSpellContainer(sourceStack)) {
                continue;
            }

            ISpellContainer.get(sourceStack)
                    .getActiveSpells()
                    .stream()
                    .map(SpellSlot::spellData)
                    .filter(this::isUsableSpellData)
                    .forEach(data -> {
                        String spellId = data.getSpell().getSpellId();
                        SpellData existing = spellsById.get(spellId);

                        if (existing == null || this.getEffectiveSpellLevel(data) > this.getEffectiveSpellLevel(existing)) {
                            spellsById.put(spellId, data);
                        }
                    });
        }

        return List.copyOf(spellsById.values());
    }

    @NotNull
    private List<ItemStack> getSpellSourceStacks() {
        return this.getSpellSourceEntries().stream().map(SpellSourceEntry::stack).toList();
    }

    /**
     * Rebuilt on every call. Keys are "spellbook", "equipment:" plus the slot's m_20751_ name, and
     * "curio:<identifier>:<index>". The persisted recast stores one of these keys, so changing the
     * format stops saved sequences from being found.
     */
    @NotNull
    private List<SpellSourceEntry> getSpellSourceEntries() {
        List<SpellSourceEntry> sources = new ArrayList<>();
        sources.add(new SpellSourceEntry("spellbook", this.mob.getSpellBook()));

        for (EquipmentSlot slot : SPELL_EQUIPMENT_SLOTS) {
            sources.add(new SpellSourceEntry("equipment:" + slot.m_20751_(), this.mob.m_6844_(slot)));
        }

        this.addCurioSpellSourceEntries(sources);
        return sources;
    }

    private void addCurioSpellSourceEntries(List<SpellSourceEntry> sources) {
        // A mob with no curio inventory adds no curio entries.
        ICuriosItemHandler curios = CuriosApi.getCuriosInventory(this.mob).orElse(null);
        if (curios == null) {
            return;
        }

        for (String identifier : SPELL_CURIO_IDENTIFIERS) {
            Optional<ICurioStacksHandler> stacksHandler = curios.getStacksHandler(identifier);
            if (stacksHandler.isEmpty()) {
                continue;
            }

            IDynamicStackHandler stacks = stacksHandler.get().getStacks();
            for (int slot = 0; slot < stacks.getSlots(); slot++) {
                sources.add(new SpellSourceEntry("curio:" + identifier + ":" + slot, stacks.getStackInSlot(slot)));
            }
        }
    }

    /**
     * Finds the first source, in scan order, that holds the same spell id at the same base level.
     * The effective level plays no part in this match.
     */
    @Nullable
    private SpellSourceEntry findSpellSource(SpellData data) {
        if (!this.isUsableSpellData(data)) {
            return null;
        }

        String spellId = data.getSpell().getSpellId();
        int baseLevel = data.getLevel();

        for (SpellSourceEntry source : this.getSpellSourceEntries()) {
            ItemStack stack = source.stack();
            if (stack.m_41619_() || !ISpellContainer.isSpellContainer(stack)) {
                continue;
            }

            boolean containsSpell = ISpellContainer.get(stack)
                    .getActiveSpells()
                    .stream()
                    .map(SpellSlot::spellData)
                    .anyMatch(candidate -> this.isUsableSpellData(candidate)
                            && candidate.getSpell().getSpellId().equals(spellId)
                            && candidate.getLevel() == baseLevel);

            if (containsSpell) {
                return source;
            }
        }

        return null;
    }

    /**
     * A null or blank key yields no source. Otherwise the first entry with an equal key is
     * returned.
     */
    @Nullable
    private SpellSourceEntry findSpellSourceByKey(String sourceKey) {
        if (sourceKey == null || sourceKey.isBlank()) {
            return null;
        }

        return this.getSpellSourceEntries().stream().filter(source -> source.key().equals(sourceKey)).findFirst().orElse(null);
    }

    /**
     * The current stack must pass ItemStack.m_41656_ against the stored copy and must still hold
     * the spell at its base level.
     */
    private boolean sourceContainsActiveRecastSpell(SpellSourceEntry source) {
        if (source == null || this.activeRecastSpell == null || this.activeRecastSourceStack.m_41619_() || source.stack().m_41619_()) {
            return false;
        }

        // The item must match the copy taken at sequence start; swapping to a different kind of
        // book in the same slot ends the sequence.
        if (!ItemStack.m_41656_(source.stack(), this.activeRecastSourceStack) || !ISpellContainer.isSpellContainer(source.stack())) {
            return false;
        }

        String spellId = this.activeRecastSpell.getSpell().getSpellId();
        int baseLevel = this.activeRecastSpell.getLevel();
        return ISpellContainer.get(source.stack())
                .getActiveSpells()
                .stream()
                .map(SpellSlot::spellData)
                .anyMatch(candidate -> this.isUsableSpellData(candidate)
                        && candidate.getSpell().getSpellId().equals(spellId)
                        && candidate.getLevel() == baseLevel);
    }

    /**
     * Picks at random among all candidates that are off cooldown, have a wanted role and pass
     * shouldSkipSelectingSpellForTarget, using m_188503_ with the candidate count. There is no
     * ranking by level or strength.
     */
    private Optional<SpellData> findSpellByRole(List<SpellData> spells, LivingEntity target, CompanionSpellRole... wantedRoles) {
        List<SpellData> candidates = spells.stream()
                .filter(this::isUsableSpellData)
                .filter(data -> !this.mob.isSpellOnCooldown(data.getSpell()))
                .filter(data -> Arrays.asList(wantedRoles).contains(CompanionSpellRoles.getRole(data.getSpell())))
                .filter(data -> !this.shouldSkipSelectingSpellForTarget(data, target))
                .toList();

        if (candidates.isEmpty()) {
            return Optional.empty();
        }

        return Optional.of(candidates.get(this.mob.m_217043_().m_188503_(candidates.size())));
    }

    /**
     * Among allies that have a ready ALLY_BUFF spell, picks the one with the highest
     * getAllyBuffPriorityCategory. Ties go to the nearest, since the negated squared distance is
     * the largest for the closest ally.
     */
    @Nullable
    private LivingEntity findBestBuffTargetWithReadySpell(List<SpellData> spells, double range) {
        return this.mob.findValidAllyBuffTargets(range)
                .stream()
                .filter(target -> this.hasReadySpellForRole(spells, target, CompanionSpellRole.ALLY_BUFF))
                .max(Comparator.comparingInt(this.mob::getAllyBuffPriorityCategory)
                        .thenComparingDouble(target -> -this.mob.m_20280_(target)))
                .orElse(null);
    }

    private boolean hasReadySpellForRole(List<SpellData> spells, LivingEntity target, CompanionSpellRole... wantedRoles) {
        return this.findSpellByRole(spells, target, wantedRoles).isPresent();
    }

    /**
     * Checks role and cooldown only, without any target checks. The callers use it as a quick gate
     * before the target searches, which cost more.
     */
    private boolean hasAnyReadyRole(List<SpellData> spells, CompanionSpellRole... wantedRoles) {
        return spells.stream()
                .filter(this::isUsableSpellData)
                .filter(data -> !this.mob.isSpellOnCooldown(data.getSpell()))
                .anyMatch(data -> Arrays.asList(wantedRoles).contains(CompanionSpellRoles.getRole(data.getSpell())));
    }

    /**
     * Adds the affinity bonuses from the spellbook and equipment to the value from getLevelFor,
     * with a floor of 1. For example, getLevelFor returning 3 plus a +1 book affinity gives 4.
     * Unusable data gives 0.
     */
    private int getEffectiveSpellLevel(SpellData data) {
        if (!this.isUsableSpellData(data)) {
            return 0;
        }

        AbstractSpell spell = data.getSpell();
        int level = spell.getLevelFor(data.getLevel(), this.mob);
        level += this.getNonCurioAffinityBonusFor(spell);

        return Math.max(1, level);
    }

    /**
     * Sums the spellbook and the six equipment slots only. Curio stacks are not included in this
     * bonus.
     */
    private int getNonCurioAffinityBonusFor(AbstractSpell spell) {
        int bonus = 0;
        bonus += this.getAffinityBonusForStack(this.mob.getSpellBook(), spell);

        for (EquipmentSlot slot : SPELL_EQUIPMENT_SLOTS) {
            bonus += this.getAffinityBonusForStack(this.mob.m_6844_(slot), spell);
        }

        return bonus;
    }

    /**
     * When the runtime AffinityData class has a getBonusFor(AbstractSpell) method, its numeric
     * result is used, with negative values raised to 0. If the lookup or call throws, the fallback
     * gives 1 when the affinity's spell equals this spell.
     */
    private int getAffinityBonusForStack(ItemStack stack, AbstractSpell spell) {
        if (stack.m_41619_() || spell == null || !AffinityData.hasAffinityData(stack)) {
            return 0;
        }

        AffinityData affinityData = AffinityData.getAffinityData(stack);
        try {
            Method getBonusFor = affinityData.getClass().getMethod("getBonusFor", AbstractSpell.class);
            Object value = getBonusFor.invoke(affinityData, spell);
            if (value instanceof Number number) {
                return Math.max(0, number.intValue());
            }
        } catch (ReflectiveOperationException ignored) {
        }

        return affinityData.getSpell().equals(spell) ? 1 : 0;
    }

    /**
     * The configured prepare ticks adjusted by the mob, never below 0.
     */
    private int getEffectivePrepareTicks() {
        return Math.max(0, this.mob.getEffectiveCastPreparationTicks(WizardGameplayConfig.SUPPORT_PREPARE_TICKS.get()));
    }

    /**
     * Draws a raw value with Mth.m_216271_ between min and max, then applies the mob's
     * getEffectiveCooldownTicks, with a floor of 0.
     */
    private int getReducedRandomCooldown(int minTicks, int maxTicks) {
        int rawCooldown = Mth.m_216271_(this.mob.m_217043_(), minTicks, maxTicks);
        return Math.max(0, this.mob.getEffectiveCooldownTicks(rawCooldown));
    }

    /**
     * Null data, SpellData.EMPTY and the registry's none spell are all rejected.
     */
    private boolean isUsableSpellData(SpellData data) {
        if (data == null || data == SpellData.EMPTY) {
            return false;
        }

        AbstractSpell spell = data.getSpell();
        return spell != null && spell != SpellRegistry.none();
    }

    /**
     * The effective level is computed once and reused for the recast sequence, so every recast
     * uses the level of the first cast.
     */
    private boolean castAt(SpellData data, LivingEntity target) {
        int spellLevel = this.getEffectiveSpellLevel(data);
        boolean started = this.mob.castAtEntity(data.getSpell(), spellLevel, target);
        if (started) {
            this.setAttackCooldownAfterCast(data);
            this.beginRecastSequence(data, spellLevel, target, RecastTargetType.ATTACK);
        }

        return started;
    }

    /**
     * Support casts use the fixed 5–15 range instead of the configured attack cooldown range.
     */
    private boolean castSupportAt(SpellData data, LivingEntity target) {
        int spellLevel = this.getEffectiveSpellLevel(data);
        boolean started = this.mob.castSupportAtEntity(data.getSpell(), spellLevel, target);
        if (started) {
            this.setSupportCooldownAfterCast(data);
            this.beginRecastSequence(data, spellLevel, target, RecastTargetType.SUPPORT);
        }

        return started;
    }

    private boolean castSelf(SpellData data) {
        int spellLevel = this.getEffectiveSpellLevel(data);
        boolean started = this.mob.castSelf(data.getSpell(), spellLevel);
        if (started) {
            this.setAttackCooldownAfterCast(data);
            this.beginRecastSequence(data, spellLevel, this.mob, RecastTargetType.SELF);
        }

        return started;
    }

    /**
     * Removing the lock when no cast is running keeps a failed start from leaving the companion
     * turned away.
     */
    private boolean castSelfEscape(SpellData data, LivingEntity enemy) {
        if (!this.isUsableSpellData(data) || enemy == null || !enemy.m_6084_()) {
            return false;
        }
        // The lock turns the escape away from the enemy. A cast that did not start releases it at
        // once; a running one keeps it until the wizard's AI step sees the cast end.
        this.mob.beginSelfEscapeDirectionLock(enemy);
        boolean started = this.castSelf(data);
        if (!this.mob.isCasting()) {
            this.mob.clearSelfEscapeDirectionLock();
        }
        return started;
    }

    /**
     * Cast through castAtEntity like an attack, but the recast type is SUMMON_CONTROL, so later
     * recasts skip the ally and attackability checks.
     */
    private boolean castSummonControlAt(SpellData data, LivingEntity target) {
        int spellLevel = this.getEffectiveSpellLevel(data);
        boolean started = this.mob.castAtEntity(data.getSpell(), spellLevel, target);
        if (started) {
            this.setAttackCooldownAfterCast(data);
            this.beginRecastSequence(data, spellLevel, target, RecastTargetType.SUMMON_CONTROL);
        }

        return started;
    }

    private void setAttackCooldownAfterCast(SpellData data) {
        int minCooldown = Math.max(0, WizardGameplayConfig.ATTACK_MIN_COOLDOWN_TICKS.get());
        // The maximum is raised to at least the minimum. A config of min 20 and max 10 becomes the
        // range 20..20.
        int maxCooldown = Math.max(minCooldown, WizardGameplayConfig.ATTACK_MAX_COOLDOWN_TICKS.get());
        this.cooldown = this.getReducedRandomCooldown(minCooldown, maxCooldown);
    }

    private void setSupportCooldownAfterCast(SpellData data) {
        this.cooldown = this.getReducedRandomCooldown(SUPPORT_MIN_COOLDOWN, SUPPORT_MAX_COOLDOWN);
    }

    /**
     * The spell's recast count is clamped to [0, MAX_RECAST_COUNT], and counts of 1 or less start
     * no sequence. For example, a count of 3 with a maximum of 5 leaves 2 recasts. The spell's
     * source must be found so that it can be checked again on every later tick.
     */
    private void beginRecastSequence(SpellData data, int spellLevel, LivingEntity target, RecastTargetType targetType) {
        if (!this.isUsableSpellData(data) || target == null || targetType == null) {
            return;
        }

        if (!WizardGameplayConfig.ENABLE_RECASTS.get()) {
            return;
        }

        AbstractSpell spell = data.getSpell();
        if (this.isRecastForbiddenSpell(spell)) {
            return;
        }

        int totalCastCount = spell.getRecastCount(spellLevel, this.mob);
        totalCastCount = Math.max(0, totalCastCount);
        totalCastCount = Math.min(totalCastCount, WizardGameplayConfig.MAX_RECAST_COUNT.get());
        if (totalCastCount <= 1) {
            return;
        }

        SpellSourceEntry source = this.findSpellSource(data);
        if (source == null || source.stack().m_41619_()) {
            return;
        }

        this.activeRecastSpell = data;
        this.activeRecastTarget = target;
        this.activeRecastTargetType = targetType;
        this.activeRecastSpellLevel = Math.max(1, spellLevel);
        this.activeRecastSourceKey = source.key();
        this.activeRecastSourceStack = source.stack().m_41777_();
        this.remainingRecasts = totalCastCount - 1;
        this.recastDelayTicks = WizardGameplayConfig.RECAST_DELAY_TICKS.get();
        this.recastWindowTicks = WizardGameplayConfig.RECAST_WINDOW_TICKS.get();
        this.enemyCloseRepathTicks = 0;
        this.mob.setSpellRecastSequenceActive(true);
        this.markRecastProgress();

        // When the config asks for it, the sword charge is switched off while the sequence runs.
        if (WizardGameplayConfig.PAUSE_CHARGE_DURING_RECAST.get()) {
            this.mob.setSwordChargeActive(false);
        }
        this.persistActiveRecastState();
    }

    /**
     * Returns true when it used up the tick by waiting or casting, and false once the sequence has
     * ended so that normal behaviour resumes in the same tick.
     */
    private boolean handleActiveRecastSequence() {
        if (!this.hasActiveRecastSequence()) {
            return false;
        }

        // Progress is marked at the top so that waiting through a long delay does not count as a
        // stall.
        this.markRecastProgress();

        SpellData data = this.activeRecastSpell;
        LivingEntity target = this.activeRecastTarget;
        RecastTargetType targetType = this.activeRecastTargetType;

        if (!this.isUsableSpellData(data)) {
            this.clearActiveRecastSequence();
            return false;
        }

        if (target == null) {
            this.clearActiveRecastSequence();
            return false;
        }

        if (targetType == null) {
            this.clearActiveRecastSequence();
            return false;
        }

        if (this.remainingRecasts <= 0) {
            this.clearActiveRecastSequence();
            return false;
        }

        if (this.isRecastForbiddenSpell(data.getSpell())) {
            this.clearActiveRecastSequence();
            return false;
        }

        // Removing or swapping the source item ends the sequence, even in the middle of a delay.
        SpellSourceEntry currentSource = this.findSpellSourceByKey(this.activeRecastSourceKey);
        if (!this.sourceContainsActiveRecastSpell(currentSource)) {
            this.clearActiveRecastSequence();
            return false;
        }

        // Attack recasts follow the currently visible enemy when the target changes.
        if (targetType == RecastTargetType.ATTACK && WizardGameplayConfig.CONTINUE_RECAST_ON_TARGET_CHANGE.get()) {
            LivingEntity currentEnemy = this.getVisibleRecastEnemy();
            if (currentEnemy != null && currentEnemy != target) {
                target = currentEnemy;
                this.activeRecastTarget = currentEnemy;
                this.enemyCloseRepathTicks = 0;
                this.resetLostLosSearchMovement();
            }
        }

        // A dead ATTACK target is replaced by the visible enemy or by a nearby replacement. With
        // neither, the sequence waits within its window. Dead targets of other types end the
        // sequence.
        if (!target.m_6084_()) {
            if (targetType == RecastTargetType.ATTACK && WizardGameplayConfig.CONTINUE_RECAST_ON_TARGET_CHANGE.get()) {
                LivingEntity replacement = this.getVisibleRecastEnemy();
                if (replacement == null) {
                    replacement = this.mob.findRecastReplacementEnemy(WizardGameplayConfig.RECAST_REPLACEMENT_SEARCH_RANGE.get());
                }

                if (replacement == null) {
                    return this.waitForRecastOpportunity();
                }

                target = replacement;
                this.activeRecastTarget = replacement;
                this.enemyCloseRepathTicks = 0;
                this.resetLostLosSearchMovement();
            } else {
                this.clearActiveRecastSequence();
                return false;
            }
        }

        if (targetType == RecastTargetType.ATTACK && this.mob.isCompanionAlly(target)) {
            this.clearActiveRecastSequence();
            return false;
        }

        if (targetType == RecastTargetType.SUPPORT && !this.mob.isCompanionAlly(target)) {
            this.clearActiveRecastSequence();
            return false;
        }

        // Movement runs before the delay check, so the companion keeps positioning itself while it
        // waits for the next recast.
        if (targetType == RecastTargetType.ATTACK) {
            this.handleRecastAttackMovement(data, target);
            if (this.mob.isStayingMode()) {
                this.mob.faceEntityNow(target);
                this.mob.m_21563_().m_24960_(target, 45.0F, 45.0F);
            }
        } else if (target != this.mob) {
            this.mob.faceEntityNow(target);
            this.mob.m_21563_().m_24960_(target, 45.0F, 45.0F);
        }

        // The delay runs first and then the window. For example, a delay of 10 and a window of 40
        // wait 10 ticks and then give up to 40 attempts.
        if (this.recastDelayTicks > 0) {
            this.recastDelayTicks--;
            return true;
        }

        if (this.recastWindowTicks <= 0) {
            this.clearActiveRecastSequence();
            return false;
        }

        this.recastWindowTicks--;

        // Three reasons are final and end the sequence. Any other reason, such as being out of
        // range or out of sight, waits while the window keeps counting down.
        String blockedReason = this.getRecastBlockedReason(data, target, targetType);
        if ("spell_ai_stop".equals(blockedReason)
                || "attack_target_not_attackable".equals(blockedReason)
                || "self_target_mismatch".equals(blockedReason)) {
            this.clearActiveRecastSequence();
            return false;
        }

        if (blockedReason != null) {
            return true;
        }

        int spellLevel = this.activeRecastSpellLevel;
        boolean started = switch (targetType) {
            case ATTACK, SUMMON_CONTROL -> this.mob.recastAtEntity(data.getSpell(), spellLevel, target);
            case SUPPORT -> this.mob.recastSupportAtEntity(data.getSpell(), spellLevel, target);
            case SELF -> this.mob.recastSelf(data.getSpell(), spellLevel);
        };

        // A refused recast does not use up a charge; it waits FAILED_CAST_RETRY_TICKS while the
        // window keeps counting down.
        if (!started) {
            this.recastDelayTicks = FAILED_CAST_RETRY_TICKS;
            return true;
        }

        this.enemyCloseRecastCasting = targetType == RecastTargetType.ATTACK
                && CompanionSpellRoles.getRole(data.getSpell()) == CompanionSpellRole.ENEMY_CLOSE;

        // With 2 recasts left, one successful recast leaves 1 and restarts the delay and window.
        // The next success ends the sequence.
        this.remainingRecasts--;
        if (this.remainingRecasts <= 0) {
            this.clearActiveRecastSequence();
        } else {
            this.recastDelayTicks = WizardGameplayConfig.RECAST_DELAY_TICKS.get();
            this.recastWindowTicks = WizardGameplayConfig.RECAST_WINDOW_TICKS.get();
        }

        return true;
    }

    /**
     * The same delay-then-window countdown as handleActiveRecastSequence, used while no target can
     * be found. It returns false once the window has run out and the sequence is cleared.
     */
    private boolean waitForRecastOpportunity() {
        if (this.recastDelayTicks > 0) {
            this.recastDelayTicks--;
            return true;
        }

        if (this.recastWindowTicks <= 0) {
            this.clearActiveRecastSequence();
            return false;
        }

        this.recastWindowTicks--;
        return true;
    }

    private boolean canRecastAtCurrentPosition(SpellData data, LivingEntity target, RecastTargetType targetType) {
        return this.getRecastBlockedReason(data, target, targetType) == null;
    }

    /**
     * Returns null when a recast may start now, or a reason string. SELF recasts return before the
     * sight check, because the caster is the target. The checks run in order and the first one
     * that fails is reported.
     */
    @Nullable
    private String getRecastBlockedReason(SpellData data, LivingEntity target, RecastTargetType targetType) {
        if (!this.isUsableSpellData(data)) {
            return "invalid_spell_data";
        }

        if (target == null) {
            return "missing_target";
        }

        if (!target.m_6084_()) {
            return "target_dead";
        }

        if (targetType == null) {
            return "missing_target_type";
        }

        if (targetType == RecastTargetType.SELF) {
            if (target != this.mob) {
                return "self_target_mismatch";
            }

            return data.getSpell().shouldAIStopCasting(this.activeRecastSpellLevel, this.mob, this.mob) ? "spell_ai_stop" : null;
        }

        if (data.getSpell().shouldAIStopCasting(this.activeRecastSpellLevel, this.mob, target)) {
            return "spell_ai_stop";
        }

        if (!this.mob.m_142582_(target)) {
            return "no_line_of_sight";
        }

        double distanceSqr = this.mob.m_20280_(target);

        return switch (targetType) {
            case ATTACK -> {
                if (this.mob.isCompanionAlly(target)) {
                    yield "attack_target_is_ally";
                }

                if (!this.mob.m_6779_(target)) {
                    yield "attack_target_not_attackable";
                }

                if (distanceSqr > square(WizardGameplayConfig.TARGET_DROP_RANGE.get())) {
                    yield "attack_out_of_range";
                }

                CompanionSpellRole role = CompanionSpellRoles.getRole(data.getSpell());

                if (role == CompanionSpellRole.ENEMY_CLOSE && distanceSqr > square(WizardGameplayConfig.ENEMY_CLOSE_CAST_RANGE.get())) {
                    yield "enemy_close_out_of_range";
                }

                if (role == CompanionSpellRole.TARGET_ENEMY) {
                    if (distanceSqr > square(WizardGameplayConfig.TARGET_ENEMY_CAST_DISTANCE.get())) {
                        yield "target_enemy_out_of_range";
                    }

                    if (WizardGameplayConfig.CHECK_ALLY_BLOCKER_FOR_TARGET_ENEMY.get() && this.mob.hasFriendlyBetweenMeAnd(target)) {
                        yield "target_enemy_friendly_blocker";
                    }
                }

                yield null;
            }
            case SUPPORT -> {
                if (!this.mob.isCompanionAlly(target)) {
                    yield "support_target_not_ally";
                }

                CompanionSpellRole supportRole = CompanionSpellRoles.getRole(data.getSpell());

                // A support recast uses the same prepare distance as its first cast and the same
                // living-blocker rule.
                if (distanceSqr > square(this.getPrepareCastDistance(supportRole))) {
                    yield "support_out_of_range";
                }

                yield supportRoleRequiresBlockerCheck(supportRole) && this.mob.hasLivingBlockerBetween(target) ? "support_living_blocker" : null;
            }
            // Summon-control recasts only add a distance check, after the shared checks for spell
            // stop and sight.
            case SUMMON_CONTROL -> distanceSqr <= square(WizardGameplayConfig.SUMMON_CONTROL_CAST_DISTANCE.get()) ? null : "summon_control_out_of_range";
            case SELF -> target == this.mob ? null : "self_target_mismatch";
        };
    }

    /**
     * Writes the sequence under fixed keys, including the source stack through m_41739_. When no
     * valid sequence is active, the saved tag is cleared instead, so a finished sequence is never
     * restored.
     */
    private void persistActiveRecastState() {
        if (!this.hasActiveRecastSequence() || this.activeRecastSpellLevel <= 0 || this.activeRecastSourceKey == null || this.activeRecastSourceStack.m_41619_()) {
            this.mob.clearSavedSpellRecastState();
            return;
        }

        CompoundTag state = new CompoundTag();
        state.m_128359_("SpellId", this.activeRecastSpell.getSpell().getSpellId());
        state.m_128405_("BaseLevel", this.activeRecastSpell.getLevel());
        state.m_128405_("EffectiveLevel", this.activeRecastSpellLevel);
        state.m_128362_("Target", this.activeRecastTarget.m_20148_());
        state.m_128359_("TargetType", this.activeRecastTargetType.name());
        state.m_128405_("Remaining", this.remainingRecasts);
        state.m_128405_("Delay", this.recastDelayTicks);
        state.m_128405_("Window", this.recastWindowTicks);
        state.m_128356_("LastProgressGameTime", this.lastRecastProgressGameTime);
        state.m_128359_("SourceKey", this.activeRecastSourceKey);
        state.m_128365_("SourceStack", this.activeRecastSourceStack.m_41739_(new CompoundTag()));
        this.mob.setSavedSpellRecastState(state);
    }

    /**
     * Rebuilds the sequence from the saved tag. Malformed data clears it. A target that is not
     * loaded yet keeps the saved state for up to 100 mob ticks. The source item must still match
     * the saved copy.
     */
    private boolean tryRestorePersistedRecastSequence() {
        if (this.hasActiveRecastSequence()) {
            return true;
        }

        CompoundTag state = this.mob.getSavedSpellRecastState();
        if (state.m_128456_()) {
            this.mob.setSpellRecastSequenceActive(false);
            return false;
        }

        ResourceLocation spellId = ResourceLocation.m_135820_(state.m_128461_("SpellId"));
        AbstractSpell spell = spellId == null ? SpellRegistry.none() : SpellRegistry.getSpell(spellId);
        RecastTargetType targetType;

        // The saved TargetType is the enum constant's name, so a name that no longer matches any
        // constant drops the saved state.
        try {
            targetType = RecastTargetType.valueOf(state.m_128461_("TargetType"));
        } catch (IllegalArgumentException exception) {
            this.clearActiveRecastSequence();
            return false;
        }

        if (spell == null || spell == SpellRegistry.none() || this.isRecastForbiddenSpell(spell)
                || !state.m_128403_("Target") || !state.m_128441_("SourceStack")
                || state.m_128451_("BaseLevel") <= 0 || state.m_128451_("Remaining") <= 0
                || state.m_128451_("EffectiveLevel") <= 0) {
            this.clearActiveRecastSequence();

            return false;
        }

        LivingEntity target = null;
        UUID targetId = state.m_128342_("Target");

        // A SELF sequence is restored only when the saved UUID is this companion's own.
        if (targetType == RecastTargetType.SELF) {
            if (!targetId.equals(this.mob.m_20148_())) {
                this.clearActiveRecastSequence();

                return false;
            }

            target = this.mob;
        } else if (this.mob.m_9236_() instanceof ServerLevel serverLevel) {
            Entity entity = serverLevel.m_8791_(targetId);
            if (entity instanceof LivingEntity livingEntity) {
                target = livingEntity;
            }
        }

        // Counts once per mob tick, even though m_8036_ and m_8037_ both call this. The sequence
        // flag stays set while waiting so that other systems still see a sequence in progress.
        if (target == null) {
            if (this.lastRecastRestoreTick != this.mob.f_19797_) {
                this.lastRecastRestoreTick = this.mob.f_19797_;
                this.recastRestoreWaitTicks++;
            }

            if (this.recastRestoreWaitTicks > RECAST_RESTORE_WAIT_TICKS) {
                this.clearActiveRecastSequence();
            } else {
                this.mob.setSpellRecastSequenceActive(true);
            }

            return false;
        }

        this.activeRecastSpell = new SpellData(spell, Math.max(1, state.m_128451_("BaseLevel")));
        this.activeRecastTarget = target;
        this.activeRecastTargetType = targetType;
        this.activeRecastSpellLevel = Math.max(1, state.m_128451_("EffectiveLevel"));
        this.activeRecastSourceKey = state.m_128461_("SourceKey");
        this.activeRecastSourceStack = ItemStack.m_41712_(state.m_128469_("SourceStack"));
        // The remaining count is clamped to the current config. A saved 4 with MAX_RECAST_COUNT 3
        // becomes 2.
        this.remainingRecasts = Math.min(
                Math.max(0, state.m_128451_("Remaining")),
                Math.max(0, WizardGameplayConfig.MAX_RECAST_COUNT.get() - 1)
        );
        this.recastDelayTicks = Math.max(0, state.m_128451_("Delay"));
        this.recastWindowTicks = Math.max(0, state.m_128451_("Window"));
        // Without a saved progress time, the current game time is used, so the stall timeout
        // starts over.
        this.lastRecastProgressGameTime = state.m_128441_("LastProgressGameTime")
                ? state.m_128454_("LastProgressGameTime")
                : this.mob.m_9236_().m_46467_();
        this.recastRestoreWaitTicks = 0;
        this.lastRecastRestoreTick = Integer.MIN_VALUE;
        this.enemyCloseRepathTicks = 0;

        SpellSourceEntry source = this.findSpellSourceByKey(this.activeRecastSourceKey);
        if (!this.sourceContainsActiveRecastSpell(source)) {
            this.clearActiveRecastSequence();
            return false;
        }

        this.mob.setSpellRecastSequenceActive(true);
        this.markRecastProgress();

        return true;
    }

    /**
     * Summon spells never recast, whether by role or by known id. Config entries are trimmed and
     * then compared with the spell id exactly, case included.
     */
    private boolean isRecastForbiddenSpell(AbstractSpell spell) {
        if (spell == null) {
            return true;
        }

        CompanionSpellRole role = CompanionSpellRoles.getRole(spell);
        if (role == CompanionSpellRole.SUMMON || CompanionSpellRoles.isKnownSummonSpell(spell)) {
            return true;
        }

        String spellId = spell.getSpellId();
        for (String configuredId : WizardGameplayConfig.NEVER_RECAST_SPELLS.get()) {
            if (configuredId != null && spellId.equals(configuredId.trim())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Compares game time from m_46467_ with the last progress, with a timeout of at least 1. A
     * saved state that is not restored yet can also expire. For example, a timeout of 200 with
     * last progress at 1000 is cleared at 1201.
     */
    private void expireStalledRecastIfNeeded() {
        long now = this.mob.m_9236_().m_46467_();
        long timeout = Math.max(1, WizardGameplayConfig.RECAST_STALL_TIMEOUT_TICKS.get());

        if (!this.hasActiveRecastSequence()) {
            if (this.mob.hasSavedSpellRecastState()) {
                CompoundTag savedState = this.mob.getSavedSpellRecastState();
                if (savedState.m_128441_("LastProgressGameTime") && now - savedState.m_128454_("LastProgressGameTime") > timeout) {
                    this.clearActiveRecastSequence();
                }
            } else if (this.mob.isSpellRecastSequenceActive()) {
                this.mob.setSpellRecastSequenceActive(false);
            }
            return;
        }

        // A sequence with no progress time yet gets the current time, and that time is saved at
        // once.
        if (this.lastRecastProgressGameTime == Long.MIN_VALUE) {
            this.lastRecastProgressGameTime = now;
            this.persistActiveRecastState();
            return;
        }

        if (now - this.lastRecastProgressGameTime > timeout) {
            this.clearActiveRecastSequence();
        }
    }

    private void markRecastProgress() {
        this.lastRecastProgressGameTime = this.mob.m_9236_().m_46467_();
    }

    private boolean hasActiveRecastSequence() {
        return this.activeRecastSpell != null
                && this.activeRecastTarget != null
                && this.activeRecastTargetType != null
                && this.activeRecastSpellLevel > 0
                && this.remainingRecasts > 0;
    }

    /**
     * Ends the sequence and also erases the saved tag and the mob's sequence flag, so nothing is
     * resumed after this.
     */
    private void clearActiveRecastSequence() {
        this.activeRecastSpell = null;
        this.activeRecastTarget = null;
        this.activeRecastTargetType = null;
        this.activeRecastSpellLevel = 0;
        this.activeRecastSourceKey = null;
        this.activeRecastSourceStack = ItemStack.f_41583_;
        this.remainingRecasts = 0;
        this.recastDelayTicks = 0;
        this.recastWindowTicks = 0;
        this.recastRestoreWaitTicks = 0;
        this.lastRecastRestoreTick = Integer.MIN_VALUE;
        this.lastRecastProgressGameTime = Long.MIN_VALUE;
        this.enemyCloseRecastCasting = false;
        this.enemyCloseRepathTicks = 0;
        this.mob.setSpellRecastSequenceActive(false);
        this.mob.clearSavedSpellRecastState();
    }

    /**
     * Pairs a stable source key with the item stack currently in that source.
     */
    private record SpellSourceEntry(String key, ItemStack stack) {
    }

    /**
     * Chooses which recast call is used and which validity checks apply. name() is stored in the
     * saved tag, so renaming a constant stops saved sequences of that type from being restored.
     */
    private enum RecastTargetType {
        ATTACK,
        SUPPORT,
        SELF,
        SUMMON_CONTROL
    }
}
