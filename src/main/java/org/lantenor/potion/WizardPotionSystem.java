/*
 * Chooses and throws splash potions for an allied wizard, and decides how those potions act when
 * they land. canUse runs the same gates as tryUse without side effects, while tryUse walks heal,
 * buff and harm in that order, spawns at most one SafeSplashPotion and sets only that role's
 * cooldown. The allowed effects for each role come from config id lists, parsed into static
 * volatile caches on first use and replaced as whole lists by refreshConfigCaches. Each thrown
 * stack carries its role as a string under one key, and SafeSplashPotion reads it back on impact
 * to decide which nearby entities each effect may reach.
 */
package org.lantenor.potion;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ThrownPotion;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.item.alchemy.PotionUtils;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

import org.lantenor.config.WizardGameplayConfig;
import org.lantenor.entity.AlliedWizardEntity;

/**
 * Coordinates the Wizard's potion-throwing behaviour.
 *
 * <p>The Wizard can manufacture three potion roles:</p>
 * <ul>
 *     <li><b>Heal</b> - healing directed at low-health allies or the Wizard himself.</li>
 *     <li><b>Buff</b> - the longer-duration "support draught" rotation for allies.</li>
 *     <li><b>Harm</b> - harmful splash potions thrown at the current target.</li>
 * </ul>
 *
 * <p>The Wizard only throws potions when no higher-priority action is active, and healing outranks
 * buffing outranks harming. Each role has its own cooldown stored on {@link AlliedWizardEntity}.
 * All supported effects are read from {@link WizardGameplayConfig}.</p>
 */
public final class WizardPotionSystem {
    /**
     * createPotionStack writes the role name under this key and PotionRole.fromStack reads it, so
     * both must use the same string or landed potions lose their role.
     */
    private static final String POTION_ROLE_TAG = "LanteNorPotionRole";
    /**
     * Each cache is replaced with a whole unmodifiable list rather than edited in place, so a
     * reader sees either the old list or the new one. The lists stay empty until the first
     * refresh.
     */
    private static volatile List<MobEffect> allowedHealEffects = List.of();
    private static volatile List<MobEffect> allowedBuffEffects = List.of();
    private static volatile List<MobEffect> allowedHarmEffects = List.of();
    /**
     * Stays false until refreshConfigCaches finishes. It is written after the three lists, so a
     * thread that reads it as true also sees the new lists.
     */
    private static volatile boolean configCachesInitialized;

    /**
     * The role's name() is the stored tag value, so renaming a constant stops stacks tagged with
     * the old name from being read.
     */
    private enum PotionRole {
        HEAL,
        BUFF,
        HARM;

        @Nullable
        private static PotionRole fromStack(ItemStack stack) {
            // If either check on the stack fails, there is no role string to read and the stack
            // counts as untagged.
            if (!stack.m_41782_() || !stack.m_41783_().m_128441_(POTION_ROLE_TAG)) {
                return null;
            }

            try {
                // valueOf needs an exact constant name. Any other stored string throws
                // IllegalArgumentException and gives null, so the impact handler then applies no
                // effects.
                return PotionRole.valueOf(stack.m_41783_().m_128461_(POTION_ROLE_TAG));
            } catch (IllegalArgumentException ignored) {
                return null;
            }
        }
    }

    private WizardPotionSystem() {
    }

    /**
     * Rebuilds cached registry effect lookups from the current config values.
     */
    public static synchronized void refreshConfigCaches() {
        // Rebuilds every list from the current config value. Two threads calling
        // ensureConfigCaches at once may each refresh, which only repeats the same work.
        allowedHealEffects = parseConfiguredEffects(WizardGameplayConfig.ALLOWED_HEAL_EFFECTS.get());
        allowedBuffEffects = parseConfiguredEffects(WizardGameplayConfig.ALLOWED_BUFF_EFFECTS.get());
        allowedHarmEffects = parseConfiguredEffects(WizardGameplayConfig.ALLOWED_HARM_EFFECTS.get());
        configCachesInitialized = true;
    }

    /**
     * Entries for which either lookup yields null are dropped without error. Duplicates are
     * removed while first-seen order is kept, so ids resolving to [a, null, a, b] become [a, b].
     */
    private static List<MobEffect> parseConfiguredEffects(List<? extends String> configuredIds) {
        return configuredIds.stream()
                .map(ResourceLocation::m_135820_)
                .filter(Objects::nonNull)
                .map(ForgeRegistries.MOB_EFFECTS::getValue)
                .filter(Objects::nonNull)
                .distinct()
                .toList();
    }

    /**
     * Called before every cache read, so the lists are filled even if nothing called
     * refreshConfigCaches first.
     */
    private static void ensureConfigCaches() {
        if (!configCachesInitialized) {
            refreshConfigCaches();
        }
    }

    /**
     * Returns {@code true} when at least one enabled role has both a cooldown credit and a legal
     * target. This is a pure read - the Wizard commits to a role only inside {@link #tryUse}.
     */
    public static boolean canUse(AlliedWizardEntity wizard) {
        // Checks the same gates as tryUse in the same order but throws nothing and changes no
        // cooldown. A true result means some role would reach its throw attempt, not that the
        // throw succeeds: the heal throw also checks the block ray, which is not tested here.
        if (!baseCanUse(wizard)) {
            return false;
        }

        // Heal needs its toggle, a non-empty effect list, a cooldown of zero or less, and a target
        // from findHealTarget using the configured range and health ratio.
        if (WizardGameplayConfig.THROW_HEALING_POTIONS.get()
                && hasConfiguredEffects(PotionRole.HEAL)
                && wizard.getPotionHealCooldown() <= 0
                && findHealTarget(wizard, potionRange(), healThreshold()) != null) {
            return true;
        }

        if (WizardGameplayConfig.THROW_BUFF_POTIONS.get()
                && hasConfiguredEffects(PotionRole.BUFF)
                && wizard.getPotionBuffCooldown() <= 0
                && findBuffTarget(wizard, potionRange()) != null) {
            return true;
        }

        // Harm does no target search. It only tests the wizard's current m_5448_ value, and
        // canThrowHarmAt returns false for null.
        return WizardGameplayConfig.THROW_HARMFUL_POTIONS.get()
                && hasConfiguredEffects(PotionRole.HARM)
                && wizard.getPotionHarmCooldown() <= 0
                && canThrowHarmAt(wizard, wizard.m_5448_());
    }

    /**
     * Attempts to throw one potion, committing the Wizard to the first role (heal, then buff, then
     * harm) that passes every gate. Returns {@code true} only when a potion actually spawned.
     */
    public static boolean tryUse(AlliedWizardEntity wizard) {
        // If a role's throw fails, the next role is tried instead of ending the attempt. Only the
        // role whose potion spawned has its cooldown reset.
        if (!baseCanUse(wizard)) {
            return false;
        }

        if (WizardGameplayConfig.THROW_HEALING_POTIONS.get()
                && hasConfiguredEffects(PotionRole.HEAL)
                && wizard.getPotionHealCooldown() <= 0) {
            LivingEntity healTarget = findHealTarget(wizard, potionRange(), healThreshold());
            if (healTarget != null && throwHealSplashAt(wizard, healTarget)) {
                // The cooldown is set only after a successful spawn, so a failed throw leaves the
                // heal role ready for the next call.
                wizard.setPotionHealCooldown(WizardGameplayConfig.THROWN_HEAL_COOLDOWN_TICKS.get());
                return true;
            }
        }

        if (WizardGameplayConfig.THROW_BUFF_POTIONS.get()
                && hasConfiguredEffects(PotionRole.BUFF)
                && wizard.getPotionBuffCooldown() <= 0) {
            LivingEntity buffTarget = findBuffTarget(wizard, potionRange());
            if (buffTarget != null && throwBuffSplashAt(wizard, buffTarget)) {
                wizard.setPotionBuffCooldown(WizardGameplayConfig.THROWN_BUFF_COOLDOWN_TICKS.get());
                return true;
            }
        }

        // The target is read once, so the check and the throw see the same entity.
        LivingEntity harmTarget = wizard.m_5448_();
        if (WizardGameplayConfig.THROW_HARMFUL_POTIONS.get()
                && hasConfiguredEffects(PotionRole.HARM)
                && wizard.getPotionHarmCooldown() <= 0
                && canThrowHarmAt(wizard, harmTarget)
                && throwHarmSplashAt(wizard, harmTarget)) {
            wizard.setPotionHarmCooldown(WizardGameplayConfig.THROWN_HARM_COOLDOWN_TICKS.get());
            return true;
        }

        return false;
    }

    /**
     * Shared gate for canUse and tryUse. It rejects a null wizard, a level whose f_46443_ flag is
     * set, a wizard without the potion upgrade, and any competing action. The recast check applies
     * only when BLOCK_POTIONS_DURING_RECAST is on.
     */
    private static boolean baseCanUse(AlliedWizardEntity wizard) {
        return wizard != null
                && !wizard.m_9236_().f_46443_
                && wizard.m_6084_()
                && wizard.hasPotionUpgrade()
                && !(WizardGameplayConfig.BLOCK_POTIONS_DURING_RECAST.get()
                && wizard.isSpellRecastSequenceActive())
                && !wizard.isHealingPotionSurvivalActionActive()
                && !wizard.isSwordSpellLocked()
                && !wizard.isMeleeActionActive()
                && !wizard.isCasting()
                && !wizard.isDrinkingPotion();
    }

    /**
     * Looks for a target in a fixed order: the owner when PRIORITIZE_OWNER_FOR_POTIONS is on and
     * the owner passes isValidHealTarget, then the wizard itself, then the best nearby ally.
     * Returns null when none qualifies.
     */
    @Nullable
    private static LivingEntity findHealTarget(AlliedWizardEntity wizard, double range, float healthThresholdRatio) {
        Player owner = wizard.getOwnerPlayer();
        if (WizardGameplayConfig.PRIORITIZE_OWNER_FOR_POTIONS.get()
                && isValidHealTarget(wizard, owner, range, healthThresholdRatio)) {
            return owner;
        }

        // The self case needs only the health ratio and a usable heal effect. It skips the ally,
        // distance, sight and blocker tests because a self-cast potion is dropped straight down.
        if (healthRatio(wizard) < healthThresholdRatio && hasAvailableHealEffect(wizard)) {
            return wizard;
        }

        // The box is only a coarse query. The predicate then compares m_20280_ to range squared,
        // as isValidHealTarget does, which removes the corners of the box.
        AABB area = wizard.m_20191_().m_82400_(range);
        List<LivingEntity> candidates = wizard.m_9236_().m_6443_(
                LivingEntity.class,
                area,
                entity -> entity.m_6084_()
                        && entity != wizard
                        && wizard.isCompanionAlly(entity)
                        && wizard.m_20280_(entity) <= range * range
                        && healthRatio(entity) < healthThresholdRatio
                        && hasAvailableHealEffect(entity)
                        && wizard.m_142582_(entity)
                        && !wizard.hasLivingBlockerBetween(entity));

        if (candidates.isEmpty()) {
            return null;
        }

        // Sorts players first (false sorts before true), then by lower health ratio, then by
        // smaller m_20280_. A player at 0.4 beats a non-player at 0.1, and between two non-players
        // at 0.3 the nearer one wins.
        candidates.sort(Comparator
                .<LivingEntity, Boolean>comparing(entity -> !(entity instanceof Player))
                .thenComparingDouble(WizardPotionSystem::healthRatio)
                .thenComparingDouble(wizard::m_20280_));
        return candidates.get(0);
    }

    /**
     * Same conditions as the ally predicate in findHealTarget, plus a null check because the owner
     * may be absent.
     */
    private static boolean isValidHealTarget(AlliedWizardEntity wizard,
                                             @Nullable LivingEntity target,
                                             double range,
                                             float healthThresholdRatio) {
        return target != null
                && target.m_6084_()
                && wizard.isCompanionAlly(target)
                && wizard.m_20280_(target) <= range * range
                && healthRatio(target) < healthThresholdRatio
                && hasAvailableHealEffect(target)
                && wizard.m_142582_(target)
                && !wizard.hasLivingBlockerBetween(target);
    }

    /**
     * Order: the owner first when prioritized and valid, then the nearest ally that lacks a
     * support buff, and the wizard itself only when no ally qualifies. Unlike healing, the wizard
     * comes last here.
     */
    @Nullable
    private static LivingEntity findBuffTarget(AlliedWizardEntity wizard, double range) {
        Player owner = wizard.getOwnerPlayer();
        if (WizardGameplayConfig.PRIORITIZE_OWNER_FOR_POTIONS.get()
                && isValidBuffTarget(wizard, owner, range)) {
            return owner;
        }

        // Candidates come from findValidAllyBuffTargets. Only the self, distance and missing-buff
        // filters are added here, with no sight or blocker test, unlike isValidBuffTarget.
        Optional<LivingEntity> bestAlly = wizard.findValidAllyBuffTargets(range).stream()
                .filter(entity -> entity != wizard)
                .filter(entity -> wizard.m_20280_(entity) <= range * range)
                .filter(WizardPotionSystem::hasMissingSupportBuff)
                .min(Comparator.comparingDouble(wizard::m_20280_));

        if (bestAlly.isPresent()) {
            return bestAlly.get();
        }

        return hasMissingSupportBuff(wizard) ? wizard : null;
    }

    private static boolean isValidBuffTarget(AlliedWizardEntity wizard,
                                             @Nullable LivingEntity target,
                                             double range) {
        return target != null
                && target.m_6084_()
                && wizard.isCompanionAlly(target)
                && wizard.m_20280_(target) <= range * range
                && wizard.m_142582_(target)
                && !wizard.hasLivingBlockerBetween(target)
                && hasMissingSupportBuff(target);
    }

    /**
     * True when any configured buff is absent from the target, or its instance has an m_19557_
     * value of 40 or less. An empty buff list gives false, so no buff target is found.
     */
    private static boolean hasMissingSupportBuff(LivingEntity target) {
        return Arrays.stream(getBuffPool(target))
                .anyMatch(effect -> {
                    MobEffectInstance current = target.m_21124_(effect);
                    return current == null || current.m_19557_() <= 40;
                });
    }

    /**
     * Ignores the target and returns the whole configured buff list as a new array on each call.
     */
    private static MobEffect[] getBuffPool(LivingEntity target) {
        return getConfiguredSupportBuffs();
    }

    /**
     * Requires a living target that passes m_6779_ and m_142582_ and is not a companion ally. Its
     * m_20280_ value must then be strictly above 9.0 and below potionRangeSqr(), with no block on
     * the ray between the two m_146892_ points and no friendly entity in between. With range 10
     * the bound is 100.0, so values of 9.0 and 100.0 both fail and 25.0 passes.
     */
    private static boolean canThrowHarmAt(AlliedWizardEntity wizard, @Nullable LivingEntity target) {
        if (target == null
                || !target.m_6084_()
                || !wizard.m_6779_(target)
                || wizard.isCompanionAlly(target)
                || !wizard.m_142582_(target)) {
            return false;
        }

        double distanceSqr = wizard.m_20280_(target);
        return distanceSqr > 9.0
                && distanceSqr < potionRangeSqr()
                && !hasBlockBetween(wizard, wizard.m_146892_(), target.m_146892_())
                && !wizard.hasFriendlyBetweenMeAnd(target);
    }

    /**
     * Callers square this value before comparing it with m_20280_ values.
     */
    private static double potionRange() {
        return WizardGameplayConfig.THROWN_POTION_RANGE.get();
    }

    private static double potionRangeSqr() {
        double range = potionRange();
        return range * range;
    }

    /**
     * An entity counts as needing healing when its health ratio is below this value. For example,
     * 0.5 selects entities whose m_21223_ is under half of their m_21233_.
     */
    private static float healThreshold() {
        return WizardGameplayConfig.THROWN_HEAL_HEALTH_RATIO.get().floatValue();
    }

    /**
     * First, cheap gate for each role: an empty list, whether nothing was configured or every id
     * failed to resolve, disables the role whatever its toggle says.
     */
    private static boolean hasConfiguredEffects(PotionRole role) {
        ensureConfigCaches();
        return !configuredEffects(role).isEmpty();
    }

    private static List<MobEffect> configuredEffects(PotionRole role) {
        return switch (role) {
            case HEAL -> allowedHealEffects;
            case BUFF -> allowedBuffEffects;
            case HARM -> allowedHarmEffects;
        };
    }

    private static MobEffect[] getConfiguredSupportBuffs() {
        ensureConfigCaches();
        // Copies the current list into a new array, so callers cannot change the cache.
        return allowedBuffEffects.toArray(MobEffect[]::new);
    }

    private static boolean hasAvailableHealEffect(LivingEntity target) {
        return !getAvailableEffects(PotionRole.HEAL, target).isEmpty();
    }

    /**
     * Maps each configured effect to the one resolved for this target, then removes duplicates
     * that the mapping creates. It keeps effects that are m_8093_, absent from the target, or
     * present with an m_19557_ value of 40 or less. With both f_19601_ and f_19602_ configured for
     * HEAL, both map to one effect and collapse into a single entry.
     */
    private static List<MobEffect> getAvailableEffects(PotionRole role, LivingEntity target) {
        ensureConfigCaches();

        return configuredEffects(role).stream()
                .map(effect -> resolveInstantEffectForTarget(effect, role, target))
                .distinct()
                .filter(effect -> effect.m_8093_()
                        || target.m_21124_(effect) == null
                        || target.m_21124_(effect).m_19557_() <= 40)
                .toList();
    }

    /**
     * Swaps the paired f_19601_ and f_19602_ effects based on the target's m_21222_ flag. For
     * HEAL, true picks f_19602_ and false picks f_19601_; HARM uses the opposite pick. Every other
     * effect, and every BUFF effect, passes through unchanged.
     */
    private static MobEffect resolveInstantEffectForTarget(MobEffect configuredEffect,
                                                           PotionRole role,
                                                           LivingEntity target) {
        if (role == PotionRole.HEAL
                && (configuredEffect == MobEffects.f_19601_ || configuredEffect == MobEffects.f_19602_)) {
            return target.m_21222_() ? MobEffects.f_19602_ : MobEffects.f_19601_;
        }

        if (role == PotionRole.HARM
                && (configuredEffect == MobEffects.f_19601_ || configuredEffect == MobEffects.f_19602_)) {
            return target.m_21222_() ? MobEffects.f_19601_ : MobEffects.f_19602_;
        }

        return configuredEffect;
    }

    /**
     * Resolves the effect again here, so the stack fits the target even when a caller passes the
     * configured effect. The paired effects use stock potion types. Any other effect uses f_43601_
     * plus one custom instance from createEffectInstance.
     */
    private static ItemStack createPotionStack(PotionRole role, MobEffect effect, LivingEntity target) {
        MobEffect resolvedEffect = resolveInstantEffectForTarget(effect, role, target);

        ItemStack stack = new ItemStack(Items.f_42736_);
        if (resolvedEffect == MobEffects.f_19601_) {
            PotionUtils.m_43549_(stack, Potions.f_43581_);
        } else if (resolvedEffect == MobEffects.f_19602_) {
            PotionUtils.m_43549_(stack, Potions.f_43583_);
        } else {
            PotionUtils.m_43549_(stack, Potions.f_43601_);
            PotionUtils.m_43552_(stack, List.of(createEffectInstance(resolvedEffect, role)));
        }

        // Every branch adds the role tag. SafeSplashPotion applies no effects from a stack without
        // it.
        stack.m_41784_().m_128359_(POTION_ROLE_TAG, role.name());
        return stack;
    }

    /**
     * m_8093_ effects get a fixed instance with values 1 and 1. Other effects get duration 400 for
     * HEAL and BUFF. For HARM the duration is 120 when the effect is f_19620_ and 200 otherwise,
     * always with amplifier 0.
     */
    private static MobEffectInstance createEffectInstance(MobEffect effect, PotionRole role) {
        if (effect.m_8093_()) {
            return new MobEffectInstance(effect, 1, 1);
        }

        int duration = switch (role) {
            case HEAL -> 400;
            case BUFF -> 400;
            case HARM -> effect == MobEffects.f_19620_ ? 120 : 200;
        };

        return new MobEffectInstance(effect, duration, 0);
    }

    /**
     * Returns m_21223_ divided by m_21233_. A divisor of zero or less returns 1.0 instead of
     * dividing, so such an entity never passes a threshold of 1.0 or below.
     */
    private static float healthRatio(LivingEntity entity) {
        return entity.m_21233_() <= 0.0F ? 1.0F : entity.m_21223_() / entity.m_21233_();
    }

    /**
     * A self-cast skips the blocker and block-ray checks because the potion is dropped on the
     * wizard. Other targets are checked again here because only the living-blocker test ran during
     * target selection.
     */
    private static boolean throwHealSplashAt(AlliedWizardEntity wizard, LivingEntity target) {
        Level level = wizard.m_9236_();
        boolean selfCast = target == wizard;
        if (!selfCast && (wizard.hasLivingBlockerBetween(target)
                || hasBlockBetween(wizard, wizard.m_146892_(), target.m_146892_()))) {
            return false;
        }

        List<MobEffect> effects = getAvailableEffects(PotionRole.HEAL, target);
        if (effects.isEmpty()) {
            return false;
        }

        // Uses effects.size() as the bound. The empty check above keeps it above zero.
        MobEffect effect = effects.get(wizard.m_217043_().m_188503_(effects.size()));
        ItemStack stack = createPotionStack(PotionRole.HEAL, effect, target);

        SafeSplashPotion potion = new SafeSplashPotion(level, wizard);
        potion.m_37446_(stack);

        // For a self-cast, the potion is placed 0.1 below the wizard's m_20188_ height and given a
        // downward motion of 0.6, so it falls onto the wizard instead of being aimed.
        if (selfCast) {
            potion.m_6034_(wizard.m_20185_(), wizard.m_20188_() - 0.1, wizard.m_20189_());
            potion.m_20334_(0.0, -0.6, 0.0);
        } else {
            wizard.faceEntityNow(target);
            shootAt(potion, wizard, target);
        }

        // The arm swing, and the caller's cooldown, happen only after a successful spawn. A false
        // result lets tryUse move on to the next role.
        boolean spawned = level.m_7967_(potion);
        if (spawned) {
            wizard.m_21011_(InteractionHand.MAIN_HAND, true);
        }
        return spawned;
    }

    /**
     * Buff throws check alliance, m_142582_ and living blockers again, but not the block ray that
     * the heal and harm throws use.
     */
    private static boolean throwBuffSplashAt(AlliedWizardEntity wizard, LivingEntity target) {
        boolean selfCast = target == wizard;
        if (!selfCast && (!wizard.isCompanionAlly(target)
                || !wizard.m_142582_(target)
                || wizard.hasLivingBlockerBetween(target))) {
            return false;
        }

        // Uses the same filter as hasMissingSupportBuff, but keeps the matches as a list so one
        // missing buff can be chosen. A buff the target already has with more than 40 left is
        // never thrown.
        List<MobEffect> effects = Arrays.stream(getBuffPool(target))
                .filter(effect -> {
                    MobEffectInstance current = target.m_21124_(effect);
                    return current == null || current.m_19557_() <= 40;
                })
                .toList();
        if (effects.isEmpty()) {
            return false;
        }

        MobEffect effect = effects.get(wizard.m_217043_().m_188503_(effects.size()));
        ItemStack stack = createPotionStack(PotionRole.BUFF, effect, target);
        // Sets a display name from a translation key. It does not change the effects applied.
        stack.m_41714_(Component.m_237115_("item.lantenor.support_draught"));

        SafeSplashPotion potion = new SafeSplashPotion(wizard.m_9236_(), wizard);
        potion.m_37446_(stack);
        if (selfCast) {
            potion.m_6034_(wizard.m_20185_(), wizard.m_20188_() - 0.1, wizard.m_20189_());
            potion.m_20334_(0.0, -0.6, 0.0);
        } else {
            wizard.faceEntityNow(target);
            shootAt(potion, wizard, target);
        }

        boolean spawned = wizard.m_9236_().m_7967_(potion);
        if (spawned) {
            wizard.m_21011_(InteractionHand.MAIN_HAND, true);
        }
        return spawned;
    }

    /**
     * Repeats canThrowHarmAt, so a target that fails it returns false before any stack or entity
     * is built.
     */
    private static boolean throwHarmSplashAt(AlliedWizardEntity wizard, LivingEntity target) {
        if (!canThrowHarmAt(wizard, target)) {
            return false;
        }

        List<MobEffect> effects = getAvailableEffects(PotionRole.HARM, target);
        if (effects.isEmpty()) {
            return false;
        }

        MobEffect effect = effects.get(wizard.m_217043_().m_188503_(effects.size()));
        ItemStack stack = createPotionStack(PotionRole.HARM, effect, target);
        // The wizard turns toward the target before the potion is created and aimed.
        wizard.faceEntityNow(target);

        SafeSplashPotion potion = new SafeSplashPotion(wizard.m_9236_(), wizard);
        potion.m_37446_(stack);
        shootAt(potion, wizard, target);

        boolean spawned = wizard.m_9236_().m_7967_(potion);
        if (spawned) {
            wizard.m_21011_(InteractionHand.MAIN_HAND, true);
        }
        return spawned;
    }

    /**
     * Horizontal offsets are taken between the wizard's and the target's m_20185_ and m_20189_
     * values. The vertical offset is the target's m_20188_ minus the potion's m_20186_. Adding 20%
     * of the horizontal distance upward arcs the throw, so dx 6 and dz 8 give a horizontal
     * distance of 10 and add 2.0 to dy. Speed and inaccuracy come from config.
     */
    private static void shootAt(ThrownPotion potion, AlliedWizardEntity wizard, LivingEntity target) {
        double dx = target.m_20185_() - wizard.m_20185_();
        double dy = target.m_20188_() - potion.m_20186_();
        double dz = target.m_20189_() - wizard.m_20189_();
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        double arc = horizontal * 0.20D;

        potion.m_6686_(
                dx,
                dy + arc,
                dz,
                WizardGameplayConfig.POTION_THROW_SPEED.get().floatValue(),
                WizardGameplayConfig.POTION_THROW_INACCURACY.get().floatValue());
    }

    /**
     * Traces collider shapes between the two points and ignores fluids. Returns true only when the
     * result type is BLOCK.
     */
    private static boolean hasBlockBetween(AlliedWizardEntity wizard, Vec3 from, Vec3 to) {
        return wizard.m_9236_().m_45547_(new ClipContext(
                from,
                to,
                ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE,
                wizard)).m_6662_() == HitResult.Type.BLOCK;
    }

    /**
     * {@link ThrownPotion} variant that applies role-tagged effects only to fitting targets: heals and
     * buffs to allies, harmful effects to hostiles. Water splashes spare the shooter's allies.
     */
    public static class SafeSplashPotion extends ThrownPotion {
        /**
         * Both constructors only forward to ThrownPotion.
         */
        public SafeSplashPotion(Level level, LivingEntity shooter) {
            super(level, shooter);
        }

        public SafeSplashPotion(Level level, double x, double y, double z) {
            super(level, x, y, z);
        }

        /**
         * Replaces the standard impact handling. When the level's f_46443_ flag is set it returns
         * at once. Otherwise it applies the water or role-filtered logic, then fires a level event
         * and calls m_146870_ in every case.
         */
        @Override
        protected void m_6532_(HitResult result) {
            if (this.m_9236_().f_46443_) {
                return;
            }

            ItemStack stack = this.m_7846_();
            Potion potion = PotionUtils.m_43579_(stack);
            List<MobEffectInstance> effects = PotionUtils.m_43547_(stack);
            PotionRole role = PotionRole.fromStack(stack);

            // Only a water potion with no effects takes the water path. A stack with effects but
            // no readable role applies nothing, though the event and m_146870_ still run.
            if (potion == Potions.f_43599_ && effects.isEmpty()) {
                this.applyWaterLogic();
            } else if (!effects.isEmpty() && role != null) {
                // The entity hit directly, if any, later gets the full multiplier whatever its
                // distance.
                Entity directHitEntity = result instanceof EntityHitResult entityHitResult ? entityHitResult.m_82443_() : null;
                this.applySmartSplash(effects, directHitEntity, role);
            }

            // The event id depends on potion.m_43491_(), and the stack's m_43575_ value is passed
            // with it.
            int eventType = potion.m_43491_() ? 2007 : 2002;
            this.m_9236_().m_46796_(eventType, this.m_20183_(), PotionUtils.m_43575_(stack));
            this.m_146870_();
        }

        /**
         * Deals 1.0 of damage to entities matching m_6126_ that are not companion allies of the
         * shooter. If the shooter is not an AlliedWizardEntity, every such entity in range is hit.
         */
        private void applyWaterLogic() {
            AABB area = this.m_20191_().m_82377_(4.0D, 2.0D, 4.0D);
            List<LivingEntity> entities = this.m_9236_().m_6443_(LivingEntity.class, area, LivingEntity::m_6126_);
            Entity shooter = this.m_19749_();
            AlliedWizardEntity shooterWizard = shooter instanceof AlliedWizardEntity wizard ? wizard : null;

            for (LivingEntity entity : entities) {
                // An m_20280_ value of 16.0 or more is skipped, which trims the box to a distance
                // below 4, matching its 4.0 horizontal spread.
                if (this.m_20280_(entity) >= 16.0D) {
                    continue;
                }

                if (shooterWizard == null || !shooterWizard.isCompanionAlly(entity)) {
                    entity.m_6469_(entity.m_269291_().m_269104_(this, this.m_19749_()), 1.0F);
                }
            }
        }

        private void applySmartSplash(List<MobEffectInstance> effects,
                                      @Nullable Entity directHitEntity,
                                      PotionRole role) {
            // Unlike the water path, entities are gathered with no predicate, and m_5801_ filters
            // them in the loop.
            AABB area = this.m_20191_().m_82377_(4.0D, 2.0D, 4.0D);
            List<LivingEntity> targets = this.m_9236_().m_45976_(LivingEntity.class, area);
            Entity shooter = this.m_19749_();
            AlliedWizardEntity shooterWizard = shooter instanceof AlliedWizardEntity wizard ? wizard : null;

            for (LivingEntity target : targets) {
                if (!target.m_5801_()) {
                    continue;
                }

                double distanceSqr = this.m_20280_(target);
                if (distanceSqr >= 16.0D) {
                    continue;
                }

                // Falls linearly from 1.0 at the centre to 0 at distance 4. An m_20280_ value of
                // 4.0, a distance of 2, gives 0.5.
                double multiplier = 1.0D - Math.sqrt(distanceSqr) / 4.0D;
                if (target == directHitEntity) {
                    multiplier = 1.0D;
                }

                // friendly covers the wizard itself and its companion allies, and hostile needs
                // m_6779_ on a non-friendly target. With no wizard shooter both are false, so
                // isAllowedForTarget rejects every effect.
                boolean friendly = shooterWizard != null && (target == shooterWizard || shooterWizard.isCompanionAlly(target));
                boolean hostile = shooterWizard != null && !friendly && shooterWizard.m_6779_(target);

                for (MobEffectInstance effectInstance : effects) {
                    MobEffect effect = effectInstance.m_19544_();
                    if (!isAllowedForTarget(effect, target, role, friendly, hostile)) {
                        continue;
                    }

                    // m_8093_ effects apply at once through m_19461_, scaled by the multiplier,
                    // instead of as a timed instance.
                    if (effect.m_8093_()) {
                        effect.m_19461_(this, this.m_19749_(), target, effectInstance.m_19564_(), multiplier);
                        continue;
                    }

                    // Scales the duration by the multiplier and rounds to the nearest whole
                    // number, dropping results of 20 or less. A duration of 200 at 0.5 gives 100
                    // and applies; at 0.1 it gives 20 and is skipped.
                    int adjustedDuration = (int) (multiplier * effectInstance.m_19557_() + 0.5D);
                    if (adjustedDuration > 20) {
                        target.m_7292_(new MobEffectInstance(
                                effect,
                                adjustedDuration,
                                effectInstance.m_19564_(),
                                effectInstance.m_19571_(),
                                effectInstance.m_19572_()));
                    }
                }
            }
        }

        /**
         * BUFF reaches only friendly entities. HEAL reaches friendly ones, with f_19601_ allowed
         * only when m_21222_ is false and f_19602_ only when it is true, matching the pick in
         * resolveInstantEffectForTarget. HARM reaches hostile ones with the opposite pairing. Any
         * other effect passes whenever the side matches.
         */
        private static boolean isAllowedForTarget(MobEffect effect,
                                                  LivingEntity target,
                                                  PotionRole role,
                                                  boolean friendly,
                                                  boolean hostile) {
            if (role == PotionRole.BUFF) {
                return friendly;
            }

            if (role == PotionRole.HEAL) {
                if (!friendly) {
                    return false;
                }

                if (effect == MobEffects.f_19601_) {
                    return !target.m_21222_();
                }

                if (effect == MobEffects.f_19602_) {
                    return target.m_21222_();
                }

                return true;
            }

            // Only HARM reaches this point, since BUFF and HEAL have already returned.
            if (!hostile) {
                return false;
            }

            if (effect == MobEffects.f_19601_) {
                return target.m_21222_();
            }

            if (effect == MobEffects.f_19602_) {
                return !target.m_21222_();
            }

            return true;
        }
    }
}
