/*
 * A player-owned companion spellcaster whose 19-slot inventory (nine storage slots, spellbook, two
 * hands, four armor pieces, three upgrades) and optional 54-slot bag drive its equipment,
 * spellbook attribute bonuses and item pickup. Each m_8024_ step runs in a fixed order: summon
 * tracking, config-driven level scaling, spell and potion cooldowns, ally visibility counting,
 * target memory and retargeting, mode movement and the support guard. The goals registered in
 * m_8099_ read and set the flags and cooldowns kept here. The ally rules in isCompanionAlly feed
 * targeting, damage filtering and support selection alike. A static registry and a thread-local
 * context let static hooks undo beneficial effects that a support cast lands on non-allies. Owner,
 * modes, level and armor visibility are synced data, and nearly all AI state round-trips through
 * m_7380_ and m_7378_.
 */
package org.lantenor.entity;

import static org.lantenor.config.WizardGameplayConfig.*;

import com.google.common.collect.Multimap;

import io.redspace.ironsspellbooks.api.registry.AttributeRegistry;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.CastType;
import io.redspace.ironsspellbooks.api.spells.ISpellContainer;
import io.redspace.ironsspellbooks.api.util.Utils;
import io.redspace.ironsspellbooks.capabilities.magic.SummonManager;
import io.redspace.ironsspellbooks.capabilities.magic.TargetEntityCastData;
import io.redspace.ironsspellbooks.entity.mobs.IAnimatedAttacker;
import io.redspace.ironsspellbooks.entity.mobs.IMagicSummon;
import io.redspace.ironsspellbooks.entity.mobs.abstract_spell_casting_mob.AbstractSpellCastingMob;
import io.redspace.ironsspellbooks.network.ClientboundSyncAnimation;
import io.redspace.ironsspellbooks.setup.Messages;
import io.redspace.ironsspellbooks.spells.ender.TeleportSpell;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.OpenDoorGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.animal.horse.AbstractHorse;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.Team;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.ItemStackHandler;
import net.minecraftforge.items.wrapper.RangedWrapper;
import net.minecraftforge.network.NetworkHooks;
import net.minecraftforge.registries.ForgeRegistries;

import org.lantenor.Lantenor;
import org.lantenor.config.WizardGameplayConfig;
import org.lantenor.config.WizardSummonConfig;
import org.lantenor.data.WizardOwnershipData;
import org.lantenor.goal.BookSpellAttackGoal;
import org.lantenor.goal.FollowOwnerGoal;
import org.lantenor.goal.FollowOwnerIdleWanderGoal;
import org.lantenor.goal.GuardModeGoal;
import org.lantenor.goal.NoSpellbookCombatMovementGoal;
import org.lantenor.goal.WanderModeGoal;
import org.lantenor.goal.WizardMeleeAttackGoal;
import org.lantenor.goal.WizardPotionDrinkRetreatGoal;
import org.lantenor.goal.WizardPotionThrowGoal;
import org.lantenor.goal.WizardSeekDroppedItemGoal;
import org.lantenor.menu.WizardBagMenu;
import org.lantenor.menu.WizardInventoryMenu;
import org.lantenor.registry.ModItems;
import org.lantenor.spell.CompanionSpellRole;
import org.lantenor.spell.CompanionSpellRoles;

import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotContext;

public class AlliedWizardEntity extends AbstractSpellCastingMob implements IAnimatedAttacker {
	// Squares a distance for comparison with squared distances.
	private static double square(double value) {
		return value * value;
	}

	// SynchedEntityData stores state the client needs: owner identity, command mode, and inventory-derived visuals.
	private static final EntityDataAccessor<Optional<UUID>> OWNER_UUID = SynchedEntityData.m_135353_(AlliedWizardEntity.class, EntityDataSerializers.f_135041_);
	/**
	 * The three mode accessors hold enum ids, which the getters turn back into enum values through
	 * byId.
	 */
	private static final EntityDataAccessor<Integer> COMPANION_MODE = SynchedEntityData.m_135353_(AlliedWizardEntity.class, EntityDataSerializers.f_135028_);
	private static final EntityDataAccessor<Integer> AGGRESSION_MODE = SynchedEntityData.m_135353_(AlliedWizardEntity.class, EntityDataSerializers.f_135028_);
	private static final EntityDataAccessor<Integer> ITEM_PICKUP_MODE = SynchedEntityData.m_135353_(AlliedWizardEntity.class, EntityDataSerializers.f_135028_);
	private static final EntityDataAccessor<Integer> WIZARD_LEVEL = SynchedEntityData.m_135353_(AlliedWizardEntity.class, EntityDataSerializers.f_135028_);
	/**
	 * One bit per armor piece: head 1, chest 2, legs 4, feet 8. A set bit means that piece is
	 * drawn.
	 */
	private static final EntityDataAccessor<Integer> ARMOR_VISIBILITY_MASK = SynchedEntityData.m_135353_(AlliedWizardEntity.class, EntityDataSerializers.f_135028_);
	/**
	 * This is the lowest level, and the value used when a save holds no level. Both setWizardLevel
	 * and m_7378_ clamp levels to between this and the configured maximum.
	 */
	private static final int DEFAULT_WIZARD_LEVEL = 1;

	/**
	 * All four armor bits set, so every piece is visible. It is also ANDed into every stored mask,
	 * so stray higher bits from a save or a caller are discarded.
	 */
	private static final int ALL_ARMOR_VISIBLE_MASK = 0b1111;
	// Set by the renderer while drawing armor so hidden armor slots report empty stacks.
	private static final ThreadLocal<Boolean> ARMOR_VISIBILITY_RENDER_PASS = ThreadLocal.withInitial(() -> false);

	// Caps on tracked and saved entries.
	private static final int MAX_OWNER_MARKS = 64;
	private static final int MAX_SAVED_SPELL_COOLDOWNS = 256;
	private static final int MAX_SAVED_SEEN_ENEMIES = 256;
	/**
	 * These caps bound the live summon-tracking map and the saved copy of it.
	 * captureNewSummonsForPendingCast, m_7380_ and m_7378_ all stop adding at these limits.
	 */
	private static final int MAX_TRACKED_SUMMON_SPELLS = 128;
	private static final int MAX_TRACKED_SUMMONS_PER_SPELL = 256;
	// Ticks between ambient hostile scans.
	private static final int AGGRESSION_SCAN_INTERVAL_TICKS = 10;

	// Melee animations are picked at random by name.
	private static final String ANIM_UPWARD = "simple_sword_upward_swipe";
	private static final String ANIM_LUNGE = "simple_sword_lunge_stab";
	private static final String ANIM_STAB_ALT = "simple_sword_stab_alternate";
	private static final String ANIM_CROSS = "simple_sword_horizontal_cross_swipe";

	// Potion cooldown keeps the wizard from looping a failed retreat plan every scheduler tick.
	private static final int POTION_RETREAT_RETRY_DELAY_TICKS = 40;

	/**
	 * Game ticks the support guard stays usable after the support cast ends. Each tick spent
	 * casting pushes the expiry this far ahead again.
	 */
	private static final int SUPPORT_GUARD_GRACE_TICKS = 200;
	/**
	 * Persistent-data key under which tagCurrentSupportSpellSource stores the casting wizard's
	 * UUID on entities tagged during a support step. isTaggedSupportSource compares against it.
	 */
	private static final String SUPPORT_SOURCE_OWNER_TAG = "lantenor:SupportCaster";

	// Fixed slot UUID passed to Curios when reading the spellbook's attribute modifiers.
	private static final UUID SPELLBOOK_ATTRIBUTE_MODIFIER_UUID = UUID.nameUUIDFromBytes("lantenor:companion_spellbook_attribute_slot".getBytes(StandardCharsets.UTF_8));
	/**
	 * Tracks the modifier UUIDs currently applied from the spellbook, per attribute, so
	 * clearSpellbookAttributeModifiers removes exactly those and nothing the wizard got elsewhere.
	 */
	private final Map<Attribute, Set<UUID>> appliedSpellbookAttributeModifierIds = new HashMap<>();
	@Nullable
	private Item lastSpellbookAttributeItem;
	/**
	 * These fields fingerprint the book last processed. Starting hash and count at MIN_VALUE
	 * differs from the 0 and 0 an empty slot gives, so the first refresh always runs, even with no
	 * book.
	 */
	private int lastSpellbookAttributeTagHash = Integer.MIN_VALUE;
	private int lastSpellbookAttributeCount = Integer.MIN_VALUE;
	/**
	 * Static, so the Curios failure warning is logged at most once for all wizards while the class
	 * is loaded, not once per wizard or per refresh.
	 */
	private static boolean loggedSpellbookCuriosModifierFailure;

	// Dimension/chunk cache lets the ownership registry update on chunk or dimension changes between periodic syncs.
	@Nullable
	private ResourceLocation lastOwnershipSyncDimension;
	/**
	 * MIN_VALUE means no chunk has been reported yet, so the first server tick always counts as a
	 * chunk change and reports the location.
	 */
	private long lastOwnershipSyncChunk = Long.MIN_VALUE;

	/**
	 * A squared distance: 4.0 is 2 blocks, beyond which a staying wizard walks back to the center
	 * of its stay block.
	 */
	private static final double MODE_RETURN_DISTANCE_SQR = 4.0D;

	/**
	 * Layout of wizardInventory: 0-8 storage, 9 spellbook, 10-11 main and off hand, 12-15 head,
	 * chest, legs and feet, 16-18 potion, combat and bag upgrades, 19 slots in total. The bag is a
	 * separate handler.
	 */
	public static final int STORAGE_START_SLOT = 0;
	public static final int STORAGE_SLOT_COUNT = 9;
	public static final int SPELLBOOK_SLOT = 9;
	public static final int MAIN_HAND_SLOT = 10;
	public static final int OFF_HAND_SLOT = 11;
	public static final int HEAD_SLOT = 12;
	public static final int CHEST_SLOT = 13;
	public static final int LEGS_SLOT = 14;
	public static final int FEET_SLOT = 15;
	public static final int POTION_UPGRADE_SLOT = 16;
	public static final int COMBAT_UPGRADE_SLOT = 17;
	public static final int BAG_UPGRADE_SLOT = 18;
	public static final int WIZARD_INVENTORY_SIZE = 19;
	public static final int BAG_SLOT_COUNT = 54;

	/**
	 * Every content change mirrors hand and armor slots onto the mob's equipment. A spellbook
	 * change on the server also rebuilds the book's attribute bonuses at once, instead of waiting
	 * for the once-a-second check.
	 */
	private final ItemStackHandler wizardInventory = new ItemStackHandler(WIZARD_INVENTORY_SIZE) {
		@Override
		protected void onContentsChanged(int slot) {
			syncInventorySlot(slot);
			if (slot == SPELLBOOK_SLOT && !AlliedWizardEntity.this.m_9236_().f_46443_) {
				refreshSpellbookAttributeModifiers();
			}
		}

		@Override
		public void deserializeNBT(CompoundTag nbt) {
			// Size is forced to 19 on the working tag before the inherited read. A saved tag
			// carrying any other slot count still loads into the current 19-slot layout instead of
			// resizing the handler.
			CompoundTag migrated = nbt.m_6426_();
			migrated.m_128405_("Size", WIZARD_INVENTORY_SIZE);
			super.deserializeNBT(migrated);
		}

		@Override
		public boolean isItemValid(int slot, ItemStack stack) {
			// An empty stack is accepted in every slot, so clearing or extracting never fails
			// validation.
			if (stack.m_41619_()) {
				return true;
			}

			// Each typed slot accepts only its matching item. An upgrade slot also needs its
			// config switch on and, when empty, room under MAXIMUM_INSTALLED_UPGRADES.
			return switch (slot) {
				case SPELLBOOK_SLOT -> isValidCompanionSpellbook(stack);
				case HEAD_SLOT -> Mob.m_147233_(stack) == EquipmentSlot.HEAD;
				case CHEST_SLOT -> Mob.m_147233_(stack) == EquipmentSlot.CHEST;
				case LEGS_SLOT -> Mob.m_147233_(stack) == EquipmentSlot.LEGS;
				case FEET_SLOT -> Mob.m_147233_(stack) == EquipmentSlot.FEET;
				case POTION_UPGRADE_SLOT -> WizardGameplayConfig.POTION_UPGRADE_ENABLED.get()
						&& stack.m_150930_(ModItems.POTION_UPGRADE.get())
						&& canInstallUpgradeInSlot(slot);
				case COMBAT_UPGRADE_SLOT -> WizardGameplayConfig.MELEE_UPGRADE_ENABLED.get()
						&& stack.m_150930_(ModItems.MELEE_UPGRADE.get())
						&& canInstallUpgradeInSlot(slot);
				case BAG_UPGRADE_SLOT -> WizardGameplayConfig.BAG_UPGRADE_ENABLED.get()
						&& stack.m_150930_(ModItems.BAG_UPGRADE.get())
						&& canInstallUpgradeInSlot(slot);
				// Storage and both hand slots accept any item.
				default -> true;
			};
		}

		@Override
		public int getSlotLimit(int slot) {
			// Every slot from the spellbook upward (9-18) holds a single item; the nine storage
			// slots hold up to 64.
			return slot >= SPELLBOOK_SLOT ? 1 : 64;
		}
	};

	/**
	 * A companion book must be a spell container that is not armor and that carries no main-hand
	 * modifier for the attribute applyConfiguredAttributes sets from BASE_ATTACK_DAMAGE. This
	 * rejects spell-holding weapons from the book slot.
	 */
	public static boolean isValidCompanionSpellbook(ItemStack stack) {
		if (stack.m_41619_() || !ISpellContainer.isSpellContainer(stack)) {
			return false;
		}

		EquipmentSlot equipmentSlot = Mob.m_147233_(stack);
		if (equipmentSlot == EquipmentSlot.HEAD || equipmentSlot == EquipmentSlot.CHEST
				|| equipmentSlot == EquipmentSlot.LEGS || equipmentSlot == EquipmentSlot.FEET) {
			return false;
		}

		return !stack.m_41638_(EquipmentSlot.MAINHAND).containsKey(Attributes.f_22281_);
	}

	/**
	 * Filled by pickup only while hasBagUpgrade is true. It is reached through getBagInventory and
	 * the bag menu, and is saved and dropped on death alongside the main inventory.
	 */
	private final ItemStackHandler bagInventory = new ItemStackHandler(BAG_SLOT_COUNT);
	/**
	 * Capability callers see only storage slots 0-8 through this range wrapper, so the spellbook,
	 * equipment and upgrades cannot be moved through the item-handler capability.
	 */
	private final IItemHandler wizardAutomationInventory = new RangedWrapper(wizardInventory, STORAGE_START_SLOT, STORAGE_SLOT_COUNT);
	/**
	 * Not final because reviveCaps must build a new LazyOptional after invalidateCaps has
	 * invalidated this one.
	 */
	private LazyOptional<IItemHandler> wizardInventoryCapability = LazyOptional.of(() -> wizardAutomationInventory);
	/**
	 * Entity the running cast was aimed at. While the cast runs, the AI step keeps the look
	 * control on it; once casting stops, the field is reset to null.
	 */
	@Nullable
	private LivingEntity currentCastTarget;

	// Anchor positions for the staying and guarding modes.
	@Nullable
	private BlockPos stayPosition;
	@Nullable
	private BlockPos guardCenter;

	// Server-side AI state: spell cooldowns, tracked summons and enemy memory.
	private final Map<String, Integer> spellCooldowns = new HashMap<>();
	/**
	 * Summon UUIDs credited to the spell id that created them. hasActiveSummonBatch prunes ids the
	 * wizard no longer owns and drops spells left with none.
	 */
	private final Map<String, Set<UUID>> activeSummonsBySpell = new HashMap<>();
	/**
	 * Owned summons before the pending summon cast. Any owned summon missing from this set is
	 * treated as new and credited to pendingSummonSpellId.
	 */
	private final Set<UUID> pendingSummonKnownIds = new HashSet<>();
	@Nullable
	private String pendingSummonSpellId;
	/**
	 * Consecutive AI steps each nearby ally has been fully visible, capped at 1000. Entries for
	 * allies that leave the support range are removed.
	 */
	private final Map<UUID, Integer> friendlyVisibleTicks = new HashMap<>();
	/**
	 * Insertion-ordered, so markOwnerHit can evict the oldest mark once MAX_OWNER_MARKS is
	 * exceeded.
	 */
	private final LinkedHashSet<UUID> ownerMarkedEnemies = new LinkedHashSet<>();
	/**
	 * Enemies the wizard has marked through markEnemy. findBestVisibleEnemy picks from them again
	 * once they are back in sight.
	 */
	private final HashSet<UUID> seenEnemies = new HashSet<>();

	/**
	 * Steps an unseen target is still kept. Each step the target is seen, this is reset to
	 * LOST_LINE_OF_SIGHT_MEMORY_TICKS.
	 */
	private int postLosAttackTicks;
	/**
	 * forceNewTarget sets this to 10. While it is positive, the priority, marked and ambient scans
	 * are skipped, so a new target is held for at least that many steps.
	 */
	private int retargetCooldown;
	private int aggressionScanCooldown;
	/**
	 * Counts down once per handleIdlePotion call. Every drink sets it to the cooldown passed to
	 * tryStartHealingPotion, so idle and combat drinks share one lockout.
	 */
	private int idlePotionCooldown;
	/**
	 * Steps left to open distance before a deferred healing drink. Any positive value means a
	 * retreat is being prepared.
	 */
	private int potionRetreatAttemptTicks;
	/**
	 * tryStartHealingPotion refuses while this is positive. A failed or interrupted retreat raises
	 * it to at least POTION_RETREAT_RETRY_DELAY_TICKS.
	 */
	private int potionRetreatRetryTicks;
	/**
	 * Holds the cooldown of a deferred drink until the retreat succeeds and the drink starts.
	 */
	private int pendingHealingPotionCooldownTicks;
	/**
	 * Exposed through clamping getters and setters and counted down once per AI step by
	 * tickPotionUpgradeCooldowns, never below zero.
	 */
	private int potionHealCooldown;
	private int potionBuffCooldown;
	private int potionHarmCooldown;
	/**
	 * Reset to 0 by every mode change and raised by incrementTeleportDelayTicks. Nothing here
	 * counts it down.
	 */
	private int teleportDelayTicks;
	/**
	 * These flags are set from outside through their setters. Melee and sword charge block item
	 * seeking, melee defers healing drinks, and an active recast can block potions when
	 * BLOCK_POTIONS_DURING_RECAST is on.
	 */
	private boolean meleeActionActive;
	private boolean swordChargeActive;
	private boolean spellRecastSequenceActive;
	/**
	 * Set only by castSelfInternal for a SELF_HEAL role spell. It is cleared when a cast does not
	 * start and on any step with no cast running.
	 */
	private boolean selfHealCasting;
	/**
	 * While the lock is active with an enemy id, each enforce call drops the target, stops
	 * movement and faces away from that enemy.
	 */
	private boolean selfEscapeDirectionLockActive;
	@Nullable
	private UUID selfEscapeDirectionLockEnemyId;
	/**
	 * While true, handleCompanionModeMovement makes no movement changes, leaving movement to the
	 * item-seeking goal.
	 */
	private boolean seekingDroppedItem;
	/**
	 * Counted down once per server tick in m_8119_, not per AI step. startSwordSpellLock can only
	 * lengthen it.
	 */
	private int swordSpellLockTicks;

	/**
	 * Set by playAnimation and consumed by the controller predicate, so each queued swing plays
	 * once.
	 */
	@Nullable
	private RawAnimation meleeAnimationToPlay;
	/**
	 * A transition length of 0 makes a queued swing start immediately.
	 */
	private final AnimationController meleeAnimationController = new AnimationController(this, "wizard_melee_animations", 0, this::meleeAnimationPredicate);
	/**
	 * Negative until health is first applied, which m_8119_ uses as its first-tick flag.
	 * Afterwards it holds the last configured max health, so config changes can be detected.
	 */
	private double lastAppliedConfiguredMaxHealth = -1.0D;
	/**
	 * Hurt timestamps already acted on, starting at -1. A hurt source triggers a retarget only
	 * when its timestamp differs from the cached one.
	 */
	private int cachedSelfHurtByTs = -1;
	private int cachedOwnerHurtTs = -1;
	private int cachedOwnerHurtByTs = -1;

	// Guards that undo beneficial effects a support spell lands on non-allies.
	private static final Map<UUID, AlliedWizardEntity> ACTIVE_SUPPORT_GUARDS = new ConcurrentHashMap<>();
	/**
	 * Holds this wizard only around the inherited AI step while its support cast runs. Effect
	 * hooks firing inside that step can then link effects to it even with no source entity.
	 */
	private static final ThreadLocal<AlliedWizardEntity> ACTIVE_SUPPORT_CAST_CONTEXT = new ThreadLocal<>();
	/**
	 * supportGuardActive arms the guard; supportCastInProgress marks that the running cast is a
	 * support cast and so should expose the cast context.
	 */
	private boolean supportGuardActive;
	private boolean supportCastInProgress;
	/**
	 * Stops a nested call from starting a second undo while restoreEffectBeforeBlockedSupport is
	 * already removing and re-adding effects.
	 */
	private boolean restoringBlockedSupportEffect;
	/**
	 * Deferred removals of blocked effects that had no earlier instance. Each runs at the start of
	 * the next tickSupportSpellGuard and is then discarded.
	 */
	private final List<Runnable> pendingFreshSupportEffectUndos = new ArrayList<>();
	/**
	 * Game time after which the guard is no longer usable; 0 when cleared.
	 */
	private long supportGuardExpiresAt;

	// Saved recast state, persisted across save and load.
	private CompoundTag savedSpellRecastState = new CompoundTag();

	/**
	 * Kept so guard-mode movement can ask whether the spell goal is moving to support an ally, and
	 * leave that movement alone.
	 */
	@Nullable
	private BookSpellAttackGoal bookSpellAttackGoal;

	public AlliedWizardEntity(EntityType<? extends AlliedWizardEntity> type, Level level) {
		super(type, level);
		this.f_21364_ = 0;
		this.m_21530_();
		this.m_274367_(1.1F);

		// Let ground navigation path through doors.
		if (this.m_21573_() instanceof GroundPathNavigation navigation) {
			navigation.m_26477_(true);
			navigation.m_148214_(true);
		}
	}

	/**
	 * Goals with lower numbers are considered first. Floating and doors come first, then the two
	 * potion goals sharing 2, spell casting, melee, unarmed combat movement, item seeking, the
	 * mode-movement goals, and idle looking last.
	 */
	@Override
	protected void m_8099_() {
		this.f_21345_.m_25352_(0, new FloatGoal(this));
		this.f_21345_.m_25352_(1, new OpenDoorGoal(this, true));
		this.f_21345_.m_25352_(2, new WizardPotionDrinkRetreatGoal(this));
		this.f_21345_.m_25352_(2, new WizardPotionThrowGoal(this));
		this.bookSpellAttackGoal = new BookSpellAttackGoal(this);
		this.f_21345_.m_25352_(3, this.bookSpellAttackGoal);
		this.f_21345_.m_25352_(4, new WizardMeleeAttackGoal(this));
		this.f_21345_.m_25352_(5, new NoSpellbookCombatMovementGoal(this));
		this.f_21345_.m_25352_(6, new WizardSeekDroppedItemGoal(this));
		this.f_21345_.m_25352_(7, new FollowOwnerGoal(this));
		this.f_21345_.m_25352_(8, new FollowOwnerIdleWanderGoal(this, 0.72D));
		this.f_21345_.m_25352_(9, new GuardModeGoal(this));
		this.f_21345_.m_25352_(10, new WanderModeGoal(this, 0.75D));
		this.f_21345_.m_25352_(11, new RandomLookAroundGoal(this));
		// Retaliation passes through the m_6779_ override and isCompanionAlly. An attacker that is
		// an ally, or a creative or spectator player, never becomes a target through this goal.
		this.f_21346_.m_25352_(1, new HurtByTargetGoal(this) {
			@Override
			public boolean m_8036_() {
				LivingEntity attacker = AlliedWizardEntity.this.m_21188_();
				return super.m_8036_() && attacker != null && AlliedWizardEntity.this.m_6779_(attacker) && !AlliedWizardEntity.this.isCompanionAlly(attacker);
			}
		});
	}

	/**
	 * Runs only on the server. It picks one of four swing names with equal odds (cases 0 to 2,
	 * then 3 through default) and sends that name to every player tracking this wizard.
	 */
	public void triggerMeleeAnimation() {
		if (this.m_9236_().f_46443_) {
			return;
		}

		String animationId = switch (this.m_217043_().m_188503_(4)) {
			case 0 -> ANIM_UPWARD;
			case 1 -> ANIM_LUNGE;
			case 2 -> ANIM_STAB_ALT;
			default -> ANIM_CROSS;
		};

		Messages.sendToPlayersTrackingEntity(new ClientboundSyncAnimation(animationId, this), this);
	}

	/**
	 * Stores the animation as a one-step raw animation; the melee controller's predicate plays it
	 * the next time it is evaluated.
	 */
	public void playAnimation(String animationId) {
		this.meleeAnimationToPlay = RawAnimation.begin().thenPlay(animationId);
	}

	private PlayState meleeAnimationPredicate(AnimationState animationState) {
		AnimationController controller = animationState.getController();

		// Play a queued melee animation once, restarting the controller.
		if (this.meleeAnimationToPlay != null) {
			// The controller is reset before the new animation is set, so a repeat of the same
			// swing restarts from its start.
			controller.forceAnimationReset();
			controller.setAnimation(this.meleeAnimationToPlay);
			this.meleeAnimationToPlay = null;
		}

		return PlayState.CONTINUE;
	}

	@Override
	public void registerControllers(AnimatableManager.ControllerRegistrar controllerRegistrar) {
		controllerRegistrar.add(this.meleeAnimationController);
		super.registerControllers(controllerRegistrar);
	}

	@Override
	public boolean isAnimating() {
		// This mostly checks if the animation controller has completed its current animation
		return this.meleeAnimationController.getAnimationState() != AnimationController.State.STOPPED || super.isAnimating();
	}

	/**
	 * Registration defaults: 20 max health, 0.28 for the attribute later set from
	 * BASE_MOVEMENT_SPEED, 36 follow range, 0 armor, 0.15 knockback resistance, 1 attack damage
	 * and 4 attack speed. On the first server tick, applyWizardLevelHealth and
	 * applyConfiguredAttributes replace these bases.
	 */
	public static AttributeSupplier.Builder createAttributes() {
		return PathfinderMob.m_21552_()
				.m_22268_(Attributes.f_22276_, 20.0D)
				.m_22268_(Attributes.f_22279_, 0.28D)
				.m_22268_(Attributes.f_22277_, 36.0D)
				.m_22268_(Attributes.f_22284_, 0.0D)
				.m_22268_(Attributes.f_22278_, 0.15D)
				.m_22268_(Attributes.f_22281_, 1.0D)
				.m_22268_(Attributes.f_22283_, 4.0D);
	}

	/**
	 * Rebuilds the book's bonuses only when the book's item, tag hash or count changes, and
	 * otherwise returns at once. This keeps the once-a-second call from m_8119_ cheap.
	 */
	private void refreshSpellbookAttributeModifiers() {
		if (this.m_9236_().f_46443_) {
			return;
		}

		ItemStack spellbook = getSpellBook();
		Item currentItem = spellbook.m_41619_() ? null : spellbook.m_41720_();
		CompoundTag currentTag = spellbook.m_41783_();
		int currentTagHash = currentTag == null ? 0 : currentTag.hashCode();
		int currentCount = spellbook.m_41619_() ? 0 : spellbook.m_41613_();
		if (currentItem == this.lastSpellbookAttributeItem && currentTagHash == this.lastSpellbookAttributeTagHash
				&& currentCount == this.lastSpellbookAttributeCount) {
			return;
		}

		// Old bonuses are removed before anything new is gathered, so taking out or swapping the
		// book leaves no stale modifiers.
		clearSpellbookAttributeModifiers();

		// The new fingerprint is stored before the empty check, so an empty slot is remembered too
		// and not processed again each second.
		this.lastSpellbookAttributeItem = currentItem;
		this.lastSpellbookAttributeTagHash = currentTagHash;
		this.lastSpellbookAttributeCount = currentCount;

		if (spellbook.m_41619_()) {
			return;
		}

		Map<Attribute, Map<UUID, AttributeModifier>> collected = new HashMap<>();
		// Curios' own modifier list is preferred. The raw CurioAttributeModifiers list is read
		// only when Curios returns nothing or throws.
		boolean collectedFromCurios = collectSpellbookCurioAttributeModifiers(spellbook, collected);

		if (!collectedFromCurios) {
			collectSpellbookNbtAttributeModifiers(spellbook, collected);
		}

		// Each modifier is re-applied under a spellbook-specific UUID so it can be removed on the next change.
		for (Map.Entry<Attribute, Map<UUID, AttributeModifier>> attributeEntry : collected.entrySet()) {
			Attribute attribute = attributeEntry.getKey();
			AttributeInstance instance = this.m_21051_(attribute);
			if (instance == null) {
				continue;
			}

			for (AttributeModifier original : attributeEntry.getValue().values()) {
				// Null modifiers and non-finite amounts are skipped, so a malformed tag cannot
				// push NaN or infinity into an attribute.
				if (original == null || !Double.isFinite(original.m_22218_())) {
					continue;
				}

				// The applied id is derived from the attribute and the source id, so one source
				// modifier always maps to the same UUID. Removing that id first means adding it
				// again never collides with a copy already present.
				UUID appliedId = getAppliedSpellbookModifierId(attribute, original.m_22209_());
				instance.m_22120_(appliedId);
				AttributeModifier applied = new AttributeModifier(
						appliedId,
						"Wizard companion spellbook: " + original.m_22209_(),
						original.m_22218_(),
						original.m_22217_()
				);

				instance.m_22118_(applied);
				this.appliedSpellbookAttributeModifierIds.computeIfAbsent(attribute, ignored -> new HashSet<>()).add(appliedId);
			}
		}
	}

	/**
	 * Removes every recorded modifier, skipping attributes the wizard lacks, then forgets all
	 * records. It runs before each rebuild.
	 */
	private void clearSpellbookAttributeModifiers() {
		for (Map.Entry<Attribute, Set<UUID>> entry : this.appliedSpellbookAttributeModifierIds.entrySet()) {
			AttributeInstance instance = this.m_21051_(entry.getKey());
			if (instance == null) {
				continue;
			}

			for (UUID modifierId : entry.getValue()) {
				instance.m_22120_(modifierId);
			}
		}

		this.appliedSpellbookAttributeModifierIds.clear();
	}

	/**
	 * Asks Curios for the book's modifiers as if it were worn in a slot named spellbook at index
	 * 0, keyed by the fixed slot UUID. Any exception is logged once and reported as nothing
	 * collected, which triggers the NBT fallback.
	 */
	private boolean collectSpellbookCurioAttributeModifiers(ItemStack stack, Map<Attribute, Map<UUID, AttributeModifier>> collected) {
		if (stack.m_41619_()) {
			return false;
		}

		try {
			SlotContext context = new SlotContext("spellbook", this, 0, false, true);
			Multimap<Attribute, AttributeModifier> modifiers = CuriosApi.getCuriosHelper()
					.getAttributeModifiers(context, SPELLBOOK_ATTRIBUTE_MODIFIER_UUID, stack);
			return collectAttributeModifierMultimap(modifiers, collected);
		} catch (Exception exception) {
			if (!loggedSpellbookCuriosModifierFailure) {
				loggedSpellbookCuriosModifierFailure = true;
				Lantenor.LOGGER.warn("Failed to read companion spellbook Curios modifiers for {}. Raw Curios NBT will be used as a fallback.",
						ForgeRegistries.ITEMS.getKey(stack.m_41720_()), exception);
			}

			return false;
		}
	}

	/**
	 * Null or empty input returns false so the NBT fallback runs. Otherwise every entry goes to
	 * addCollectedSpellbookModifier and the result is true.
	 */
	private boolean collectAttributeModifierMultimap(Multimap<Attribute, AttributeModifier> modifiers, Map<Attribute, Map<UUID, AttributeModifier>> collected) {
		if (modifiers == null || modifiers.isEmpty()) {
			return false;
		}

		boolean collectedAny = false;
		for (Map.Entry<Attribute, AttributeModifier> entry : modifiers.entries()) {
			addCollectedSpellbookModifier(collected, entry.getKey(), entry.getValue());
			collectedAny = true;
		}

		return collectedAny;
	}

	/**
	 * A book with no tag adds nothing. 10 is the NBT compound type, so only compound entries of
	 * the list are read.
	 */
	private void collectSpellbookNbtAttributeModifiers(ItemStack stack, Map<Attribute, Map<UUID, AttributeModifier>> collected) {
		CompoundTag tag = stack.m_41783_();
		if (tag == null) {
			return;
		}

		collectAttributeModifierList(tag.m_128437_("CurioAttributeModifiers", 10), collected);
	}

	/**
	 * An entry needs a parsable attribute id and a registered attribute. Entries failing either
	 * check are skipped silently and the loop continues.
	 */
	private void collectAttributeModifierList(ListTag modifiers, Map<Attribute, Map<UUID, AttributeModifier>> collected) {
		for (int i = 0; i < modifiers.size(); i++) {
			CompoundTag modifierTag = modifiers.m_128728_(i);
			ResourceLocation attributeId = ResourceLocation.m_135820_(getAttributeId(modifierTag));
			if (attributeId == null) {
				continue;
			}

			Attribute attribute = ForgeRegistries.ATTRIBUTES.getValue(attributeId);
			if (attribute == null) {
				continue;
			}

			// The list index goes into the fallback id seed, so two identical UUID-less entries at
			// different positions still get different ids and both survive putIfAbsent.
			UUID modifierId = getAttributeModifierId(modifierTag, attributeId.toString(), i);
			// 8 is the NBT string type. Without a name string, the fixed name
			// spellbook_nbt_modifier is used.
			String modifierName = modifierTag.m_128425_("Name", 8) ? modifierTag.m_128461_("Name") : "spellbook_nbt_modifier";
			AttributeModifier modifier = new AttributeModifier(
					modifierId,
					modifierName,
					modifierTag.m_128459_("Amount"),
					getAttributeModifierOperation(modifierTag)
			);

			addCollectedSpellbookModifier(collected, attribute, modifier);
		}
	}

	/**
	 * The first modifier for a given attribute and UUID wins; putIfAbsent ignores later
	 * duplicates, whether they come from Curios or from NBT.
	 */
	private void addCollectedSpellbookModifier(Map<Attribute, Map<UUID, AttributeModifier>> collected, Attribute attribute, AttributeModifier modifier) {
		if (attribute == null || modifier == null) {
			return;
		}

		collected
				.computeIfAbsent(attribute, ignored -> new HashMap<>())
				.putIfAbsent(modifier.m_22209_(), modifier);
	}

	/**
	 * Builds a name-based UUID from the attribute's registry id and the source id. For source id X
	 * on attribute a:b the seed is lantenor:spellbook|a:b|X, and the same inputs always give the
	 * same UUID.
	 */
	private UUID getAppliedSpellbookModifierId(Attribute attribute, UUID originalId) {
		String seed = "lantenor:spellbook|" + getAttributeId(attribute) + "|" + originalId;
		return UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * An unregistered attribute yields an empty id instead of null, so the seed string can always
	 * be built.
	 */
	private String getAttributeId(Attribute attribute) {
		ResourceLocation key = ForgeRegistries.ATTRIBUTES.getKey(attribute);
		return key == null ? "" : key.toString();
	}

	/**
	 * Three spellings of the attribute key are tried in this order, and only string-typed values
	 * count. The first match wins.
	 */
	private String getAttributeId(CompoundTag modifierTag) {
		if (modifierTag.m_128425_("AttributeName", 8)) {
			return modifierTag.m_128461_("AttributeName");
		}

		if (modifierTag.m_128425_("Attribute", 8)) {
			return modifierTag.m_128461_("Attribute");
		}

		if (modifierTag.m_128425_("attribute", 8)) {
			return modifierTag.m_128461_("attribute");
		}

		return "";
	}

	/**
	 * A stored UUID is used as is. Otherwise the id is hashed from attribute id, index, name,
	 * amount and the raw Operation tag, so every read of the same tag yields the same id.
	 */
	private UUID getAttributeModifierId(CompoundTag modifierTag, String attributeId, int index) {
		if (modifierTag.m_128403_("UUID")) {
			return modifierTag.m_128342_("UUID");
		}

		String name = modifierTag.m_128425_("Name", 8) ? modifierTag.m_128461_("Name") : "spellbook_nbt_modifier";
		String seed = attributeId
				+ "|" + index
				+ "|" + name
				+ "|" + modifierTag.m_128459_("Amount")
				+ "|" + modifierTag.m_128423_("Operation");
		return UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * A string Operation is matched loosely and without regard to case, so MULTIPLY_TOTAL,
	 * "multiply total" or "2" all give MULTIPLY_TOTAL. A numeric Operation maps 1 and 2 to the two
	 * multiply operations. Every other value, including a missing tag read as 0, gives ADDITION.
	 */
	private AttributeModifier.Operation getAttributeModifierOperation(CompoundTag modifierTag) {
		if (modifierTag.m_128425_("Operation", 8)) {
			String operation = modifierTag.m_128461_("Operation").toLowerCase(Locale.ROOT);
			if (operation.contains("multiply_total") || operation.contains("multiply total") || operation.equals("2")) {
				return AttributeModifier.Operation.MULTIPLY_TOTAL;
			}

			if (operation.contains("multiply_base") || operation.contains("multiply base") || operation.equals("1")) {
				return AttributeModifier.Operation.MULTIPLY_BASE;
			}

			return AttributeModifier.Operation.ADDITION;
		}

		return switch (modifierTag.m_128451_("Operation")) {
			case 1 -> AttributeModifier.Operation.MULTIPLY_BASE;
			case 2 -> AttributeModifier.Operation.MULTIPLY_TOTAL;
			default -> AttributeModifier.Operation.ADDITION;
		};
	}

	/**
	 * New wizards start ownerless, following, neutral, with pickup disabled, at level 1 and with
	 * all armor visible. m_7378_ then overwrites these from a save.
	 */
	@Override
	protected void m_8097_() {
		super.m_8097_();
		this.f_19804_.m_135372_(OWNER_UUID, Optional.empty());
		this.f_19804_.m_135372_(COMPANION_MODE, CompanionMode.FOLLOWING.getId());
		this.f_19804_.m_135372_(AGGRESSION_MODE, CompanionAggressionMode.NEUTRAL.getId());
		this.f_19804_.m_135372_(ITEM_PICKUP_MODE, CompanionItemPickupMode.DISABLED.getId());
		this.f_19804_.m_135372_(WIZARD_LEVEL, DEFAULT_WIZARD_LEVEL);
		this.f_19804_.m_135372_(ARMOR_VISIBILITY_MASK, ALL_ARMOR_VISIBLE_MASK);
	}

	@Override
	public void m_8119_() {
		// First tick on the server side lazy initialization of attributes
		if (!this.m_9236_().f_46443_ && this.lastAppliedConfiguredMaxHealth < 0.0D) {
			// applyWizardLevelHealth sets lastAppliedConfiguredMaxHealth to a non-negative value,
			// which keeps this first-tick block from running again.
			this.applyWizardLevelHealth(true);
			this.applyConfiguredAttributes();
			this.refreshSpellbookAttributeModifiers();
		}

		super.m_8119_();

		if (this.m_9236_().f_46443_ && this.f_20913_ > 0) { // Client-only tick
			// Counts down the value that the m_6674_ override sets to 10.
			this.f_20913_--;
		}

		if (!this.m_9236_().f_46443_ && this.swordSpellLockTicks > 0) { // Server-only tick
			this.swordSpellLockTicks--;
		}

		if (!this.m_9236_().f_46443_) {
			// Periodic ground sweep keeps pickup cheap and mostly invisible: no item magnet code, just nearby entity scans.
			this.tickGroundItemPickup();
			if (this.m_9236_() instanceof ServerLevel serverLevel) {
				// Every 20th tick the spellbook fingerprint is checked again, so changes to the
				// book's tag that fire no inventory callback still update the bonuses.
				boolean periodicSync = this.f_19797_ % 20 == 0;
				if (periodicSync) {
					this.refreshSpellbookAttributeModifiers();
				}

				BlockPos currentPosition = this.m_20183_();
				ResourceLocation currentDimension = serverLevel.m_46472_().m_135782_();
				long currentChunk = new ChunkPos(currentPosition).m_45588_();
				// The ownership registry is refreshed every second and whenever the wizard changes chunk or dimension.
				boolean changedChunkOrDimension = currentChunk != this.lastOwnershipSyncChunk
						|| !currentDimension.equals(this.lastOwnershipSyncDimension);

				if (periodicSync || changedChunkOrDimension) {
					// Reports owner, wizard id, dimension and block position to the ownership
					// registry. The cache is updated after the report, so the next chunk or
					// dimension change is detected against it.
					WizardOwnershipData.get(serverLevel.m_7654_()).updateLocationAndChunk(
							serverLevel.m_7654_(),
							this.getOwnerUUID().orElse(null),
							this.m_20148_(),
							serverLevel.m_46472_(),
							currentPosition
					);
					this.lastOwnershipSyncDimension = currentDimension;
					this.lastOwnershipSyncChunk = currentChunk;
				}
			}
		}
	}

	/**
	 * Only sets the counter to 10 and does not call the inherited method. The client branch of
	 * m_8119_ counts it down.
	 */
	@Override
	public void m_6674_(InteractionHand hand) {
		this.f_20913_ = 10;
	}

	public IItemHandler getWizardInventory() {
		return this.wizardInventory;
	}

	public IItemHandler getBagInventory() {
		return this.bagInventory;
	}

	/**
	 * Needs both the config switch and the upgrade item in slot 18. Turning the feature off in
	 * config disables an already installed upgrade as well.
	 */
	public boolean hasBagUpgrade() {
		return WizardGameplayConfig.BAG_UPGRADE_ENABLED.get()
				&& this.wizardInventory.getStackInSlot(BAG_UPGRADE_SLOT).m_150930_(ModItems.BAG_UPGRADE.get());
	}

	public boolean hasPotionUpgrade() {
		return WizardGameplayConfig.POTION_UPGRADE_ENABLED.get()
				&& this.wizardInventory.getStackInSlot(POTION_UPGRADE_SLOT).m_150930_(ModItems.POTION_UPGRADE.get());
	}

	public boolean hasMeleeUpgrade() {
		return WizardGameplayConfig.MELEE_UPGRADE_ENABLED.get()
				&& this.wizardInventory.getStackInSlot(COMBAT_UPGRADE_SLOT).m_150930_(ModItems.MELEE_UPGRADE.get());
	}

	/**
	 * Replacing an occupied upgrade slot is always allowed. Filling an empty slot needs fewer
	 * installed upgrades than the cap. For example, with a cap of 2 and potion and combat
	 * installed, installed is 2 and 2 < 2 fails, so the bag upgrade is refused.
	 */
	private boolean canInstallUpgradeInSlot(int targetSlot) {
		if (!this.wizardInventory.getStackInSlot(targetSlot).m_41619_()) {
			return true;
		}

		int installed = 0;
		if (!this.wizardInventory.getStackInSlot(POTION_UPGRADE_SLOT).m_41619_()) {
			installed++;
		}
		if (!this.wizardInventory.getStackInSlot(COMBAT_UPGRADE_SLOT).m_41619_()) {
			installed++;
		}
		if (!this.wizardInventory.getStackInSlot(BAG_UPGRADE_SLOT).m_41619_()) {
			installed++;
		}
		return installed < WizardGameplayConfig.MAXIMUM_INSTALLED_UPGRADES.get();
	}

	public boolean isMeleeActionActive() {
		return this.meleeActionActive;
	}

	public void setMeleeActionActive(boolean active) {
		this.meleeActionActive = active;
	}

	public boolean isSwordChargeActive() {
		return this.swordChargeActive;
	}

	public void setSwordChargeActive(boolean active) {
		this.swordChargeActive = active;
	}

	public boolean isSpellRecastSequenceActive() {
		return this.spellRecastSequenceActive;
	}

	public void setSpellRecastSequenceActive(boolean active) {
		this.spellRecastSequenceActive = active;
	}

	public boolean isSelfEscapeDirectionLockActive() {
		return this.selfEscapeDirectionLockActive && this.selfEscapeDirectionLockEnemyId != null;
	}

	public void beginSelfEscapeDirectionLock(LivingEntity enemy) {
		// Locks facing away from the given enemy; a missing, dead or allied entity clears the lock instead.
		if (enemy == null || !enemy.m_6084_() || this.isCompanionAlly(enemy)) {
			clearSelfEscapeDirectionLock();
			return;
		}

		this.selfEscapeDirectionLockActive = true;
		this.selfEscapeDirectionLockEnemyId = enemy.m_20148_();
		enforceSelfEscapeDirectionLock();
	}

	/**
	 * The lock keeps dropping the target, so clearing it hands the locked enemy back as target.
	 * This happens only when no other target is set, and the enemy is alive, attackable, not
	 * allied and within TARGET_DROP_RANGE.
	 */
	public void clearSelfEscapeDirectionLock() {
		UUID enemyId = this.selfEscapeDirectionLockEnemyId;
		this.selfEscapeDirectionLockActive = false;
		this.selfEscapeDirectionLockEnemyId = null;
		if (enemyId != null && this.m_5448_() == null && this.m_9236_() instanceof ServerLevel serverLevel) {
			Entity entity = serverLevel.m_8791_(enemyId);
			if (entity instanceof LivingEntity enemy && enemy.m_6084_()
					&& !this.isCompanionAlly(enemy)
					&& this.m_6779_(enemy)
					&& this.m_20280_(enemy) <= TARGET_DROP_RANGE.get() * TARGET_DROP_RANGE.get()) {
				this.m_6710_(enemy);
			}
		}
	}

	/**
	 * Looks the locked enemy up by UUID in the server level first. If that fails, it falls back to
	 * the current target when its UUID matches. It returns null if neither is a live non-ally.
	 */
	@Nullable
	private LivingEntity resolveSelfEscapeDirectionEnemy() {
		if (!this.isSelfEscapeDirectionLockActive()) {
			return null;
		}

		if (this.m_9236_() instanceof ServerLevel serverLevel) {
			Entity entity = serverLevel.m_8791_(this.selfEscapeDirectionLockEnemyId);
			if (entity instanceof LivingEntity enemy && enemy.m_6084_() && !this.isCompanionAlly(enemy)) {
				return enemy;
			}
		}

		LivingEntity current = this.m_5448_();
		if (current != null && current.m_6084_() && !this.isCompanionAlly(current)
				&& current.m_20148_().equals(this.selfEscapeDirectionLockEnemyId)) {
			return current;
		}

		return null;
	}

	/**
	 * Each call drops the target, stops navigation, zeroes movement and turns the body away. It
	 * then aims the look control further away. A dead, allied or missing enemy ends the lock
	 * instead.
	 */
	private void enforceSelfEscapeDirectionLock() {
		if (!this.isSelfEscapeDirectionLockActive()) {
			return;
		}

		LivingEntity enemy = this.resolveSelfEscapeDirectionEnemy();
		if (enemy == null) {
			this.clearSelfEscapeDirectionLock();
			return;
		}

		if (this.m_5448_() != null) {
			this.m_6710_(null);
		}

		this.m_21573_().m_26573_();
		this.m_21566_().m_24988_(0.0F, 0.0F);
		this.faceAwayFromEntityNow(enemy);

		// Point the look control eight blocks away from the enemy.
		double dx = this.m_20185_() - enemy.m_20185_();
		double dz = this.m_20189_() - enemy.m_20189_();
		double lengthSqr = dx * dx + dz * dz;
		// When both stand on the same spot there is no away direction, so the reverse of the
		// current look vector is used; if that is also near zero, the look control is left
		// unchanged.
		if (lengthSqr < 1.0E-6D) {
			Vec3 look = this.m_20154_();
			dx = -look.f_82479_;
			dz = -look.f_82481_;
			lengthSqr = dx * dx + dz * dz;
		}

		if (lengthSqr > 1.0E-6D) {
			double inverseLength = 1.0D / Math.sqrt(lengthSqr);
			double lookX = this.m_20185_() + dx * inverseLength * 8.0D;
			double lookZ = this.m_20189_() + dz * inverseLength * 8.0D;
			this.m_21563_().m_24950_(lookX, this.m_20188_(), lookZ, 90.0F, 90.0F);
		}
	}

	@Override
	public void setBurningDashDirectionData() {
		// The away-facing rotation is applied again before the inherited dash direction is
		// recorded.
		if (this.isSelfEscapeDirectionLockActive()) {
			this.enforceSelfEscapeDirectionLock();
		}
		super.setBurningDashDirectionData();
	}

	@Override
	public boolean setTeleportLocationBehindTarget(int distance) {
		if (!this.isSelfEscapeDirectionLockActive()) {
			return super.setTeleportLocationBehindTarget(distance);
		}

		// While the escape lock is active, teleports go away from the locked enemy instead of behind the target.
		LivingEntity enemy = this.resolveSelfEscapeDirectionEnemy();
		// With no resolvable enemy, or outside a server level, the teleport data is set to the
		// current position and false is returned.
		if (enemy == null || !(this.m_9236_() instanceof ServerLevel serverLevel)) {
			this.getMagicData().setAdditionalCastData(new TeleportSpell.TeleportData(this.m_20182_()));
			return false;
		}

		Vec3 start = this.m_20182_();
		Vec3 away = new Vec3(start.f_82479_ - enemy.m_20185_(), 0.0, start.f_82481_ - enemy.m_20189_());
		// On the same spot, the direction comes from the current yaw instead.
		if (away.m_82556_() < 1.0E-6D) {
			float yawRadians = this.m_146908_() * ((float) Math.PI / 180.0F);
			away = new Vec3(Mth.m_14031_(yawRadians), 0.0, -Mth.m_14089_(yawRadians));
		}
		away = away.m_82541_();

		// A negative distance becomes 0, which runs no steps. Null, or no safe step, leaves the
		// destination at the start position.
		Vec3 destination = this.findSafeLockedSelfEscapeTeleport(serverLevel, start, away, Math.max(0, distance));
		if (destination == null) {
			destination = start;
		}

		this.getMagicData().setAdditionalCastData(new TeleportSpell.TeleportData(destination));
		// Succeeds only if the destination is more than 0.01 blocks away; 0.0001 is that distance
		// squared.
		return destination.m_82557_(start) > 0.0001D;
	}

	@Nullable
	private Vec3 findSafeLockedSelfEscapeTeleport(ServerLevel level, Vec3 start, Vec3 away, double requestedDistance) {
		// Walk outward in half-block steps and keep the last safe point, stopping at the first blocked step.
		Vec3 lastSafe = null;
		double step = 0.5D;
		// For a distance of 4 the steps are 0.5, 1.0 and so on up to 4.0, eight in all. The 0.0001
		// slack keeps the last step despite floating-point drift.
		for (double distance = step; distance <= requestedDistance + 0.0001D; distance += step) {
			Vec3 horizontalPoint = start.m_82549_(away.m_82490_(distance));
			Vec3 flatPoint = new Vec3(horizontalPoint.f_82479_, start.f_82480_, horizontalPoint.f_82481_);
			// The corridor at the start height is checked first, so a wall at the wizard's own
			// level stops the walk even when a raised or lowered spot beyond it would pass.
			if (!this.isLockedSelfEscapeCorridorClear(level, start, flatPoint)) {
				break;
			}

			// Preserve normal ground teleports when the terrain drops or steps up, but require a safe feet+head column.
			Vec3 candidate = this.findSafeLockedSelfEscapeY(level, horizontalPoint, start.f_82480_);
			if (candidate == null || !this.isLockedSelfEscapeCorridorClear(level, start, candidate)) {
				break;
			}

			lastSafe = candidate;
		}

		return lastSafe;
	}

	/**
	 * Tries the start's block height, then one up, one down, two up and two down. It returns the
	 * first safe spot, at the bottom of that block, and null if none of the five is safe.
	 */
	@Nullable
	private Vec3 findSafeLockedSelfEscapeY(ServerLevel level, Vec3 horizontalPoint, double startY) {
		int baseY = Mth.m_14107_(startY);
		int[] verticalOffsets = {0, 1, -1, 2, -2};
		for (int offset : verticalOffsets) {
			BlockPos feet = BlockPos.m_274561_(horizontalPoint.f_82479_, baseY + offset, horizontalPoint.f_82481_);
			Vec3 candidate = new Vec3(horizontalPoint.f_82479_, feet.m_123342_(), horizontalPoint.f_82481_);
			if (this.isSafeLockedSelfEscapeDestination(level, feet, candidate)) {
				return candidate;
			}
		}

		return null;
	}

	/**
	 * Casts two rays, one low and one high. With an entity height of 1.8, low is min(0.5, max(0.2,
	 * 0.45)) = 0.45 and high is max(0.65, 1.65) = 1.65 above both ends.
	 */
	private boolean isLockedSelfEscapeCorridorClear(ServerLevel level, Vec3 start, Vec3 destination) {
		double lowHeight = Math.min(0.5D, Math.max(0.2D, this.m_20206_() * 0.25D));
		double highHeight = Math.max(lowHeight + 0.2D, this.m_20206_() - 0.15D);
		return this.isLockedSelfEscapeRayClear(level,
				start.m_82520_(0.0D, lowHeight, 0.0D),
				destination.m_82520_(0.0D, lowHeight, 0.0D))
				&& this.isLockedSelfEscapeRayClear(level,
				start.m_82520_(0.0D, highHeight, 0.0D),
				destination.m_82520_(0.0D, highHeight, 0.0D));
	}

	/**
	 * Only block collision shapes stop the ray, and fluids are ignored. MISS means nothing solid
	 * lies between the points.
	 */
	private boolean isLockedSelfEscapeRayClear(ServerLevel level, Vec3 start, Vec3 end) {
		BlockHitResult result = level.m_45547_(new ClipContext(start, end, ClipContext.Block.COLLIDER,
				ClipContext.Fluid.NONE, this));
		return result.m_6662_() == HitResult.Type.MISS;
	}

	/**
	 * A destination needs feet and head inside the world border and both free of collision, the
	 * f_13132_ fluid and the listed blocks. The block below must have a non-empty collision shape
	 * to stand on, and no horizontal neighbour of feet or head may match the adjacent check.
	 * Finally, the wizard's box moved there must pass the level's test.
	 */
	private boolean isSafeLockedSelfEscapeDestination(ServerLevel level, BlockPos feet, Vec3 destination) {
		BlockPos head = feet.m_7494_();
		BlockPos below = feet.m_7495_();
		if (!level.m_6857_().m_61937_(feet) || !level.m_6857_().m_61937_(head)) {
			return false;
		}

		if (!this.isClearLockedSelfEscapeSpace(level, feet) || !this.isClearLockedSelfEscapeSpace(level, head)) {
			return false;
		}

		if (level.m_8055_(below).m_60812_(level, below).m_83281_()
				|| this.isDangerousLockedSelfEscapeBlock(level, feet)
				|| this.isDangerousLockedSelfEscapeBlock(level, head)
				|| this.isDangerousLockedSelfEscapeBlock(level, below)
				|| this.hasAdjacentLockedSelfEscapeCactus(level, feet)
				|| this.hasAdjacentLockedSelfEscapeCactus(level, head)) {
			return false;
		}

		// The moved box is shrunk by 0.05 on every side, so merely touching a neighbouring block
		// face does not fail the test.
		AABB movedBounds = this.m_20191_().m_82383_(destination.m_82546_(this.m_20182_()));
		return level.m_45756_(this, movedBounds.m_82400_(-0.05D));
	}

	/**
	 * Free space means an empty collision shape, no fluid tagged f_13132_ and none of the blocks
	 * in isDangerousLockedSelfEscapeState.
	 */
	private boolean isClearLockedSelfEscapeSpace(ServerLevel level, BlockPos pos) {
		BlockState state = level.m_8055_(pos);
		return state.m_60812_(level, pos).m_83281_()
				&& !level.m_6425_(pos).m_205070_(FluidTags.f_13132_)
				&& !this.isDangerousLockedSelfEscapeState(state);
	}

	private boolean isDangerousLockedSelfEscapeBlock(ServerLevel level, BlockPos pos) {
		return level.m_6425_(pos).m_205070_(FluidTags.f_13132_)
				|| this.isDangerousLockedSelfEscapeState(level.m_8055_(pos));
	}

	private boolean isDangerousLockedSelfEscapeState(BlockState state) {
		return state.m_60713_(Blocks.f_50083_)
				|| state.m_60713_(Blocks.f_50084_)
				|| state.m_60713_(Blocks.f_50128_)
				|| state.m_60713_(Blocks.f_50450_)
				|| state.m_60713_(Blocks.f_50683_)
				|| state.m_60713_(Blocks.f_50684_);
	}

	/**
	 * Only the four horizontal neighbours are checked, not the blocks above or below.
	 */
	private boolean hasAdjacentLockedSelfEscapeCactus(ServerLevel level, BlockPos pos) {
		for (Direction direction : Direction.Plane.HORIZONTAL) {
			if (level.m_8055_(pos.m_121945_(direction)).m_60713_(Blocks.f_50128_)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * An empty tag means no recast is saved; a null field also counts as none.
	 */
	public boolean hasSavedSpellRecastState() {
		return this.savedSpellRecastState != null && !this.savedSpellRecastState.m_128456_();
	}

	public CompoundTag getSavedSpellRecastState() {
		return this.savedSpellRecastState == null ? new CompoundTag() : this.savedSpellRecastState.m_6426_();
	}

	public void setSavedSpellRecastState(@Nullable CompoundTag state) {
		this.savedSpellRecastState = state == null ? new CompoundTag() : state.m_6426_();
	}

	public void clearSavedSpellRecastState() {
		this.savedSpellRecastState = new CompoundTag();
	}

	public boolean isSelfHealCasting() {
		return this.selfHealCasting && this.isCasting();
	}

	public boolean isSwordSpellLocked() {
		return this.swordSpellLockTicks > 0;
	}

	/**
	 * Can only lengthen the lock, and negative requests count as 0. With 5 ticks left, a request
	 * for 3 keeps 5, while a request for 8 sets 8.
	 */
	public void startSwordSpellLock(int ticks) {
		this.swordSpellLockTicks = Math.max(this.swordSpellLockTicks, Math.max(0, ticks));
	}

	public int getPotionHealCooldown() {
		return this.potionHealCooldown;
	}

	public void setPotionHealCooldown(int ticks) {
		this.potionHealCooldown = Math.max(0, ticks);
	}

	public int getPotionBuffCooldown() {
		return this.potionBuffCooldown;
	}

	public void setPotionBuffCooldown(int ticks) {
		this.potionBuffCooldown = Math.max(0, ticks);
	}

	public int getPotionHarmCooldown() {
		return this.potionHarmCooldown;
	}

	public void setPotionHarmCooldown(int ticks) {
		this.potionHarmCooldown = Math.max(0, ticks);
	}

	/**
	 * Called once per AI step; each potion cooldown stops at zero.
	 */
	private void tickPotionUpgradeCooldowns() {
		if (this.potionHealCooldown > 0) {
			this.potionHealCooldown--;
		}

		if (this.potionBuffCooldown > 0) {
			this.potionBuffCooldown--;
		}

		if (this.potionHarmCooldown > 0) {
			this.potionHarmCooldown--;
		}
	}

	/**
	 * Only hand and armor slots have an equipment counterpart. Storage, spellbook and upgrade
	 * changes are ignored here.
	 */
	private void syncInventorySlot(int slot) {
		switch (slot) {
			case MAIN_HAND_SLOT -> this.syncEquipmentSlot(MAIN_HAND_SLOT, EquipmentSlot.MAINHAND);
			case OFF_HAND_SLOT -> this.syncEquipmentSlot(OFF_HAND_SLOT, EquipmentSlot.OFFHAND);
			case HEAD_SLOT -> this.syncEquipmentSlot(HEAD_SLOT, EquipmentSlot.HEAD);
			case CHEST_SLOT -> this.syncEquipmentSlot(CHEST_SLOT, EquipmentSlot.CHEST);
			case LEGS_SLOT -> this.syncEquipmentSlot(LEGS_SLOT, EquipmentSlot.LEGS);
			case FEET_SLOT -> this.syncEquipmentSlot(FEET_SLOT, EquipmentSlot.FEET);
			default -> {
			}
		}
	}

	/**
	 * Copies the inventory stack into the matching equipment slot. Saving and the death drop both
	 * use the inventory, so the equipment is only a mirror of it.
	 */
	private void syncEquipmentSlot(int inventorySlot, EquipmentSlot equipmentSlot) {
		ItemStack stack = this.wizardInventory.getStackInSlot(inventorySlot);
		this.m_8061_(equipmentSlot, stack);
		this.m_21409_(equipmentSlot, 0.0F);
	}

	/**
	 * Used after loading, so equipment matches the inventory that was just read.
	 */
	private void syncAllEquipmentFromInventory() {
		this.syncEquipmentSlot(MAIN_HAND_SLOT, EquipmentSlot.MAINHAND);
		this.syncEquipmentSlot(OFF_HAND_SLOT, EquipmentSlot.OFFHAND);
		this.syncEquipmentSlot(HEAD_SLOT, EquipmentSlot.HEAD);
		this.syncEquipmentSlot(CHEST_SLOT, EquipmentSlot.CHEST);
		this.syncEquipmentSlot(LEGS_SLOT, EquipmentSlot.LEGS);
		this.syncEquipmentSlot(FEET_SLOT, EquipmentSlot.FEET);
	}

	/**
	 * Opens the inventory menu for the player and writes this entity's network id into the opening
	 * buffer for the client side.
	 */
	public void openWizardInventory(ServerPlayer player) {
		NetworkHooks.openScreen(player, new SimpleMenuProvider((containerId, playerInventory, openingPlayer) -> new WizardInventoryMenu(containerId, playerInventory, this), Component.m_237115_("container.lantenor.wizard_inventory")), buffer -> buffer.writeInt(this.m_19879_()));
	}

	/**
	 * Does nothing without an active bag upgrade, including when the bag feature is turned off in
	 * config.
	 */
	public void openWizardBagInventory(ServerPlayer player) {
		if (!this.hasBagUpgrade()) {
			return;
		}

		NetworkHooks.openScreen(player, new SimpleMenuProvider((containerId, playerInventory, openingPlayer) -> new WizardBagMenu(containerId, playerInventory, this), Component.m_237115_("container.lantenor.wizard_bag")), buffer -> buffer.writeInt(this.m_19879_()));
	}

	/**
	 * Only the item-handler capability is overridden, and it exposes just the storage range; all
	 * others go to the inherited lookup.
	 */
	@Override
	public <T> LazyOptional<T> getCapability(Capability<T> capability, @Nullable Direction side) {
		if (capability == ForgeCapabilities.ITEM_HANDLER) {
			return this.wizardInventoryCapability.cast();
		}

		return super.getCapability(capability, side);
	}

	@Override
	public void invalidateCaps() {
		super.invalidateCaps();
		this.wizardInventoryCapability.invalidate();
	}

	@Override
	public void reviveCaps() {
		super.reviveCaps();
		this.wizardInventoryCapability = LazyOptional.of(() -> this.wizardAutomationInventory);
	}

	public boolean hasOwner() {
		return this.getOwnerUUID().isPresent();
	}

	public int getWizardLevel() {
		return this.f_19804_.m_135370_(WIZARD_LEVEL);
	}

	public int getMaxWizardLevel() {
		return WizardSummonConfig.getMaxWizardLevel();
	}

	/**
	 * Changes only the synced owner id. The ownership registry is updated separately, as m_6071_
	 * does right after calling this.
	 */
	public void setOwner(Player player) {
		this.f_19804_.m_135381_(OWNER_UUID, Optional.of(player.m_20148_()));
	}

	public Optional<UUID> getOwnerUUID() {
		return this.f_19804_.m_135370_(OWNER_UUID);
	}

	/**
	 * A ThreadLocal, so the flag set by one thread affects only m_6844_ calls made on that same
	 * thread.
	 */
	public static void setArmorVisibilityRenderPass(boolean renderingArmor) {
		ARMOR_VISIBILITY_RENDER_PASS.set(renderingArmor);
	}

	private static int getArmorVisibilityBit(EquipmentSlot slot) {
		return switch (slot) {
			case HEAD -> 1;
			case CHEST -> 1 << 1;
			case LEGS -> 1 << 2;
			case FEET -> 1 << 3;
			default -> 0;
		};
	}

	/**
	 * Non-armor slots have bit 0 and always count as visible.
	 */
	public boolean isArmorVisible(EquipmentSlot slot) {
		int bit = getArmorVisibilityBit(slot);
		return bit == 0 || (this.f_19804_.m_135370_(ARMOR_VISIBILITY_MASK) & bit) != 0;
	}

	/**
	 * For example, hiding the chest clears bit 2, so 0b1111 becomes 0b1101, and showing it again
	 * ORs the bit back in. Non-armor slots are ignored.
	 */
	public void setArmorVisible(EquipmentSlot slot, boolean visible) {
		int bit = getArmorVisibilityBit(slot);
		if (bit == 0) {
			return;
		}

		int mask = this.f_19804_.m_135370_(ARMOR_VISIBILITY_MASK);
		int updatedMask = visible ? (mask | bit) : (mask & ~bit);
		this.f_19804_.m_135381_(ARMOR_VISIBILITY_MASK, updatedMask & ALL_ARMOR_VISIBLE_MASK);
	}

	public void toggleArmorVisibility(EquipmentSlot slot) {
		this.setArmorVisible(slot, !this.isArmorVisible(slot));
	}

	/**
	 * During the armor render pass a hidden armor slot reads as empty. Outside that pass, and for
	 * any other slot, the real stack is returned.
	 */
	@Override
	public ItemStack m_6844_(EquipmentSlot slot) {
		ItemStack equipped = super.m_6844_(slot);
		if (ARMOR_VISIBILITY_RENDER_PASS.get() && getArmorVisibilityBit(slot) != 0 && !this.isArmorVisible(slot)) {
			return ItemStack.f_41583_;
		}

		return equipped;
	}

	public boolean canUpgradeWizard() {
		return this.getWizardLevel() < this.getMaxWizardLevel();
	}

	/**
	 * An upgrade raises the level by one and heals the wizard to the new maximum; at the maximum
	 * it returns false and changes nothing.
	 */
	public boolean upgradeWizardLevel() {
		if (!this.canUpgradeWizard()) {
			return false;
		}

		this.setWizardLevel(this.getWizardLevel() + 1, true);
		return true;
	}

	/**
	 * The public setter never heals; it only caps current health at the new maximum.
	 */
	public void setWizardLevel(int level) {
		this.setWizardLevel(level, false);
	}

	/**
	 * Clamps the level to 1..max, so 7 with a configured max of 5 gives 5, and 0 gives 1. Health
	 * and the other attributes are then reapplied for that level.
	 */
	private void setWizardLevel(int level, boolean healToFull) {
		int clampedLevel = Mth.m_14045_(level, DEFAULT_WIZARD_LEVEL, WizardSummonConfig.getMaxWizardLevel());
		this.f_19804_.m_135381_(WIZARD_LEVEL, clampedLevel);
		this.applyWizardLevelHealth(healToFull);
		this.applyConfiguredAttributes();
	}

	private void applyWizardLevelHealth(boolean healToFull) {
		AttributeInstance maxHealthAttribute = this.m_21051_(Attributes.f_22276_);
		if (maxHealthAttribute == null) {
			return;
		}

		// Sets the level-based max health and clamps (or fills) current health to it.
		double configuredMaxHealth = WizardSummonConfig.getHealthForLevel(this.getWizardLevel());
		maxHealthAttribute.m_22100_(configuredMaxHealth);
		// Recorded so refreshWizardLevelFromConfig can tell when the configured health for this
		// level has changed.
		this.lastAppliedConfiguredMaxHealth = configuredMaxHealth;

		if (healToFull) {
			this.m_21153_((float) configuredMaxHealth);
		} else if (this.m_21223_() > configuredMaxHealth) {
			this.m_21153_((float) configuredMaxHealth);
		}
	}

	/**
	 * Runs on every 20th tick. It lowers the level if the config maximum shrank, reapplies health
	 * when the configured value differs by more than 0.001, and reapplies the other attributes
	 * every time.
	 */
	private void refreshWizardLevelFromConfig() {
		if (this.f_19797_ % 20 != 0) {
			return;
		}

		int maxLevel = WizardSummonConfig.getMaxWizardLevel();
		if (this.getWizardLevel() > maxLevel) {
			this.f_19804_.m_135381_(WIZARD_LEVEL, maxLevel);
		}

		double expectedMaxHealth = WizardSummonConfig.getHealthForLevel(this.getWizardLevel());
		if (Math.abs(expectedMaxHealth - this.lastAppliedConfiguredMaxHealth) > 0.001D) {
			this.applyWizardLevelHealth(false);
		}
		this.applyConfiguredAttributes();
	}

	/**
	 * Levels above 1 add per-level amounts. For example, at level 3 with a base armor of 4 and 2
	 * per level, extraLevels is 2 and armor becomes 4 + 2 * 2 = 8. Follow range does not scale
	 * with level.
	 */
	private void applyConfiguredAttributes() {
		int extraLevels = Math.max(0, this.getWizardLevel() - 1);
		setAttributeBase(Attributes.f_22279_, WizardGameplayConfig.BASE_MOVEMENT_SPEED.get()
				+ (extraLevels * WizardSummonConfig.MOVEMENT_SPEED_PER_LEVEL.get()));
		setAttributeBase(Attributes.f_22277_, WizardGameplayConfig.BASE_FOLLOW_RANGE.get());
		setAttributeBase(Attributes.f_22284_, WizardGameplayConfig.BASE_ARMOR.get()
				+ (extraLevels * WizardSummonConfig.ARMOR_PER_LEVEL.get()));
		// Knockback resistance is clamped to 0..1, and the three spell attributes below to 0..100.
		setAttributeBase(Attributes.f_22278_, Mth.m_14008_(WizardGameplayConfig.BASE_KNOCKBACK_RESISTANCE.get()
				+ (extraLevels * WizardSummonConfig.KNOCKBACK_RESISTANCE_PER_LEVEL.get()), 0.0D, 1.0D));
		setAttributeBase(Attributes.f_22281_, WizardGameplayConfig.BASE_ATTACK_DAMAGE.get()
				+ (extraLevels * WizardSummonConfig.ATTACK_DAMAGE_PER_LEVEL.get()));
		setAttributeBase(Attributes.f_22283_, WizardGameplayConfig.BASE_ATTACK_SPEED.get()
				+ (extraLevels * WizardSummonConfig.ATTACK_SPEED_PER_LEVEL.get()));
		setAttributeBase(AttributeRegistry.SPELL_POWER.get(), Mth.m_14008_(WizardGameplayConfig.BASE_SPELL_POWER.get()
				+ (extraLevels * WizardSummonConfig.SPELL_POWER_PER_LEVEL.get()), 0.0D, 100.0D));
		setAttributeBase(AttributeRegistry.COOLDOWN_REDUCTION.get(), Mth.m_14008_(WizardGameplayConfig.BASE_COOLDOWN_REDUCTION.get()
				+ (extraLevels * WizardSummonConfig.COOLDOWN_REDUCTION_PER_LEVEL.get()), 0.0D, 100.0D));
		setAttributeBase(AttributeRegistry.CAST_TIME_REDUCTION.get(), Mth.m_14008_(WizardGameplayConfig.BASE_CAST_TIME_REDUCTION.get()
				+ (extraLevels * WizardSummonConfig.CAST_TIME_REDUCTION_PER_LEVEL.get()), 0.0D, 100.0D));
	}

	/**
	 * Writes only when the base differs by more than 1e-6, so the once-a-second refresh leaves
	 * unchanged values alone. An attribute the wizard lacks is skipped.
	 */
	private void setAttributeBase(Attribute attribute, double value) {
		AttributeInstance instance = this.m_21051_(attribute);
		if (instance != null && Math.abs(instance.m_22115_() - value) > 1.0E-6D) {
			instance.m_22100_(value);
		}
	}

	public CompanionMode getCompanionMode() {
		return CompanionMode.byId(this.f_19804_.m_135370_(COMPANION_MODE));
	}

	/**
	 * Null falls back to FOLLOWING. Staying and guarding anchor on the wizard's block at the
	 * moment of the switch, so choosing the same mode again moves the anchor to the current block.
	 */
	public void setCompanionMode(CompanionMode mode) {
		if (mode == null) {
			mode = CompanionMode.FOLLOWING;
		}

		this.f_19804_.m_135381_(COMPANION_MODE, mode.getId());

		// Server side: reset mode anchors, and drop the target for staying, guarding and wandering.
		if (!this.m_9236_().f_46443_) {
			// Every mode change restarts the teleport counter and stops current pathing, whichever
			// mode is chosen.
			this.setTeleportDelayTicks(0);
			this.m_21573_().m_26573_();

			if (mode == CompanionMode.STAYING) {
				this.stayPosition = this.m_20183_();
				this.guardCenter = null;
				this.m_6710_(null);
				this.m_21561_(false);
			} else if (mode == CompanionMode.GUARDING) {
				this.guardCenter = this.m_20183_();
				this.stayPosition = null;
				this.m_6710_(null);
				this.m_21561_(false);
			} else if (mode == CompanionMode.WANDERING) {
				this.stayPosition = null;
				this.guardCenter = null;
				this.m_6710_(null);
				this.m_21561_(false);
			} else {
				this.stayPosition = null;
				this.guardCenter = null;
			}
		}
	}

	/**
	 * A player who may not manage the wizard is ignored without a message. Otherwise the next mode
	 * is set and its name is shown to the player.
	 */
	public void cycleCompanionMode(Player player) {
		if (!this.canPlayerManage(player)) {
			return;
		}

		CompanionMode nextMode = this.getCompanionMode().next();
		this.setCompanionMode(nextMode);
		player.m_5661_(Component.m_237110_("message.lantenor.mode_changed", Component.m_237115_(nextMode.getTranslationKey())), true);
	}

	public CompanionAggressionMode getAggressionMode() {
		return CompanionAggressionMode.byId(this.f_19804_.m_135370_(AGGRESSION_MODE));
	}

	/**
	 * Null falls back to NEUTRAL. On the server the change wipes the target, marks, seen enemies
	 * and every retarget timer, so the new mode starts without old memory.
	 */
	public void setAggressionMode(CompanionAggressionMode mode) {
		if (mode == null) {
			mode = CompanionAggressionMode.NEUTRAL;
		}

		this.f_19804_.m_135381_(AGGRESSION_MODE, mode.getId());

		if (!this.m_9236_().f_46443_) {
			this.m_6710_(null);
			this.m_21561_(false);
			this.m_21573_().m_26573_();
			this.ownerMarkedEnemies.clear();
			this.seenEnemies.clear();
			this.postLosAttackTicks = 0;
			this.retargetCooldown = 0;
			this.aggressionScanCooldown = 0;
		}
	}

	public void cycleAggressionMode(Player player) {
		if (!this.canPlayerManage(player)) {
			return;
		}

		CompanionAggressionMode nextMode = this.getAggressionMode().next();
		this.setAggressionMode(nextMode);
		player.m_5661_(Component.m_237110_("message.lantenor.aggression_changed", Component.m_237115_(nextMode.getTranslationKey())), true);
	}

	public CompanionItemPickupMode getItemPickupMode() {
		return CompanionItemPickupMode.byId(this.f_19804_.m_135370_(ITEM_PICKUP_MODE));
	}

	/**
	 * Null becomes DISABLED. Stopping navigation on the server also abandons any walk toward an
	 * item.
	 */
	public void setItemPickupMode(CompanionItemPickupMode mode) {
		if (mode == null) {
			mode = CompanionItemPickupMode.DISABLED;
		}

		this.f_19804_.m_135381_(ITEM_PICKUP_MODE, mode.getId());
		if (!this.m_9236_().f_46443_) {
			this.m_21573_().m_26573_();
		}
	}

	public void cycleItemPickupMode(Player player) {
		if (!this.canPlayerManage(player)) {
			return;
		}

		CompanionItemPickupMode nextMode = this.getItemPickupMode().next();
		this.setItemPickupMode(nextMode);
		player.m_5661_(Component.m_237110_("message.lantenor.pickup_mode_changed", Component.m_237115_(nextMode.getTranslationKey())), true);
	}

	/**
	 * Seeking needs SEEK mode and an idle wizard: no target, no cast, no drink, no melee and no
	 * sword charge.
	 */
	public boolean canSeekDroppedItems() {
		return this.getItemPickupMode() == CompanionItemPickupMode.SEEK
				&& this.m_5448_() == null
				&& !this.isCasting()
				&& !this.isDrinkingPotion()
				&& !this.isMeleeActionActive()
				&& !this.isSwordChargeActive();
	}

	public boolean isSeekingDroppedItem() {
		return this.seekingDroppedItem;
	}

	public void setSeekingDroppedItem(boolean seekingDroppedItem) {
		this.seekingDroppedItem = seekingDroppedItem;
	}

	/**
	 * Works by simulation: true when the pickup rules allow the item and at least one of its items
	 * would fit.
	 */
	public boolean canStorePickedUpItem(ItemStack stack) {
		return stack != null
				&& !stack.m_41619_()
				&& this.isItemAllowedForPickup(stack)
				&& this.insertCollectedStack(stack, true).m_41613_() < stack.m_41613_();
	}

	/**
	 * Moves as much of the item entity's stack as fits into the wizard. It returns false and
	 * leaves the entity untouched if nothing fits, the item is filtered out, or pickup is
	 * disabled.
	 */
	public boolean tryCollectDroppedItem(ItemEntity itemEntity) {
		if (itemEntity == null
				|| !itemEntity.m_6084_()
				|| itemEntity.m_32063_()
				|| this.getItemPickupMode() == CompanionItemPickupMode.DISABLED) {
			return false;
		}

		ItemStack original = itemEntity.m_32055_();
		if (original.m_41619_() || !this.isItemAllowedForPickup(original)) {
			return false;
		}

		int originalCount = original.m_41613_();
		ItemStack remainder = this.insertCollectedStack(original, false);
		int pickedUpCount = originalCount - remainder.m_41613_();
		if (pickedUpCount <= 0) {
			return false;
		}

		this.m_21053_(itemEntity);
		this.m_7938_(itemEntity, pickedUpCount);
		this.m_5496_(SoundEvents.f_12019_, 0.2F, ((this.m_217043_().m_188501_() - this.m_217043_().m_188501_()) * 0.7F + 1.0F) * 2.0F);
		// A partial pickup leaves the item entity in place with the rest; a full pickup removes
		// it.
		if (remainder.m_41619_()) {
			itemEntity.m_146870_();
		} else {
			itemEntity.m_32045_(remainder);
		}

		return true;
	}

	/**
	 * Runs every ITEM_SCAN_INTERVAL_TICKS, at least every tick, in any mode except DISABLED. It
	 * collects items within 1.25 blocks sideways and 0.75 vertically of the wizard's box, nearest
	 * first, so close stacks fill free space before far ones.
	 */
	private void tickGroundItemPickup() {
		if (this.getItemPickupMode() == CompanionItemPickupMode.DISABLED) {
			return;
		}

		int interval = Math.max(1, WizardGameplayConfig.ITEM_SCAN_INTERVAL_TICKS.get());
		if (this.f_19797_ % interval != 0) {
			return;
		}

		List<ItemEntity> nearbyItems = this.m_9236_().m_6443_(ItemEntity.class,
				this.m_20191_().m_82377_(1.25D, 0.75D, 1.25D),
				item -> item.m_6084_() && !item.m_32063_() && !item.m_32055_().m_41619_());
		nearbyItems.sort(Comparator.comparingDouble(item -> this.m_20280_(item)));
		for (ItemEntity itemEntity : nearbyItems) {
			this.tryCollectDroppedItem(itemEntity);
		}
	}

	/**
	 * The blacklist wins over the whitelist. Both match full registry ids, ignoring case and
	 * surrounding spaces, and an empty whitelist allows every item that is not blacklisted. Items
	 * without a registry id are refused.
	 */
	private boolean isItemAllowedForPickup(ItemStack stack) {
		ResourceLocation id = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
		if (id == null) {
			return false;
		}

		String itemId = id.toString();
		List<? extends String> whitelist = WizardGameplayConfig.ITEM_PICKUP_WHITELIST.get();
		List<? extends String> blacklist = WizardGameplayConfig.ITEM_PICKUP_BLACKLIST.get();
		if (blacklist.stream().anyMatch(entry -> itemId.equalsIgnoreCase(entry.trim()))) {
			return false;
		}

		return whitelist.isEmpty() || whitelist.stream().anyMatch(entry -> itemId.equalsIgnoreCase(entry.trim()));
	}

	/**
	 * With an active bag upgrade the bag is filled first; whatever does not fit goes to the nine
	 * storage slots. Hands, armor and the book slot are never filled by pickup.
	 */
	private ItemStack insertCollectedStack(ItemStack stack, boolean simulate) {
		ItemStack remainder = stack.m_41777_();
		if (this.hasBagUpgrade()) {
			remainder = insertIntoHandler(this.bagInventory, STORAGE_START_SLOT, BAG_SLOT_COUNT, remainder, simulate);
		}
		return insertIntoHandler(this.wizardInventory, STORAGE_START_SLOT, STORAGE_SLOT_COUNT, remainder, simulate);
	}

	/**
	 * endSlot is capped at the handler's size, and the loop stops as soon as nothing is left to
	 * insert.
	 */
	private static ItemStack insertIntoHandler(ItemStackHandler handler, int startSlot, int slotCount, ItemStack stack, boolean simulate) {
		ItemStack remainder = stack.m_41777_();
		int endSlot = Math.min(handler.getSlots(), startSlot + slotCount);
		for (int slot = startSlot; slot < endSlot && !remainder.m_41619_(); slot++) {
			remainder = handler.insertItem(slot, remainder, simulate);
		}
		return remainder;
	}

	public boolean isFollowingMode() {
		return this.getCompanionMode() == CompanionMode.FOLLOWING;
	}

	public boolean isStayingMode() {
		return this.getCompanionMode() == CompanionMode.STAYING;
	}

	public boolean isWanderingMode() {
		return this.getCompanionMode() == CompanionMode.WANDERING;
	}

	public boolean isGuardingMode() {
		return this.getCompanionMode() == CompanionMode.GUARDING;
	}

	public boolean shouldShowStayingPose() {
		return this.getCompanionMode() == CompanionMode.STAYING
				&& this.m_5448_() == null
				&& !this.isCasting()
				&& !this.isDrinkingPotion();
	}

	public boolean canIdleWanderByMode() {
		return this.m_5448_() == null
				&& !this.isCasting()
				&& !this.isDrinkingPotion()
				&& this.getCompanionMode() == CompanionMode.WANDERING;
	}

	private boolean shouldUseOwnerCombatLogic() {
		return this.getAggressionMode().usesOwnerCombatLogic();
	}

	private void ensureStayPosition() {
		if (this.stayPosition == null) {
			this.stayPosition = this.m_20183_();
		}
	}

	private void ensureGuardCenter() {
		if (this.guardCenter == null) {
			this.guardCenter = this.m_20183_();
		}
	}

	public boolean hasGuardCenter() {
		return this.guardCenter != null;
	}

	@Nullable
	public BlockPos getGuardCenter() {
		return this.guardCenter;
	}

	/**
	 * Returns the center of the guard block horizontally and its bottom vertically; with no center
	 * set, the current block becomes the center first.
	 */
	public Vec3 getGuardCenterVec() {
		this.ensureGuardCenter();
		return new Vec3(this.guardCenter.m_123341_() + 0.5D, this.guardCenter.m_123342_(), this.guardCenter.m_123343_() + 0.5D);
	}

	// Guard range checks compare horizontal distance only, so sloped hills do not make the wizard seem far outside its area.
	public double distanceToGuardCenterSqr() {
		this.ensureGuardCenter();
		double dx = this.m_20185_() - (this.guardCenter.m_123341_() + 0.5D);
		double dz = this.m_20189_() - (this.guardCenter.m_123343_() + 0.5D);
		return dx * dx + dz * dz;
	}

	public boolean isInsideGuardArea(Entity entity) {
		if (entity == null) {
			return false;
		}

		return this.isInsideGuardArea(entity.m_20185_(), entity.m_20189_());
	}

	/**
	 * For example, with the center block at 10, 20 and a radius of 5, the point 13.5, 24.5 is 3
	 * and 4 from 10.5, 20.5. That gives 25 ≤ 25, so the point is inside.
	 */
	public boolean isInsideGuardArea(double x, double z) {
		this.ensureGuardCenter();
		double dx = x - (this.guardCenter.m_123341_() + 0.5D);
		double dz = z - (this.guardCenter.m_123343_() + 0.5D);
		return dx * dx + dz * dz <= square(GUARD_RADIUS.get());
	}

	/**
	 * Returns null when no owner id is set or when the level lookup finds no player with that id.
	 */
	@Nullable
	public Player getOwnerPlayer() {
		Optional<UUID> owner = this.getOwnerUUID();
		if (owner.isEmpty()) {
			return null;
		}

		if (this.m_9236_() instanceof ServerLevel serverLevel) {
			return serverLevel.m_46003_(owner.get());
		}

		return this.m_9236_().m_46003_(owner.get());
	}

	public boolean isOwnedBy(Entity entity) {
		return entity instanceof Player player && this.getOwnerUUID().isPresent() && this.getOwnerUUID().get().equals(player.m_20148_());
	}

	// Owners can always manage; creative players can manage ownerless wizards, and owned ones if the config allows it.
	public boolean canPlayerManage(Player player) {
		if (player == null) {
			return false;
		}

		if (this.isOwnedBy(player)) {
			return true;
		}

		if (!this.hasOwner() && player.m_7500_()) {
			return true;
		}

		return this.hasOwner() && player.m_7500_() && CREATIVE_CAN_MANAGE_OWNED_WIZARD.get();
	}

	public boolean isCompanionAlly(@Nullable Entity entity) {
		if (entity == null) {
			return false;
		}

		// A projectile counts as an ally only when its owner does; ownerless projectiles are never
		// allies.
		if (entity instanceof Projectile projectile) {
			Entity projectileOwner = projectile.m_19749_();
			return projectileOwner != null && this.isCompanionAlly(projectileOwner);
		}

		if (!(entity instanceof LivingEntity livingEntity)) {
			return false;
		}

		Player owner = this.getOwnerPlayer();
		// Ally rules: self, owner, teams, shared owners, the owner's pets and mounts, and related summons.
		if (livingEntity == this) {
			return true;
		}

		if (owner != null && livingEntity == owner) {
			return true;
		}

		if (this.isOwnedBy(livingEntity)) {
			return true;
		}

		if (this.sameTeam(this, livingEntity)) {
			return true;
		}

		if (this.hasSameOwner(this, livingEntity)) {
			return true;
		}

		if (owner != null && this.sameTeam(owner, livingEntity)) {
			return true;
		}

		if (owner != null) {
			if (owner.m_7307_(livingEntity) || livingEntity.m_7307_(owner)) {
				return true;
			}

			if (livingEntity.m_20363_(owner) || owner.m_20363_(livingEntity)) {
				return true;
			}

			if (livingEntity instanceof TamableAnimal tameable) {
				UUID targetOwnerId = tameable.m_21805_();
				if (targetOwnerId != null && targetOwnerId.equals(owner.m_20148_())) {
					return true;
				}
			}

			if (livingEntity instanceof AbstractHorse horse) {
				UUID targetOwnerId = horse.m_21805_();
				if (targetOwnerId != null && targetOwnerId.equals(owner.m_20148_())) {
					return true;
				}
			}
		}

		// Other wizards are allies only when both have an owner and the owners are the same; two
		// ownerless wizards are not allies.
		if (livingEntity instanceof AlliedWizardEntity otherWizard) {
			return this.getOwnerUUID().isPresent() && otherWizard.getOwnerUUID().isPresent()
					&& this.getOwnerUUID().get().equals(otherWizard.getOwnerUUID().get());
		}

		// A summon is an ally when it was summoned by this wizard, by the owner, or by a wizard
		// with the same owner. Failing those, its summoner must be allied with the owner through
		// m_7307_ in either direction. A summon with no summoner is never an ally.
		if (livingEntity instanceof IMagicSummon summon) {
			Entity summonerEntity = summon.getSummoner();
			if (summonerEntity == null) {
				return false;
			}

			if (summonerEntity.m_20148_().equals(this.m_20148_())) {
				return true;
			}

			if (owner != null && summonerEntity.m_20148_().equals(owner.m_20148_())) {
				return true;
			}

			if (summonerEntity instanceof AlliedWizardEntity otherSummonerWizard) {
				return this.getOwnerUUID().isPresent() && otherSummonerWizard.getOwnerUUID().isPresent()
						&& this.getOwnerUUID().get().equals(otherSummonerWizard.getOwnerUUID().get());
			}

			return owner != null && (owner.m_7307_(summonerEntity) || summonerEntity.m_7307_(owner));
		}

		return false;
	}

	/**
	 * Both entities need a team, and the teams must be equal; two entities without a team are not
	 * on the same team.
	 */
	private boolean sameTeam(Entity first, Entity second) {
		if (first == null || second == null) {
			return false;
		}

		Team firstTeam = first.m_5647_();
		Team secondTeam = second.m_5647_();
		return firstTeam != null && firstTeam.equals(secondTeam);
	}

	private boolean hasSameOwner(Entity first, Entity second) {
		if (first instanceof IMagicSummon firstSummon && second instanceof IMagicSummon secondSummon) {
			Entity firstSummoner = firstSummon.getSummoner();
			Entity secondSummoner = secondSummon.getSummoner();
			return firstSummoner != null
					&& secondSummoner != null
					&& firstSummoner.m_20148_().equals(secondSummoner.m_20148_());
		}

		if (first instanceof AlliedWizardEntity firstWizard && second instanceof AlliedWizardEntity secondWizard) {
			return firstWizard.getOwnerUUID().isPresent()
					&& secondWizard.getOwnerUUID().isPresent()
					&& firstWizard.getOwnerUUID().get().equals(secondWizard.getOwnerUUID().get());
		}

		return false;
	}

	/**
	 * Creative and spectator players are protected and are never valid targets.
	 */
	public boolean isProtectedPlayerTarget(@Nullable Entity entity) {
		return entity instanceof Player player && (player.m_7500_() || player.m_5833_());
	}

	@Override
	public boolean m_7307_(Entity other) {
		return this.isCompanionAlly(other) || super.m_7307_(other);
	}

	/**
	 * Protected players and allies are rejected before the inherited attack rules are consulted.
	 */
	@Override
	public boolean m_6779_(LivingEntity target) {
		return target != null && !this.isProtectedPlayerTarget(target) && !this.isCompanionAlly(target) && super.m_6779_(target);
	}

	/**
	 * Damage whose attacker, direct source or projectile owner is an ally is refused before the
	 * inherited handling, so friendly spells and arrows never hurt the wizard.
	 */
	@Override
	public boolean m_6469_(DamageSource source, float amount) {
		Entity attacker = source.m_7639_();
		Entity directEntity = source.m_7640_();

		if (attacker != null && this.isCompanionAlly(attacker)) {
			return false;
		}

		if (directEntity != null && this.isCompanionAlly(directEntity)) {
			return false;
		}

		if (directEntity instanceof Projectile projectile) {
			Entity projectileOwner = projectile.m_19749_();
			if (projectileOwner != null && this.isCompanionAlly(projectileOwner)) {
				return false;
			}
		}

		return super.m_6469_(source, amount);
	}

	/**
	 * On the server the owner, if present in the level, receives the death message.
	 */
	@Override
	public void m_6667_(DamageSource cause) {
		Player owner = this.getOwnerPlayer();
		if (owner != null && !this.m_9236_().f_46443_) {
			owner.m_5661_(cause.m_6157_(this), false);
		}

		super.m_6667_(cause);
	}

	/**
	 * Only DISCARDED and KILLED removals unregister the wizard from the ownership registry; other
	 * reasons, such as unloading, keep its entry.
	 */
	@Override
	public void m_142687_(Entity.RemovalReason reason) {
		if (!this.m_9236_().f_46443_ && (reason == Entity.RemovalReason.DISCARDED || reason == Entity.RemovalReason.KILLED)
				&& this.m_9236_() instanceof ServerLevel serverLevel) {
			WizardOwnershipData.get(serverLevel.m_7654_()).unregister(serverLevel.m_7654_(), this.getOwnerUUID().orElse(null), this.m_20148_());
		}

		// Removed wizards must not leave a support guard registered.
		clearSupportSpellGuard();
		super.m_142687_(reason);
	}

	public boolean hasSpellBook() {
		return !this.wizardInventory.getStackInSlot(SPELLBOOK_SLOT).m_41619_();
	}

	public ItemStack getSpellBook() {
		return this.wizardInventory.getStackInSlot(SPELLBOOK_SLOT);
	}

	/**
	 * An empty stack clears the slot, and an invalid book is ignored without change. A valid book
	 * is stored as a single item.
	 */
	public void setSpellBook(ItemStack stack) {
		if (stack.m_41619_()) {
			this.wizardInventory.setStackInSlot(SPELLBOOK_SLOT, ItemStack.f_41583_);
			return;
		}

		if (!isValidCompanionSpellbook(stack)) {
			return;
		}

		ItemStack copy = stack.m_41777_();
		copy.m_41764_(1);
		this.wizardInventory.setStackInSlot(SPELLBOOK_SLOT, copy);
	}

	public ItemStack removeSpellBook() {
		return this.wizardInventory.extractItem(SPELLBOOK_SLOT, 1, false);
	}

	/**
	 * Handles main-hand clicks only. After an optional claim, players who may not manage the
	 * wizard are refused. Carrier and upgrade-crystal items get PASS, and a plain click opens the
	 * inventory. Sneaking with an empty hand takes the book, and sneaking with a valid book hands
	 * it over.
	 */
	@Override
	protected InteractionResult m_6071_(Player player, InteractionHand hand) {
		if (hand != InteractionHand.MAIN_HAND) {
			return InteractionResult.PASS;
		}

		// An ownerless wizard is claimed by the first non-creative player to interact with it, if the config allows.
		if (!this.hasOwner() && OWNERLESS_WIZARD_CAN_BE_CLAIMED.get() && !player.m_7500_() && !this.m_9236_().f_46443_
				&& this.m_9236_() instanceof ServerLevel serverLevel) {
			this.setOwner(player);
			WizardOwnershipData.get(serverLevel.m_7654_()).register(player.m_20148_(), this.m_20148_());
		}

		if (!this.canPlayerManage(player)) {
			if (!this.m_9236_().f_46443_) {
				player.m_5661_(Component.m_237115_("message.lantenor.not_owner"), true);
			}
			return InteractionResult.FAIL;
		}

		ItemStack interactionStack = player.m_21120_(hand);
		if (WizardGameplayConfig.CARRIER_ENABLED.get()
				&& interactionStack.m_150930_(ModItems.WIZARD_CARRIER.get())) {
			return InteractionResult.PASS;
		}

		if (interactionStack.m_150930_(ModItems.WIZARD_UPGRADE_CRYSTAL.get())) {
			return InteractionResult.PASS;
		}

		if (!player.m_6144_()) {
			if (!this.m_9236_().f_46443_ && player instanceof ServerPlayer serverPlayer) {
				this.openWizardInventory(serverPlayer);
			}
			return InteractionResult.m_19078_(this.m_9236_().f_46443_);
		}

		// Book handling happens only on the server; the client just reports success.
		if (this.m_9236_().f_46443_) {
			return InteractionResult.SUCCESS;
		}

		ItemStack held = player.m_21205_();
		if (held.m_41619_()) {
			if (!this.hasSpellBook()) {
				player.m_5661_(Component.m_237115_("message.lantenor.book_missing"), true);
				return InteractionResult.FAIL;
			}

			player.m_21008_(InteractionHand.MAIN_HAND, this.removeSpellBook());
			player.m_5661_(Component.m_237115_("message.lantenor.book_taken"), true);
			return InteractionResult.CONSUME;
		}

		if (!isValidCompanionSpellbook(held)) {
			player.m_5661_(Component.m_237115_("message.lantenor.needs_spellbook"), true);
			return InteractionResult.FAIL;
		}

		if (this.hasSpellBook()) {
			player.m_5661_(Component.m_237115_("message.lantenor.already_has_book"), true);
			return InteractionResult.FAIL;
		}

		// One book is split off the held stack and stored in the book slot.
		this.setSpellBook(held.m_41620_(1));
		player.m_5661_(Component.m_237115_("message.lantenor.book_given"), true);
		return InteractionResult.CONSUME;
	}

	public boolean castAtEntity(AbstractSpell spell, int spellLevel, LivingEntity target) {
		return castAtEntityInternal(spell, spellLevel, target, false);
	}

	public boolean recastAtEntity(AbstractSpell spell, int spellLevel, LivingEntity target) {
		return castAtEntityInternal(spell, spellLevel, target, true);
	}

	/**
	 * Fails without side effects on a null or dead target, while casting or drinking, or when a
	 * normal cast is on cooldown. A summon spell also fails while any summon batch is active.
	 * Recasts skip both the cooldown check and the new cooldown.
	 */
	private boolean castAtEntityInternal(AbstractSpell spell, int spellLevel, LivingEntity target, boolean recast) {
		if (spell == null || target == null || !target.m_6084_()) {
			return false;
		}

		if (this.isCasting() || this.isDrinkingPotion() || (!recast && this.isSpellOnCooldown(spell))) {
			return false;
		}

		boolean summonCast = !recast && CompanionSpellRoles.getRole(spell) == CompanionSpellRole.SUMMON;
		if (summonCast && hasActiveSummonBatch(spell)) {
			return false;
		}

		this.selfHealCasting = false;
		this.currentCastTarget = target;
		// A target that is an ally is neither made the attack target nor marked as an enemy.
		if (!this.isCompanionAlly(target)) {
			this.m_6710_(target);
			this.markEnemy(target);
		}

		this.turnTowardEntityNow(target);
		this.m_21563_().m_24960_(target, 30.0F, 30.0F);
		this.getMagicData().setAdditionalCastData(new TargetEntityCastData(target));

		// Summons are tracked by comparing owned-summon snapshots from before and after the cast.
		if (summonCast) {
			this.beginSummonCastTracking(spell);
		}

		// Summons that appear during this call are credited at once; later ones are caught on each
		// AI step until the cast ends.
		this.initiateCastSpell(spell, spellLevel);
		if (summonCast) {
			this.captureNewSummonsForPendingCast();
		}

		// A started normal cast puts the spell on cooldown. A summon cast that did not start drops
		// its snapshot, so nothing gets credited to it.
		boolean started = this.isCasting();
		if (started && !recast) {
			this.startSpellCooldown(spell, spellLevel);
		} else if (summonCast) {
			this.clearPendingSummonCastTracking();
		}
		return started;
	}

	/**
	 * Answers on the server only. It first prunes tracked ids the wizard no longer owns, then
	 * reports whether this spell still has a live batch.
	 */
	public boolean hasActiveSummonBatch(@Nullable AbstractSpell spell) {
		if (spell == null || this.m_9236_().f_46443_) {
			return false;
		}

		String spellId = spell.getSpellId();
		Set<UUID> currentlyOwnedSummons = SummonManager.getSummons(this);
		this.activeSummonsBySpell.entrySet().removeIf(entry -> {
			entry.getValue().removeIf(uuid -> !currentlyOwnedSummons.contains(uuid));
			return entry.getValue().isEmpty();
		});

		Set<UUID> trackedSummons = this.activeSummonsBySpell.get(spellId);
		if (trackedSummons != null && !trackedSummons.isEmpty()) {
			return true;
		}

		Set<UUID> assignedSummons = new HashSet<>();
		this.activeSummonsBySpell.values().forEach(assignedSummons::addAll);
		// Any owned summon not credited to a spell also counts as active, so unknown summons block
		// every new summon cast.
		return currentlyOwnedSummons.stream().anyMatch(uuid -> !assignedSummons.contains(uuid));
	}

	private void beginSummonCastTracking(AbstractSpell spell) {
		// Snapshot the summons owned before the cast starts.
		this.pendingSummonSpellId = spell.getSpellId();
		this.pendingSummonKnownIds.clear();
		this.pendingSummonKnownIds.addAll(SummonManager.getSummons(this));
	}

	/**
	 * Credits summons owned now but missing from the snapshot to the pending spell id, then
	 * refreshes the snapshot. Each new summon is therefore counted once across repeated calls.
	 */
	private void captureNewSummonsForPendingCast() {
		if (this.pendingSummonSpellId == null || this.pendingSummonSpellId.isBlank()) {
			return;
		}

		Set<UUID> currentlyOwnedSummons = SummonManager.getSummons(this);
		Set<UUID> trackedSummons = this.activeSummonsBySpell.get(this.pendingSummonSpellId);
		for (UUID summonId : currentlyOwnedSummons) {
			if (this.pendingSummonKnownIds.contains(summonId)) {
				continue;
			}

			if (trackedSummons == null) {
				// Once a cap is reached, crediting stops. Uncredited summons still enter the
				// snapshot below, and through hasActiveSummonBatch they keep blocking summon
				// casts.
				if (this.activeSummonsBySpell.size() >= MAX_TRACKED_SUMMON_SPELLS) {
					break;
				}
				trackedSummons = new HashSet<>();
				this.activeSummonsBySpell.put(this.pendingSummonSpellId, trackedSummons);
			}

			if (trackedSummons.size() >= MAX_TRACKED_SUMMONS_PER_SPELL) {
				break;
			}
			trackedSummons.add(summonId);
		}

		// The next call only looks at summons that appear after this point.
		this.pendingSummonKnownIds.clear();
		this.pendingSummonKnownIds.addAll(currentlyOwnedSummons);
	}

	private void clearPendingSummonCastTracking() {
		this.pendingSummonSpellId = null;
		this.pendingSummonKnownIds.clear();
	}

	// Support casts target allies: they clear the attack target and arm the support guard for the cast.
	public boolean castSupportAtEntity(AbstractSpell spell, int spellLevel, LivingEntity target) {
		return castSupportAtEntityInternal(spell, spellLevel, target, false);
	}

	public boolean recastSupportAtEntity(AbstractSpell spell, int spellLevel, LivingEntity target) {
		return castSupportAtEntityInternal(spell, spellLevel, target, true);
	}

	/**
	 * The target must be a live ally. The wizard drops its attack target, stops moving and arms
	 * the support guard before the cast begins. A cast that does not start disarms the guard
	 * again.
	 */
	private boolean castSupportAtEntityInternal(AbstractSpell spell, int spellLevel, LivingEntity target, boolean recast) {
		if (spell == null || target == null || !target.m_6084_() || !this.isCompanionAlly(target)) {
			return false;
		}

		if (this.isCasting() || this.isDrinkingPotion() || (!recast && this.isSpellOnCooldown(spell))) {
			return false;
		}

		this.selfHealCasting = false;
		this.m_6710_(null);
		this.m_21561_(false);
		this.m_21573_().m_26573_();
		this.beginSupportSpellGuard();
		this.currentCastTarget = target;
		this.turnTowardEntityNow(target);
		this.m_21563_().m_24960_(target, 30.0F, 30.0F);
		this.getMagicData().setAdditionalCastData(new TargetEntityCastData(target));
		this.initiateCastSpell(spell, spellLevel);

		boolean started = this.isCasting();
		if (started && !recast) {
			this.startSpellCooldown(spell, spellLevel);
		} else if (!started) {
			this.clearSupportSpellGuard();
		}
		return started;
	}

	public boolean castSelf(AbstractSpell spell, int spellLevel) {
		return this.castSelfInternal(spell, spellLevel, false);
	}

	public boolean recastSelf(AbstractSpell spell, int spellLevel) {
		return this.castSelfInternal(spell, spellLevel, true);
	}

	/**
	 * Always targets the wizard itself. An instant spell counts as started even though isCasting
	 * is false afterwards, so it still gets a cooldown.
	 */
	private boolean castSelfInternal(AbstractSpell spell, int spellLevel, boolean recast) {
		if (spell == null) {
			return false;
		}

		if (this.isCasting() || this.isDrinkingPotion() || (!recast && this.isSpellOnCooldown(spell))) {
			return false;
		}

		this.selfHealCasting = CompanionSpellRoles.getRole(spell) == CompanionSpellRole.SELF_HEAL;
		this.currentCastTarget = this;
		this.getMagicData().setAdditionalCastData(new TargetEntityCastData(this));
		this.initiateCastSpell(spell, spellLevel);

		boolean started = this.isCasting() || spell.getCastType() == CastType.INSTANT;
		if (started && !recast) {
			this.startSpellCooldown(spell, spellLevel);
		} else if (!started) {
			this.selfHealCasting = false;
		}
		return started;
	}

	public boolean isSpellOnCooldown(AbstractSpell spell) {
		return this.getSpellCooldownTicks(spell) > 0;
	}

	/**
	 * Cooldowns are keyed by spell id; an id with no entry, or a null spell, means ready.
	 */
	public int getSpellCooldownTicks(AbstractSpell spell) {
		if (spell == null) {
			return 0;
		}

		return spellCooldowns.getOrDefault(spell.getSpellId(), 0);
	}

	/**
	 * For example, an effective cast time of 20 and a cooldown of 100 store 120, which
	 * tickSpellCooldowns removes 120 AI steps later. Cast time counts as at least 1.
	 */
	private void startSpellCooldown(AbstractSpell spell, int spellLevel) {
		if (spell == null) {
			return;
		}

		int castTime = Math.max(1, spell.getEffectiveCastTime(spellLevel, this));
		int spellCooldown = this.getEffectiveSpellCooldown(spell);
		spellCooldowns.put(spell.getSpellId(), castTime + spellCooldown);
	}

	private int getEffectiveSpellCooldown(AbstractSpell spell) {
		if (spell == null) {
			return 0;
		}

		return this.getEffectiveCooldownTicks(spell.getSpellCooldown());
	}

	/**
	 * The multiplier is 2 minus the soft-capped attribute value, clamped to 0..10 and floored. If
	 * the soft cap gives 1.25, a base of 100 becomes 75. A missing attribute or a non-finite
	 * result leaves the base unchanged, and a zero or negative base gives 0.
	 */
	public int getEffectiveCooldownTicks(int baseCooldown) {
		baseCooldown = Math.max(0, baseCooldown);
		if (baseCooldown <= 0) {
			return 0;
		}

		AttributeInstance cooldownReduction = this.m_21051_(AttributeRegistry.COOLDOWN_REDUCTION.get());
		if (cooldownReduction == null) {
			return baseCooldown;
		}

		double cooldownMultiplier = 2.0D - Utils.softCapFormula(this.m_21133_(AttributeRegistry.COOLDOWN_REDUCTION.get()));
		if (Double.isNaN(cooldownMultiplier) || Double.isInfinite(cooldownMultiplier)) {
			return baseCooldown;
		}

		cooldownMultiplier = Mth.m_14008_(cooldownMultiplier, 0.0D, 10.0D);
		return Math.max(0, Mth.m_14107_(baseCooldown * cooldownMultiplier));
	}

	/**
	 * The same formula as the cooldown, applied to the cast-time reduction attribute for
	 * preparation delays.
	 */
	public int getEffectiveCastPreparationTicks(int baseTicks) {
		baseTicks = Math.max(0, baseTicks);
		if (baseTicks <= 0) {
			return 0;
		}

		AttributeInstance castTimeReduction = this.m_21051_(AttributeRegistry.CAST_TIME_REDUCTION.get());
		if (castTimeReduction == null) {
			return baseTicks;
		}

		double castTimeMultiplier = 2.0D - Utils.softCapFormula(this.m_21133_(AttributeRegistry.CAST_TIME_REDUCTION.get()));
		if (Double.isNaN(castTimeMultiplier) || Double.isInfinite(castTimeMultiplier)) {
			return baseTicks;
		}

		castTimeMultiplier = Mth.m_14008_(castTimeMultiplier, 0.0D, 10.0D);
		return Math.max(0, Mth.m_14107_(baseTicks * castTimeMultiplier));
	}

	/**
	 * Decrements every entry and then drops those at zero or below, so an entry of 1 disappears on
	 * the next step.
	 */
	private void tickSpellCooldowns() {
		if (this.spellCooldowns.isEmpty()) {
			return;
		}

		spellCooldowns.replaceAll((spellId, ticksLeft) -> ticksLeft - 1);
		spellCooldowns.entrySet().removeIf(entry -> entry.getValue() <= 0);
	}

	/**
	 * A combat drink needs a live hostile target, health below COMBAT_POTION_HEALTH_RATIO and a
	 * successful POTION_DRINK_CHANCE roll. A non-positive max health counts as full health, so no
	 * drink starts then.
	 */
	public boolean tryStartCombatHealingPotion() {
		if (this.m_9236_().f_46443_ || !ENABLE_PERSONAL_HEALING_POTION.get()) {
			return false;
		}

		LivingEntity target = this.getValidHostilePotionTarget();
		if (target == null) {
			return false;
		}

		float healthRatio = this.m_21233_() <= 0.0F ? 1.0F : this.m_21223_() / this.m_21233_();
		if (healthRatio >= COMBAT_POTION_HEALTH_RATIO.get().floatValue()
				|| this.m_217043_().m_188501_() >= POTION_DRINK_CHANCE.get()) {
			return false;
		}

		return this.tryStartHealingPotion(COMBAT_POTION_COOLDOWN_TICKS.get());
	}

	// Drinks at once when no hostile target is close; otherwise starts a retreat attempt and drinks once far enough away.
	public boolean tryStartHealingPotion(int cooldownTicks) {
		// Every gate must be clear: server side, feature on, no blocking recast, and not casting,
		// drinking or retreating. Both the idle cooldown and the retry delay must also be zero,
		// and full health refuses as well.
		if (this.m_9236_().f_46443_
				|| !ENABLE_PERSONAL_HEALING_POTION.get()
				|| (BLOCK_POTIONS_DURING_RECAST.get() && this.isSpellRecastSequenceActive())
				|| this.isCasting()
				|| this.isDrinkingPotion()
				|| this.isPreparingHealingPotionRetreat()
				|| this.idlePotionCooldown > 0
				|| this.potionRetreatRetryTicks > 0) {
			return false;
		}

		if (this.m_21223_() >= this.m_21233_()) {
			return false;
		}

		LivingEntity target = this.getValidHostilePotionTarget();
		// During melee, or with the target within POTION_MIN_START_DISTANCE, the drink is
		// deferred. A retreat window opens and the cooldown is held until the drink actually
		// starts. The call still returns true.
		if (this.isMeleeActionActive() || (target != null
				&& this.m_20280_(target) <= square(POTION_MIN_START_DISTANCE.get()))) {
			this.potionRetreatAttemptTicks = POTION_RETREAT_ATTEMPT_TICKS.get();
			this.pendingHealingPotionCooldownTicks = Math.max(0, cooldownTicks);
			this.m_21561_(true);
			return true;
		}

		this.beginHealingPotionDrink(cooldownTicks);
		return true;
	}

	public boolean isPreparingHealingPotionRetreat() {
		return this.potionRetreatAttemptTicks > 0;
	}

	// True while retreating to drink or while drinking.
	public boolean isHealingPotionSurvivalActionActive() {
		return this.isPreparingHealingPotionRetreat() || this.isDrinkingPotion();
	}

	/**
	 * The cooldown is written to idlePotionCooldown, so idle and combat drinks share a single
	 * lockout.
	 */
	private void beginHealingPotionDrink(int cooldownTicks) {
		this.potionRetreatAttemptTicks = 0;
		this.pendingHealingPotionCooldownTicks = 0;
		this.startDrinkingPotion();
		this.idlePotionCooldown = Math.max(0, cooldownTicks);
	}

	/**
	 * A failed retreat also blocks retries for at least 40 ticks. A retreat ended because health
	 * is full passes false and adds no delay.
	 */
	private void cancelHealingPotionRetreatAttempt(boolean applyRetryDelay) {
		this.potionRetreatAttemptTicks = 0;
		this.pendingHealingPotionCooldownTicks = 0;
		if (applyRetryDelay) {
			this.potionRetreatRetryTicks = Math.max(this.potionRetreatRetryTicks, POTION_RETREAT_RETRY_DELAY_TICKS);
		}
	}

	@Nullable
	private LivingEntity getValidHostilePotionTarget() {
		LivingEntity target = this.m_5448_();
		if (target == null || !target.m_6084_() || this.isCompanionAlly(target)) {
			return null;
		}

		return target;
	}

	/**
	 * Per AI step the retry delay counts down. A retreat in progress ends on full health, and is
	 * cancelled with delay if a cast or drink started. It pauses during melee and drinks once the
	 * target is gone or beyond POTION_MIN_START_DISTANCE. Otherwise it spends one step of its
	 * window and cancels with delay when the window runs out.
	 */
	private void tickHealingPotionRetreatAttempt() {
		if (this.potionRetreatRetryTicks > 0) {
			this.potionRetreatRetryTicks--;
		}

		if (!this.isPreparingHealingPotionRetreat()) {
			return;
		}

		if (this.m_21223_() >= this.m_21233_()) {
			this.cancelHealingPotionRetreatAttempt(false);
			return;
		}

		if (this.isCasting() || this.isDrinkingPotion()) {
			this.cancelHealingPotionRetreatAttempt(true);
			return;
		}

		if (this.isMeleeActionActive()) {
			return;
		}

		LivingEntity target = this.getValidHostilePotionTarget();
		if (target == null || this.m_20280_(target) > square(POTION_MIN_START_DISTANCE.get())) {
			this.beginHealingPotionDrink(Math.max(0, this.pendingHealingPotionCooldownTicks));
			return;
		}

		this.potionRetreatAttemptTicks--;
		if (this.potionRetreatAttemptTicks <= 0) {
			this.cancelHealingPotionRetreatAttempt(true);
		}
	}

	/**
	 * An idle drink needs no target, health below IDLE_POTION_HEALTH_RATIO and a passed chance
	 * roll. The idle cooldown counts down even while other actions are blocking drinks.
	 */
	private void handleIdlePotion() {
		if (this.m_9236_().f_46443_) {
			return;
		}

		if (this.idlePotionCooldown > 0) {
			this.idlePotionCooldown--;
		}

		if (this.isPreparingHealingPotionRetreat()
				|| (BLOCK_POTIONS_DURING_RECAST.get() && this.isSpellRecastSequenceActive())
				|| this.isCasting()
				|| this.isDrinkingPotion()) {
			return;
		}

		if (this.idlePotionCooldown > 0 || this.potionRetreatRetryTicks > 0) {
			return;
		}

		// With zero max health the ratio is NaN, which fails the < test, so the method returns
		// without drinking.
		float healthRatio = this.m_21223_() / this.m_21233_();
		if (this.m_5448_() != null || !(healthRatio < IDLE_POTION_HEALTH_RATIO.get().floatValue())) {
			return;
		}

		if (this.m_217043_().m_188501_() >= POTION_DRINK_CHANCE.get()) {
			return;
		}

		this.tryStartHealingPotion(IDLE_POTION_COOLDOWN_TICKS.get());
	}

	private void turnTowardEntityNow(LivingEntity target) {
		// Sets body, head and look rotation toward the target immediately.
		double dx = target.m_20185_() - this.m_20185_();
		double dz = target.m_20189_() - this.m_20189_();
		double dy = target.m_20188_() - this.m_20188_();
		double horizontal = Math.sqrt(dx * dx + dz * dz);
		// atan2 of dz and dx, minus 90 degrees, gives the yaw. For example, a target straight
		// along +z gives 90 - 90 = 0, and one along +x gives -90.
		float yaw = (float) (Mth.m_14136_(dz, dx) * (180.0F / (float) Math.PI)) - 90.0F;
		float pitch = (float) -(Mth.m_14136_(dy, horizontal) * (180.0F / (float) Math.PI));

		this.m_146922_(yaw);
		this.m_146926_(pitch);
		this.f_20885_ = yaw;
		this.f_20883_ = yaw;
	}

	/**
	 * Under an escape lock the request is ignored and the wizard keeps facing away from the locked
	 * enemy.
	 */
	public void faceEntityNow(LivingEntity target) {
		if (this.isSelfEscapeDirectionLockActive()) {
			this.enforceSelfEscapeDirectionLock();
			return;
		}

		if (target != null && target.m_6084_()) {
			this.turnTowardEntityNow(target);
		}
	}

	/**
	 * Pitch is levelled to 0. On the same spot, the reverse look vector sets the direction.
	 */
	public void faceAwayFromEntityNow(LivingEntity target) {
		if (target == null || !target.m_6084_()) {
			return;
		}

		double dx = this.m_20185_() - target.m_20185_();
		double dz = this.m_20189_() - target.m_20189_();
		if (dx * dx + dz * dz < 1.0E-6D) {
			Vec3 look = this.m_20154_();
			dx = -look.f_82479_;
			dz = -look.f_82481_;
		}

		float yaw = (float) (Mth.m_14136_(dz, dx) * (180.0F / (float) Math.PI)) - 90.0F;

		this.m_146922_(yaw);
		this.m_146926_(0.0F);
		this.f_20885_ = yaw;
		this.f_20883_ = yaw;
	}

	/**
	 * Per step: settle stale summon tracking and apply the escape lock. Run the inherited step,
	 * with this wizard exposed as the support-cast context during a support cast. Then capture new
	 * summons and run level config, cooldowns, potions, ally visibility, targeting, mode movement,
	 * ally-summon clearing and the support guard. Cast-end cleanup comes last, and the lock is
	 * enforced again at the end.
	 */
	@Override
	protected void m_8024_() {
		// Drop pending summon tracking once the cast that started it has ended.
		if (this.pendingSummonSpellId != null && !this.isCasting()) {
			this.clearPendingSummonCastTracking();
		}
		this.enforceSelfEscapeDirectionLock();
		// The previous context is restored afterwards, or removed when there was none, so a nested
		// step never leaves this wizard as the context.
		AlliedWizardEntity previousSupportCaster = ACTIVE_SUPPORT_CAST_CONTEXT.get();
		boolean exposeSupportCastContext = this.supportCastInProgress && this.isCasting();
		if (exposeSupportCastContext) {
			ACTIVE_SUPPORT_CAST_CONTEXT.set(this);
		}
		try {
			super.m_8024_();
		} finally {
			if (exposeSupportCastContext) {
				if (previousSupportCaster == null) {
					ACTIVE_SUPPORT_CAST_CONTEXT.remove();
				} else {
					ACTIVE_SUPPORT_CAST_CONTEXT.set(previousSupportCaster);
				}
			}
		}
		this.captureNewSummonsForPendingCast();
		if (this.pendingSummonSpellId != null && !this.isCasting()) {
			this.clearPendingSummonCastTracking();
		}
		this.refreshWizardLevelFromConfig();
		this.tickSpellCooldowns();
		this.tickPotionUpgradeCooldowns();
		this.tickHealingPotionRetreatAttempt();
		this.handleIdlePotion();
		this.updateFriendlyVisibilityTicks();
		this.updateTargetMemoryAndRetarget();
		this.handleCompanionModeMovement();
		this.clearAllySummonTargets(TARGET_DETECTION_RANGE.get());
		this.tickSupportSpellGuard();
		// While casting, the look control stays on the cast target every step; a self-target is
		// skipped.
		if (this.isCasting() && this.currentCastTarget != null && this.currentCastTarget != this && this.currentCastTarget.m_6084_()) {
			this.m_21563_().m_24960_(this.currentCastTarget, 30.0F, 30.0F);
		}
		// With no cast running, the per-cast state is reset and any escape lock is released, which
		// may hand the locked enemy back as target.
		if (!this.isCasting()) {
			this.currentCastTarget = null;
			this.selfHealCasting = false;
			this.supportCastInProgress = false;
			this.clearSelfEscapeDirectionLock();
		}
		this.enforceSelfEscapeDirectionLock();
	}

	/**
	 * Only staying and guarding are handled here; following and wandering are left entirely to
	 * their goals. Nothing runs while an item is being sought.
	 */
	private void handleCompanionModeMovement() {
		if (this.m_9236_().f_46443_) {
			return;
		}

		if (this.isSeekingDroppedItem()) {
			return;
		}

		CompanionMode mode = this.getCompanionMode();
		if (mode == CompanionMode.STAYING) {
			this.ensureStayPosition();
			Vec3 stayCenter = Vec3.m_82512_(this.stayPosition);
			// The wizard walks back only when more than 2 blocks from the stay center and neither
			// casting nor drinking; otherwise it stops pathing and holds still.
			if (this.m_20238_(stayCenter) > MODE_RETURN_DISTANCE_SQR && !this.isCasting() && !this.isDrinkingPotion()) {
				this.m_21573_().m_26519_(stayCenter.f_82479_, stayCenter.f_82480_, stayCenter.f_82481_, 1.0D);
			} else {
				this.m_21573_().m_26573_();
			}

			if (this.m_5448_() == null && !this.isCasting() && !this.isDrinkingPotion()) {
				this.m_21561_(false);
			}
			return;
		}

		if (mode == CompanionMode.GUARDING) {
			this.ensureGuardCenter();
			Vec3 guardCenter = this.getGuardCenterVec();

			// Drop targets that are invalid or lead beyond the chase limit, and walk back to the guard center.
			LivingEntity target = this.m_5448_();
			if (target != null) {
				double targetDistFromGuard = target.m_20238_(guardCenter);
				double wizardDistFromGuard = this.m_20238_(guardCenter);
				// The chase limit is GUARD_CHASE_MAX_DISTANCE when chasing outside the radius is
				// allowed, and GUARD_RADIUS otherwise. Both the target and the wizard must stay
				// within it from the guard center.
				double chaseLimit = GUARD_CAN_CHASE_OUTSIDE_RADIUS.get() ? GUARD_CHASE_MAX_DISTANCE.get() : GUARD_RADIUS.get();

				if (!target.m_6084_() || this.isCompanionAlly(target) || targetDistFromGuard > square(chaseLimit) || wizardDistFromGuard > square(chaseLimit)) {
					this.m_6710_(null);
					this.m_21561_(false);
					this.m_21573_().m_26573_();
					this.m_21573_().m_26519_(guardCenter.f_82479_, guardCenter.f_82480_, guardCenter.f_82481_, GUARD_RETURN_SPEED.get());
				}
				// While a valid target exists, the rest of guard movement is left to the combat
				// goals.
				return;
			}

			if (this.isCasting() || this.isDrinkingPotion()) {
				return;
			}

			// Support movement from the spell goal may run out to the same chase limit, and it is
			// left alone while within it.
			double supportMovementLimit = GUARD_CAN_CHASE_OUTSIDE_RADIUS.get() ? GUARD_CHASE_MAX_DISTANCE.get() : GUARD_RADIUS.get();
			if (this.bookSpellAttackGoal != null && this.bookSpellAttackGoal.isSupportMovementActive()
					&& this.distanceToGuardCenterSqr() <= square(supportMovementLimit)) {
				return;
			}

			if (this.distanceToGuardCenterSqr() > square(GUARD_RADIUS.get())) {
				this.m_21561_(false);
				this.m_21573_().m_26573_();
				this.m_21573_().m_26519_(guardCenter.f_82479_, guardCenter.f_82480_, guardCenter.f_82481_, GUARD_RETURN_SPEED.get());
				return;
			}

			// A path ending outside the guard radius is cancelled, so idle goals cannot lead the
			// wizard out of its area.
			BlockPos navigationTarget = this.m_21573_().m_26567_();
			if (navigationTarget != null && !this.isInsideGuardArea(navigationTarget.m_123341_() + 0.5D, navigationTarget.m_123343_() + 0.5D)) {
				this.m_21573_().m_26573_();
			}
		}
	}

	/**
	 * Clears the target of any live allied mob within range that is targeting this wizard, so
	 * allies stop fighting it.
	 */
	private void clearAllySummonTargets(double range) {
		AABB box = this.m_20191_().m_82400_(range);
		this.m_9236_().m_6443_(Mob.class, box, nearbyMob -> nearbyMob.m_6084_()
				&& nearbyMob.m_5448_() == this
				&& this.isCompanionAlly(nearbyMob))
				.forEach(nearbyMob -> nearbyMob.m_6710_(null));
	}

	/**
	 * False for null or dead entities; otherwise it uses the m_21574_ check against this wizard.
	 */
	private boolean hasLOS(@Nullable LivingEntity entity) {
		return entity != null && entity.m_6084_() && this.m_21574_().m_148306_(entity);
	}

	private boolean canAcquireAsNewTarget(@Nullable LivingEntity entity) {
		return entity != null
				&& entity.m_6084_()
				&& this.m_6779_(entity)
				&& !this.isCompanionAlly(entity)
				&& this.hasLOS(entity);
	}

	/**
	 * Records only live, attackable non-allies. Memory is refreshed only when the enemy is
	 * currently in sight.
	 */
	private void markEnemy(@Nullable LivingEntity enemy) {
		if (enemy == null || !enemy.m_6084_() || !this.m_6779_(enemy) || this.isCompanionAlly(enemy)) {
			return;
		}

		this.seenEnemies.add(enemy.m_20148_());
		if (this.hasLOS(enemy)) {
			this.postLosAttackTicks = LOST_LINE_OF_SIGHT_MEMORY_TICKS.get();
		}
	}

	/**
	 * For example, with 64 marks, adding a 65th evicts the oldest. Adding an id already present
	 * keeps its old position, so it may still be evicted first.
	 */
	private void markOwnerHit(@Nullable LivingEntity enemy) {
		if (enemy == null || !enemy.m_6084_() || !this.m_6779_(enemy) || this.isCompanionAlly(enemy)) {
			return;
		}

		this.ownerMarkedEnemies.add(enemy.m_20148_());
		while (this.ownerMarkedEnemies.size() > MAX_OWNER_MARKS) {
			Iterator<UUID> iterator = this.ownerMarkedEnemies.iterator();
			if (iterator.hasNext()) {
				iterator.next();
				iterator.remove();
			}
		}
	}

	/**
	 * Drops marks whose entity is gone, dead, unattackable or allied, or farther than the larger
	 * of the detection and drop ranges.
	 */
	private void pruneOwnerMarks() {
		if (!(this.m_9236_() instanceof ServerLevel serverLevel)) {
			return;
		}

		Iterator<UUID> iterator = this.ownerMarkedEnemies.iterator();
		while (iterator.hasNext()) {
			UUID id = iterator.next();
			Entity entity = serverLevel.m_8791_(id);
			if (!(entity instanceof LivingEntity livingEntity)
					|| !livingEntity.m_6084_()
					|| !this.m_6779_(livingEntity)
					|| this.isCompanionAlly(livingEntity)
					|| this.m_20280_(livingEntity) > square(this.getOwnerMarkMemoryRange())) {
				iterator.remove();
			}
		}
	}

	/**
	 * Seen enemies have no range limit; only entity validity is checked.
	 */
	private void pruneSeenEnemies() {
		if (!(this.m_9236_() instanceof ServerLevel serverLevel)) {
			return;
		}

		Iterator<UUID> iterator = this.seenEnemies.iterator();
		while (iterator.hasNext()) {
			UUID id = iterator.next();
			Entity entity = serverLevel.m_8791_(id);
			if (!(entity instanceof LivingEntity livingEntity)
					|| !livingEntity.m_6084_()
					|| !this.m_6779_(livingEntity)
					|| this.isCompanionAlly(livingEntity)) {
				iterator.remove();
			}
		}
	}

	/**
	 * With PRIORITIZE_NEAREST_ENEMY on, the nearest visible seen enemy within range wins. With it
	 * off, the first match in the set's iteration order is returned, and a HashSet gives no
	 * meaningful order.
	 */
	@Nullable
	private LivingEntity findBestVisibleEnemy(double maxRange) {
		if (!(this.m_9236_() instanceof ServerLevel serverLevel)) {
			return null;
		}

		double maxRangeSqr = maxRange * maxRange;
		double bestDistance = Double.MAX_VALUE;
		LivingEntity best = null;
		for (UUID id : this.seenEnemies) {
			Entity entity = serverLevel.m_8791_(id);
			if (!(entity instanceof LivingEntity livingEntity)
					|| !livingEntity.m_6084_()
					|| !this.m_6779_(livingEntity)
					|| this.isCompanionAlly(livingEntity)
					|| !this.hasLOS(livingEntity)) {
				continue;
			}

			double distance = this.m_20280_(livingEntity);
			// A squared distance is compared against maxRangeSqr.
			if (distance <= maxRangeSqr && (!PRIORITIZE_NEAREST_ENEMY.get() || distance < bestDistance)) {
				bestDistance = distance;
				best = livingEntity;
				if (!PRIORITIZE_NEAREST_ENEMY.get()) {
					break;
				}
			}
		}

		return best;
	}

	/**
	 * Picks the nearest marked enemy that is acquirable, which includes being in sight, within
	 * TARGET_DETECTION_RANGE.
	 */
	@Nullable
	private LivingEntity findMarkedEnemyNearby() {
		if (!(this.m_9236_() instanceof ServerLevel serverLevel)) {
			return null;
		}

		double bestDistance = Double.MAX_VALUE;
		LivingEntity best = null;
		for (UUID id : this.ownerMarkedEnemies) {
			Entity entity = serverLevel.m_8791_(id);
			if (!(entity instanceof LivingEntity livingEntity) || !this.canAcquireAsNewTarget(livingEntity)) {
				continue;
			}

			double distance = this.m_20280_(livingEntity);
			if (distance <= square(TARGET_DETECTION_RANGE.get()) && distance < bestDistance) {
				bestDistance = distance;
				best = livingEntity;
			}
		}

		return best;
	}

	/**
	 * Finds mobs near the owner whose target is the owner and that the wizard can attack and see.
	 * Distance is measured from the owner, not the wizard. Without an owner in the level it
	 * returns null.
	 */
	@Nullable
	private LivingEntity findEnemyTargetingOwner(double range) {
		Player owner = this.getOwnerPlayer();
		if (owner == null) {
			return null;
		}

		AABB box = owner.m_20191_().m_82400_(range);
		double bestDistance = Double.MAX_VALUE;
		LivingEntity best = null;
		List<Mob> mobs = this.m_9236_().m_6443_(Mob.class, box, candidate -> candidate.m_6084_()
				&& candidate.m_5448_() == owner
				&& this.m_6779_(candidate)
				&& !this.isCompanionAlly(candidate)
				&& this.hasLOS(candidate));

		for (Mob mob : mobs) {
			double distance = owner.m_20280_(mob);
			if (PRIORITIZE_NEAREST_ENEMY.get() && distance >= bestDistance) {
				continue;
			}

			bestDistance = distance;
			best = mob;
			if (!PRIORITIZE_NEAREST_ENEMY.get()) {
				break;
			}
		}

		return best;
	}

	// Passive mode keeps only the entity that last hurt the wizard as a target.
	private boolean isPassiveSelfDefenseTarget(@Nullable LivingEntity entity) {
		return entity != null
				&& entity.m_6084_()
				&& entity == this.m_21188_()
				&& this.m_6779_(entity)
				&& !this.isCompanionAlly(entity);
	}

	/**
	 * Rejects self, dead, allied, unseen and unattackable entities, and creative or spectator
	 * players. Modes that attack all non-allies take the rest; modes that attack visible hostiles
	 * take only Enemy types.
	 */
	private boolean isAmbientAggressionCandidate(LivingEntity entity) {
		if (entity == this || !entity.m_6084_() || this.isCompanionAlly(entity) || !this.hasLOS(entity) || !this.m_6779_(entity)) {
			return false;
		}

		if (entity instanceof Player player && (player.m_7500_() || player.m_5833_())) {
			return false;
		}

		CompanionAggressionMode aggressionMode = this.getAggressionMode();
		if (aggressionMode.attacksAllNonAllies()) {
			return true;
		}

		return aggressionMode.attacksVisibleHostiles() && entity instanceof Enemy;
	}

	/**
	 * Returns null at once in modes that do not attack visible hostiles. Otherwise it picks the
	 * nearest candidate to the wizard, or the first one found when nearest-first is off.
	 */
	@Nullable
	private LivingEntity findBestAmbientAggressionTarget(double range) {
		CompanionAggressionMode aggressionMode = this.getAggressionMode();
		if (!aggressionMode.attacksVisibleHostiles()) {
			return null;
		}

		AABB box = this.m_20191_().m_82400_(range);
		double bestDistance = Double.MAX_VALUE;
		LivingEntity best = null;
		List<LivingEntity> candidates = this.m_9236_().m_6443_(LivingEntity.class, box, this::isAmbientAggressionCandidate);

		for (LivingEntity candidate : candidates) {
			double distance = this.m_20280_(candidate);
			if (PRIORITIZE_NEAREST_ENEMY.get() && distance >= bestDistance) {
				continue;
			}

			bestDistance = distance;
			best = candidate;
			if (!PRIORITIZE_NEAREST_ENEMY.get()) {
				break;
			}
		}

		return best;
	}

	// When the old target leaves LOS, the AI prefers fresh owner/marked/visible enemies over the closest ambient hostile.
	@Nullable
	private LivingEntity findImmediateVisibleReplacementTarget(CompanionAggressionMode aggressionMode) {
		if (this.shouldUseOwnerCombatLogic()) {
			LivingEntity protectorTarget = this.findEnemyTargetingOwner(TARGET_DETECTION_RANGE.get());
			if (protectorTarget != null) {
				this.markOwnerHit(protectorTarget);
				return protectorTarget;
			}

			LivingEntity marked = this.findMarkedEnemyNearby();
			if (marked != null) {
				return marked;
			}

			LivingEntity oldSeen = this.findBestVisibleEnemy(TARGET_DETECTION_RANGE.get());
			if (oldSeen != null) {
				return oldSeen;
			}
		}

		if (aggressionMode.attacksVisibleHostiles()) {
			return this.findBestAmbientAggressionTarget(TARGET_DETECTION_RANGE.get());
		}

		return null;
	}

	/**
	 * Keeps the current target if it is valid, visible and within maxRange. Otherwise it searches
	 * in the same order as the line-of-sight replacement, limited to maxRange, and makes any find
	 * the new target at once.
	 */
	@Nullable
	public LivingEntity findRecastReplacementEnemy(double maxRange) {
		double maxRangeSqr = maxRange * maxRange;
		LivingEntity current = this.m_5448_();
		if (current != null
				&& current.m_6084_()
				&& this.m_6779_(current)
				&& !this.isCompanionAlly(current)
				&& this.hasLOS(current)
				&& this.m_20280_(current) <= maxRangeSqr) {
			return current;
		}

		LivingEntity replacement = null;
		if (this.shouldUseOwnerCombatLogic()) {
			replacement = this.findEnemyTargetingOwner(maxRange);
			if (replacement == null) {
				LivingEntity marked = this.findMarkedEnemyNearby();
				if (marked != null && this.m_20280_(marked) <= maxRangeSqr) {
					replacement = marked;
				}
			}

			if (replacement == null) {
				replacement = this.findBestVisibleEnemy(maxRange);
			}
		}

		CompanionAggressionMode aggressionMode = this.getAggressionMode();
		if (replacement == null && aggressionMode.attacksVisibleHostiles()) {
			replacement = this.findBestAmbientAggressionTarget(maxRange);
		}

		if (replacement != null) {
			this.forceNewTarget(replacement);
		}

		return replacement;
	}

	/**
	 * Also sets m_21561_(true), holds the target for 10 steps through retargetCooldown and records
	 * it as a seen enemy.
	 */
	private void forceNewTarget(LivingEntity target) {
		this.m_6710_(target);
		this.m_21561_(true);
		this.retargetCooldown = 10;
		this.markEnemy(target);
	}

	/**
	 * Per AI step: prune memories and drop an invalid target. Refresh the lost-sight memory, then
	 * try in order a visible replacement for an unseen target, then priority candidates from fresh
	 * hurt timestamps or mobs attacking the owner. After those come marked and seen enemies and an
	 * ambient scan, and last a target unseen past its memory is dropped.
	 */
	private void updateTargetMemoryAndRetarget() {
		this.pruneOwnerMarks();
		this.pruneSeenEnemies();

		if (this.aggressionScanCooldown > 0) {
			this.aggressionScanCooldown--;
		}

		CompanionAggressionMode aggressionMode = this.getAggressionMode();
		LivingEntity current = this.m_5448_();
		boolean currentVisible = this.hasLOS(current);
		boolean invalidCurrent = current != null
				&& (!current.m_6084_() || !this.m_6779_(current) || this.isCompanionAlly(current));

		// Passive abandons scanned hostiles, but LastHurtByMob is preserved for immediate self-defense.
		if (!invalidCurrent && current != null
				&& aggressionMode == CompanionAggressionMode.PASSIVE
				&& !this.isPassiveSelfDefenseTarget(current)) {
			invalidCurrent = true;
		}

		if (invalidCurrent) {
			this.m_6710_(null);
			this.m_21561_(false);
			current = null;
			currentVisible = false;
		}

		// A visible target refreshes memory; an unseen one spends one step of it.
		if (current != null) {
			if (currentVisible) {
				this.markEnemy(current);
				this.postLosAttackTicks = LOST_LINE_OF_SIGHT_MEMORY_TICKS.get();
			} else if (this.postLosAttackTicks > 0) {
				this.postLosAttackTicks--;
			}
		}

		// With SWITCH_TO_VISIBLE_ENEMY on, an unseen target is swapped at once for a different
		// visible replacement. This bypasses retargetCooldown.
		if (current != null && !currentVisible && SWITCH_TO_VISIBLE_ENEMY.get()) {
			LivingEntity replacement = this.findImmediateVisibleReplacementTarget(aggressionMode);
			if (replacement != null && !replacement.m_20148_().equals(current.m_20148_())) {
				this.forceNewTarget(replacement);
				return;
			}
		}

		// While the hold from forceNewTarget lasts, nothing below runs.
		if (this.retargetCooldown > 0) {
			this.retargetCooldown--;
			return;
		}

		LivingEntity priorityCandidate = null;
		Player owner = this.getOwnerPlayer();
		if (owner != null && this.shouldUseOwnerCombatLogic()) {
			// Owner attack/hurt scans require changed timestamps, preventing old damage from repeatedly overriding new targets.
			LivingEntity ownerHurt = PRIORITIZE_OWNER_ATTACK_TARGET.get() ? owner.m_21214_() : null;
			int ownerHurtTs = owner.m_21215_();
			if (ownerHurt != null
					&& ownerHurtTs != this.cachedOwnerHurtTs
					&& ownerHurt.m_6084_()
					&& this.m_6779_(ownerHurt)
					&& !this.isCompanionAlly(ownerHurt)) {
				this.cachedOwnerHurtTs = ownerHurtTs;
				this.markOwnerHit(ownerHurt);
				priorityCandidate = ownerHurt;
			}

			LivingEntity ownerHurtBy = PRIORITIZE_OWNER_ATTACKER.get() ? owner.m_21188_() : null;
			int ownerHurtByTs = owner.m_21213_();
			if (ownerHurtBy != null
					&& ownerHurtByTs != this.cachedOwnerHurtByTs
					&& ownerHurtBy.m_6084_()
					&& this.m_6779_(ownerHurtBy)
					&& !this.isCompanionAlly(ownerHurtBy)) {
				this.cachedOwnerHurtByTs = ownerHurtByTs;
				this.markOwnerHit(ownerHurtBy);
				priorityCandidate = ownerHurtBy;
			}
		}

		// The wizard's own attacker is checked after the owner sources, so a fresh hit on the
		// wizard overrides them as the candidate.
		LivingEntity selfHurtBy = this.m_21188_();
		int selfHurtByTs = this.m_21213_();
		if (selfHurtBy != null
				&& selfHurtByTs != this.cachedSelfHurtByTs
				&& selfHurtBy.m_6084_()
				&& this.m_6779_(selfHurtBy)
				&& !this.isCompanionAlly(selfHurtBy)) {
			this.cachedSelfHurtByTs = selfHurtByTs;
			this.markOwnerHit(selfHurtBy);
			priorityCandidate = selfHurtBy;
		}

		// With owner combat logic and PRIORITIZE_OWNER_ATTACKER on, a mob currently targeting the
		// owner overrides every candidate above.
		LivingEntity protectorTarget = this.shouldUseOwnerCombatLogic() && PRIORITIZE_OWNER_ATTACKER.get()
				? this.findEnemyTargetingOwner(TARGET_DETECTION_RANGE.get())
				: null;
		if (protectorTarget != null) {
			priorityCandidate = protectorTarget;
			this.markOwnerHit(protectorTarget);
		}

		// A priority candidate replaces a different target only if that target is missing, unseen
		// or dead, or if the candidate is the wizard's own new attacker. Once an acquirable
		// candidate exists the method returns, so the marked and ambient scans are skipped.
		if (priorityCandidate != null && this.canAcquireAsNewTarget(priorityCandidate)) {
			if (current == null || !priorityCandidate.m_20148_().equals(current.m_20148_())) {
				if (current == null || !currentVisible || !current.m_6084_()) {
					this.forceNewTarget(priorityCandidate);
				} else if (priorityCandidate == selfHurtBy) {
					this.forceNewTarget(priorityCandidate);
				}
			}
			return;
		}

		// With owner logic, an absent or unseen target yields to the nearest marked enemy, then to
		// a visible seen enemy.
		if (this.shouldUseOwnerCombatLogic() && (current == null || !currentVisible)) {
			LivingEntity marked = this.findMarkedEnemyNearby();
			if (marked != null) {
				this.forceNewTarget(marked);
				return;
			}

			LivingEntity oldSeen = this.findBestVisibleEnemy(TARGET_DETECTION_RANGE.get());
			if (oldSeen != null) {
				this.forceNewTarget(oldSeen);
				return;
			}
		}

		// The ambient scan runs at most every 10 steps, and only when there is no target or the
		// unseen target's memory has run out.
		if (aggressionMode.attacksVisibleHostiles()
				&& (current == null || (!currentVisible && this.postLosAttackTicks <= 0))
				&& this.aggressionScanCooldown <= 0) {
			this.aggressionScanCooldown = AGGRESSION_SCAN_INTERVAL_TICKS;
			LivingEntity ambientTarget = this.findBestAmbientAggressionTarget(TARGET_DETECTION_RANGE.get());
			if (ambientTarget != null) {
				this.forceNewTarget(ambientTarget);
				return;
			}
		}

		// A target unseen for longer than its memory is dropped.
		if (current != null && !currentVisible && this.postLosAttackTicks <= 0) {
			this.m_6710_(null);
			this.m_21561_(false);
		}
	}

	// True if an ally's slightly inflated hitbox lies on the eye-to-eye line before the target.
	public boolean hasFriendlyBetweenMeAnd(@Nullable LivingEntity target) {
		if (target == null || !target.m_6084_() || this.m_9236_().f_46443_) {
			return false;
		}

		Vec3 from = this.m_146892_();
		Vec3 to = target.m_146892_();
		Vec3 direction = to.m_82546_(from);
		double distance = direction.m_82553_();
		if (distance < 0.0001) {
			return false;
		}

		// The search box is the wizard's box swept along the line to the target and grown by 1
		// block, so allies beside the path are included.
		AABB searchBox = this.m_20191_().m_82369_(direction).m_82400_(1.0D);
		List<LivingEntity> friendlies = this.m_9236_().m_6443_(LivingEntity.class, searchBox, entity ->
				entity.m_6084_()
				&& entity != this
				&& entity != target
				&& this.isCompanionAlly(entity));

		for (LivingEntity friend : friendlies) {
			// Ally boxes are grown by 0.35, so a near miss on the line still counts as blocking.
			AABB friendBox = friend.m_20191_().m_82400_(0.35D);
			Optional<Vec3> hit = friendBox.m_82371_(from, to);
			if (hit.isPresent()) {
				double distToHit = from.m_82557_(hit.get());
				double distToTarget = from.m_82557_(to);
				// Both distances are squared. A hit at or beyond the target's eyes does not block.
				if (distToHit < distToTarget) {
					return true;
				}
			}
		}

		return false;
	}

	// True if another living entity stands close to the eye-to-eye line, away from both ends.
	public boolean hasLivingBlockerBetween(@Nullable LivingEntity target) {
		if (target == null || !target.m_6084_() || this.m_9236_().f_46443_) {
			return false;
		}

		Vec3 from = this.m_146892_();
		Vec3 to = target.m_146892_();
		Vec3 direction = to.m_82546_(from);
		double length = direction.m_82553_();
		if (length < 0.0001) {
			return false;
		}

		Vec3 dirNorm = direction.m_82490_(1.0 / length);
		AABB box = new AABB(
				Math.min(from.f_82479_, to.f_82479_),
				Math.min(from.f_82480_, to.f_82480_),
				Math.min(from.f_82481_, to.f_82481_),
				Math.max(from.f_82479_, to.f_82479_),
				Math.max(from.f_82480_, to.f_82480_),
				Math.max(from.f_82481_, to.f_82481_)
		).m_82400_(0.85D);

		for (LivingEntity entity : this.m_9236_().m_6443_(LivingEntity.class, box, e -> e.m_6084_() && e != this && e != target)) {
			Vec3 center = entity.m_20191_().m_82399_();
			// t is how far along the line the entity's center projects. On a 10-block line,
			// centers at t 0.4 or less, or at 9.6 or more, are ignored as lying at either end.
			double t = center.m_82546_(from).m_82526_(dirNorm);
			if (t <= 0.4 || t >= length - 0.4) {
				continue;
			}

			Vec3 closest = from.m_82549_(dirNorm.m_82490_(t));
			// A center within 1 block of the line counts as blocking, since squared distance below
			// 1 means distance below 1. A center 0.8 off the line gives 0.64 and blocks.
			if (center.m_82557_(closest) < 1.0) {
				return true;
			}
		}

		return false;
	}

	private int getFullyVisibleTicks(LivingEntity entity) {
		return entity == null ? 0 : this.friendlyVisibleTicks.getOrDefault(entity.m_20148_(), 0);
	}

	private void setFullyVisibleTicks(LivingEntity entity, int ticks) {
		if (entity == null) {
			return;
		}

		if (ticks <= 0) {
			this.friendlyVisibleTicks.remove(entity.m_20148_());
		} else {
			this.friendlyVisibleTicks.put(entity.m_20148_(), ticks);
		}
	}

	// Counts consecutive ticks each nearby ally has been in clear view; heals and buffs require a minimum.
	private void updateFriendlyVisibilityTicks() {
		if (this.m_9236_().f_46443_) {
			return;
		}

		double supportRange = SUPPORT_SEARCH_RANGE.get();
		List<LivingEntity> nearbyAllies = this.m_9236_().m_6443_(LivingEntity.class, this.m_20191_().m_82400_(supportRange),
				entity -> entity.m_6084_() && this.isCompanionAlly(entity));

		HashSet<UUID> aliveIds = new HashSet<>();
		for (LivingEntity livingEntity : nearbyAllies) {
			aliveIds.add(livingEntity.m_20148_());
			// The wizard itself always counts as visible. Any other ally falls back to 0 whenever
			// it leaves sight or a living entity stands in between.
			if (livingEntity != this && (!this.hasLOS(livingEntity) || this.hasLivingBlockerBetween(livingEntity))) {
				this.setFullyVisibleTicks(livingEntity, 0);
				continue;
			}

			int current = this.getFullyVisibleTicks(livingEntity);
			this.setFullyVisibleTicks(livingEntity, Math.min(1000, current + 1));
		}

		// Entries for allies no longer found within SUPPORT_SEARCH_RANGE are removed, so the map
		// tracks only current allies.
		this.friendlyVisibleTicks.keySet().removeIf(id -> !aliveIds.contains(id));
	}

	/**
	 * The wizard itself uses SELF_HEAL_HEALTH_RATIO and others ALLY_HEAL_HEALTH_RATIO. For
	 * example, 6 of 20 health is 0.3, which is below a 0.5 threshold.
	 */
	private boolean needsSupport(LivingEntity entity) {
		if (entity == null || !entity.m_6084_() || entity.m_21233_() <= 0.0F) {
			return false;
		}

		double threshold = entity == this ? SELF_HEAL_HEALTH_RATIO.get() : ALLY_HEAL_HEALTH_RATIO.get();
		return entity.m_21223_() / entity.m_21233_() < threshold;
	}

	/**
	 * The wizard itself needs only low health. Others must also be allies, pass the blocker check
	 * when CHECK_BLOCKER_FOR_ALLY_HEAL is on, and have been visible for
	 * SUPPORT_REQUIRED_VISIBLE_TICKS.
	 */
	private boolean okHealTarget(LivingEntity entity) {
		if (entity == this) {
			return this.needsSupport(entity);
		}

		return entity != null
				&& entity.m_6084_()
				&& this.isCompanionAlly(entity)
				&& this.needsSupport(entity)
				&& (!CHECK_BLOCKER_FOR_ALLY_HEAL.get() || !this.hasLivingBlockerBetween(entity))
				&& this.getFullyVisibleTicks(entity) >= SUPPORT_REQUIRED_VISIBLE_TICKS.get();
	}

	/**
	 * Higher values are healed first. With an owner present: owner 6 (3 without
	 * PRIORITIZE_OWNER_FOR_HEALING), allied players 3, wizards and summons 2, tamed animals and
	 * horses 1. Without an owner, or for anything else, players score 2, tamed animals and horses
	 * 1, everything else 0.
	 */
	public int getSupportPriorityCategory(LivingEntity entity) {
		Player owner = this.getOwnerPlayer();
		if (owner != null) {
			if (entity == owner) {
				return PRIORITIZE_OWNER_FOR_HEALING.get() ? 6 : 3;
			}
			if (entity instanceof Player && this.isCompanionAlly(entity)) {
				return 3;
			}
			if (entity instanceof AlliedWizardEntity || entity instanceof IMagicSummon) {
				return 2;
			}
			if (entity instanceof TamableAnimal || entity instanceof AbstractHorse) {
				return 1;
			}
		}

		if (entity instanceof Player) {
			return 2;
		}
		return entity instanceof TamableAnimal || entity instanceof AbstractHorse
				? 1
				: 0;
	}

	/**
	 * Null or dead entities score -100. The owner scores 6, or 5 without
	 * PRIORITIZE_OWNER_FOR_BUFFS, which then ties with allied players at 5. Allied wizards score
	 * 4, allied summons 3, tamed animals and horses 1, and everything else 0.
	 */
	public int getAllyBuffPriorityCategory(LivingEntity entity) {
		if (entity == null || !entity.m_6084_()) {
			return -100;
		}

		Player owner = this.getOwnerPlayer();
		if (owner != null && entity == owner) {
			return PRIORITIZE_OWNER_FOR_BUFFS.get() ? 6 : 5;
		}
		if (entity instanceof Player && this.isCompanionAlly(entity)) {
			return 5;
		}
		if (entity instanceof AlliedWizardEntity && this.isCompanionAlly(entity)) {
			return 4;
		}
		if (entity instanceof IMagicSummon && this.isCompanionAlly(entity)) {
			return 3;
		}
		return entity instanceof TamableAnimal || entity instanceof AbstractHorse
				? 1
				: 0;
	}

	/**
	 * Outside guarding mode, and for the wizard itself, every live entity passes. While guarding,
	 * others must be within the chase limit of the guard center.
	 */
	public boolean isValidGuardSupportTarget(@Nullable LivingEntity entity) {
		if (entity == null || !entity.m_6084_()) {
			return false;
		}

		if (!this.isGuardingMode() || entity == this) {
			return true;
		}

		this.ensureGuardCenter();
		double limit = GUARD_CAN_CHASE_OUTSIDE_RADIUS.get() ? GUARD_CHASE_MAX_DISTANCE.get() : GUARD_RADIUS.get();
		return entity.m_20238_(this.getGuardCenterVec()) <= square(limit);
	}

	/**
	 * Gathers self, the owner within range, and allies in the box that pass okHealTarget and the
	 * guard rule. It then takes the maximum by category, breaking ties by missing-health fraction,
	 * or by nearness when that option is off. For example, two summons at category 2, one missing
	 * 30% and one 60%, resolve to the 60% one.
	 */
	@Nullable
	public LivingEntity findBestHealTarget(double range) {
		List<LivingEntity> candidates = new ArrayList<>();

		if (this.okHealTarget(this)) {
			candidates.add(this);
		}

		Player owner = this.getOwnerPlayer();
		if (owner != null
				&& this.okHealTarget(owner)
				&& this.isValidGuardSupportTarget(owner)
				&& this.m_20280_(owner) <= range * range) {
			candidates.add(owner);
		}

		AABB box = this.m_20191_().m_82400_(range);
		candidates.addAll(this.m_9236_().m_6443_(LivingEntity.class, box, entity ->
				entity.m_6084_()
				&& entity != this
				&& entity != owner
				&& this.isCompanionAlly(entity)
				&& this.isValidGuardSupportTarget(entity)
				&& this.okHealTarget(entity)));

		// Because max is used, the negated distance in the fallback tie-break makes the nearest
		// candidate win.
		Comparator<LivingEntity> comparator = Comparator.comparingInt(this::getSupportPriorityCategory);
		if (PRIORITIZE_LOWEST_HEALTH_ALLY.get()) {
			comparator = comparator.thenComparingDouble(entity -> (entity.m_21233_() - entity.m_21223_()) / entity.m_21233_());
		} else {
			comparator = comparator.thenComparingDouble(entity -> -this.m_20280_(entity));
		}

		return candidates.stream().max(comparator).orElse(null);
	}

	/**
	 * Unlike healing, buffs need no low-health threshold, and the wizard itself is never a
	 * candidate.
	 */
	public List<LivingEntity> findValidAllyBuffTargets(double range) {
		List<LivingEntity> candidates = new ArrayList<>();
		double rangeSqr = range * range;
		Player owner = this.getOwnerPlayer();

		if (owner != null
				&& owner.m_6084_()
				&& this.isCompanionAlly(owner)
				&& this.isValidGuardSupportTarget(owner)
				&& this.m_20280_(owner) <= rangeSqr
				&& (!CHECK_BLOCKER_FOR_ALLY_BUFF.get() || !this.hasLivingBlockerBetween(owner))
				&& this.getFullyVisibleTicks(owner) >= SUPPORT_REQUIRED_VISIBLE_TICKS.get()) {
			candidates.add(owner);
		}

		AABB box = this.m_20191_().m_82400_(range);
		candidates.addAll(this.m_9236_().m_6443_(LivingEntity.class, box, entity ->
				entity.m_6084_()
				&& entity != this
				&& entity != owner
				&& this.isCompanionAlly(entity)
				&& this.isValidGuardSupportTarget(entity)
				&& (!CHECK_BLOCKER_FOR_ALLY_BUFF.get() || !this.hasLivingBlockerBetween(entity))
				&& this.getFullyVisibleTicks(entity) >= SUPPORT_REQUIRED_VISIBLE_TICKS.get()));

		return candidates;
	}

	/**
	 * Highest buff category wins, and ties go to the nearest ally.
	 */
	@Nullable
	public LivingEntity findBestAllyForBuff(double range) {
		return this.findValidAllyBuffTargets(range).stream()
				.max(Comparator.comparingInt(this::getAllyBuffPriorityCategory)
						.thenComparingDouble(entity -> -this.m_20280_(entity)))
				.orElse(null);
	}

	// Nearest own summon to the enemy (or to the wizard when there is no enemy) within range.
	@Nullable
	public LivingEntity findBestOwnSummonControlTarget(@Nullable LivingEntity enemy, double range, double maxDistanceToEnemy) {
		double maxEnemyDistanceSqr = maxDistanceToEnemy * maxDistanceToEnemy;
		AABB box = this.m_20191_().m_82400_(range);

		return this.m_9236_().m_6443_(LivingEntity.class, box, entity ->
				entity.m_6084_()
				&& entity != this
				&& this.isOwnSummonForControl(entity)
				&& (enemy == null || entity.m_20280_(enemy) <= maxEnemyDistanceSqr)).stream()
				.min(Comparator.comparingDouble(entity -> enemy != null ? entity.m_20280_(enemy) : this.m_20280_(entity)))
				.orElse(null);
	}

	/**
	 * Only IMagicSummon entities whose summoner has this wizard's UUID count.
	 */
	public boolean isOwnSummonForControl(@Nullable Entity entity) {
		if (!(entity instanceof IMagicSummon summon)) {
			return false;
		}

		Entity summonerEntity = summon.getSummoner();
		return summonerEntity != null && summonerEntity.m_20148_().equals(this.m_20148_());
	}

	/**
	 * Counts live, attackable, non-allied entities that pass m_142582_, excluding this wizard,
	 * entities with m_20147_ set, and creative or spectator players.
	 */
	public int countNearbyEnemies(double range) {
		AABB box = this.m_20191_().m_82400_(range);
		return this.m_9236_().m_6443_(LivingEntity.class, box, entity ->
				entity != this
				&& entity.m_6084_()
				&& !entity.m_20147_()
				&& this.m_6779_(entity)
				&& !this.isCompanionAlly(entity)
				&& !(entity instanceof Player player && (player.m_7500_() || player.m_5833_()))
				&& this.m_142582_(entity)).size();
	}

	/**
	 * Arms the guard for SUPPORT_GUARD_GRACE_TICKS of game time and registers this wizard in the
	 * shared map, where the static effect hooks can find it.
	 */
	private void beginSupportSpellGuard() {
		this.supportGuardActive = true;
		this.supportCastInProgress = true;
		this.supportGuardExpiresAt = this.m_9236_().m_46467_() + SUPPORT_GUARD_GRACE_TICKS;
		ACTIVE_SUPPORT_GUARDS.put(this.m_20148_(), this);
	}

	/**
	 * Deferred undos for fresh effects run first, on every step, even with no guard armed. While
	 * casting, the expiry is pushed 200 ticks ahead and the registration refreshed. Once casting
	 * ends, the guard clears after game time passes the expiry.
	 */
	private void tickSupportSpellGuard() {
		this.pendingFreshSupportEffectUndos.forEach(Runnable::run);
		this.pendingFreshSupportEffectUndos.clear();
		if (!this.supportGuardActive) {
			return;
		}

		if (this.isCasting()) {
			this.supportGuardExpiresAt = this.m_9236_().m_46467_() + SUPPORT_GUARD_GRACE_TICKS;
			ACTIVE_SUPPORT_GUARDS.put(this.m_20148_(), this);
			return;
		}

		if (this.m_9236_().m_46467_() > this.supportGuardExpiresAt) {
			this.clearSupportSpellGuard();
		}
	}

	private boolean isSupportGuardEnemy(LivingEntity entity) {
		return entity != this && entity.m_6084_() && !this.isCompanionAlly(entity);
	}

	/**
	 * Usable means armed, not marked by m_213877_, and game time not past the expiry.
	 */
	private boolean isSupportGuardUsable() {
		return this.supportGuardActive && !this.m_213877_() && this.m_9236_().m_46467_() <= this.supportGuardExpiresAt;
	}

	/**
	 * Blocks support only for live non-allies other than the wizard itself.
	 */
	public boolean shouldBlockSupportFor(LivingEntity entity) {
		return this.isSupportGuardUsable() && this.isSupportGuardEnemy(entity);
	}

	/**
	 * Both must be in the same level for healing to be cancelled.
	 */
	public static boolean shouldCancelSupportHealing(AlliedWizardEntity wizard, LivingEntity target) {
		return wizard != null
				&& target != null
				&& wizard.m_9236_() == target.m_9236_()
				&& wizard.shouldBlockSupportFor(target);
	}

	// Undoes a beneficial effect that a guarded support cast (directly or through a tagged source) put on a non-ally.
	public static void undoBlockedSupportEffect(LivingEntity entity, @Nullable MobEffectInstance oldEffect, MobEffectInstance addedEffect, @Nullable Entity source) {
		// Harmful and neutral effects are never undone.
		if (addedEffect.m_19544_().m_19483_() != MobEffectCategory.BENEFICIAL) {
			return;
		}

		// First case: the hook fires during this wizard's support step. A null source, the wizard
		// itself or an entity tagged by it all count as coming from the cast.
		AlliedWizardEntity directCastWizard = ACTIVE_SUPPORT_CAST_CONTEXT.get();
		if (directCastWizard != null
				&& directCastWizard.m_9236_() == entity.m_9236_()
				&& (source == null || source.m_20148_().equals(directCastWizard.m_20148_()) || directCastWizard.isTaggedSupportSource(source))
				&& directCastWizard.shouldBlockSupportFor(entity)) {
			directCastWizard.restoreEffectBeforeBlockedSupport(entity, oldEffect, addedEffect);
			return;
		}

		if (source == null) {
			return;
		}

		// Second case: unusable guards are pruned from the shared map, then the first guard in the
		// same level that tagged the source undoes the effect.
		ACTIVE_SUPPORT_GUARDS.entrySet().removeIf(entry -> {
			AlliedWizardEntity wizard = entry.getValue();
			return wizard == null || !wizard.isSupportGuardUsable();
		});

		for (AlliedWizardEntity wizard : ACTIVE_SUPPORT_GUARDS.values()) {
			if (wizard.m_9236_() != entity.m_9236_()) {
				continue;
			}

			if (wizard.isTaggedSupportSource(source) && wizard.shouldBlockSupportFor(entity)) {
				wizard.restoreEffectBeforeBlockedSupport(entity, oldEffect, addedEffect);
				return;
			}
		}
	}

	/**
	 * Acts only during a support step, and only on other entities in the caster's level. The tag
	 * stays in the entity's persistent data, so later effects from it can be traced to the wizard.
	 */
	public static void tagCurrentSupportSpellSource(Entity entity) {
		AlliedWizardEntity wizard = ACTIVE_SUPPORT_CAST_CONTEXT.get();
		if (wizard == null || entity == wizard || wizard.m_9236_() != entity.m_9236_()) {
			return;
		}

		entity.getPersistentData().m_128362_(SUPPORT_SOURCE_OWNER_TAG, wizard.m_20148_());
	}

	/**
	 * Removes the added effect. An earlier instance is put back as a new instance built from it. A
	 * fresh effect's removal is deferred, as the comment below explains.
	 */
	private void restoreEffectBeforeBlockedSupport(LivingEntity entity, @Nullable MobEffectInstance oldEffect, MobEffectInstance addedEffect) {
		// Ignores calls that arrive while an undo is already running.
		if (this.restoringBlockedSupportEffect) {
			return;
		}

		this.restoringBlockedSupportEffect = true;
		try {
			entity.m_21195_(addedEffect.m_19544_());
			if (oldEffect != null) {
				entity.m_7292_(new MobEffectInstance(oldEffect));
			} else {
				// A fresh effect is stored only after its Added event, so it is removed on this
				// wizard's next guard tick, if it is still the same instance.
				this.pendingFreshSupportEffectUndos.add(() -> {
					if (entity.m_21124_(addedEffect.m_19544_()) == addedEffect) {
						entity.m_21195_(addedEffect.m_19544_());
					}
				});
			}
		} finally {
			this.restoringBlockedSupportEffect = false;
		}
	}

	/**
	 * True only when the source carries the tag and it holds this wizard's UUID.
	 */
	private boolean isTaggedSupportSource(Entity source) {
		CompoundTag persistentData = source.getPersistentData();
		return persistentData.m_128403_(SUPPORT_SOURCE_OWNER_TAG)
				&& persistentData.m_128342_(SUPPORT_SOURCE_OWNER_TAG).equals(this.m_20148_());
	}

	/**
	 * remove(key, value) drops the map entry only while it still points at this instance.
	 */
	private void clearSupportSpellGuard() {
		this.supportGuardActive = false;
		this.supportCastInProgress = false;
		this.supportGuardExpiresAt = 0L;
		ACTIVE_SUPPORT_GUARDS.remove(this.m_20148_(), this);
	}

	/**
	 * Marks are kept out to the larger of the detection and drop ranges.
	 */
	private double getOwnerMarkMemoryRange() {
		return Math.max(TARGET_DETECTION_RANGE.get(), TARGET_DROP_RANGE.get());
	}

	public int getTeleportDelayTicks() {
		return this.teleportDelayTicks;
	}

	public void setTeleportDelayTicks(int teleportDelayTicks) {
		this.teleportDelayTicks = Math.max(0, teleportDelayTicks);
	}

	/**
	 * Raises the counter by one and returns the new value; there is no upper bound here.
	 */
	public int incrementTeleportDelayTicks() {
		this.teleportDelayTicks++;
		return this.teleportDelayTicks;
	}

	/**
	 * After the inherited drops, every wizard and bag stack is dropped and its slot emptied.
	 * Emptying the wizard slots fires onContentsChanged, which updates the mirrored equipment.
	 */
	@Override
	protected void m_7472_(DamageSource damageSource, int looting, boolean recentlyHit) {
		super.m_7472_(damageSource, looting, recentlyHit);
		for (int slot = 0; slot < WIZARD_INVENTORY_SIZE; slot++) {
			ItemStack stack = this.wizardInventory.getStackInSlot(slot);
			if (!stack.m_41619_()) {
				this.m_19983_(stack.m_41777_());
				this.wizardInventory.setStackInSlot(slot, ItemStack.f_41583_);
			}
		}

		for (int slot = 0; slot < BAG_SLOT_COUNT; slot++) {
			ItemStack stack = this.bagInventory.getStackInSlot(slot);
			if (!stack.m_41619_()) {
				this.m_19983_(stack.m_41777_());
				this.bagInventory.setStackInSlot(slot, ItemStack.f_41583_);
			}
		}
	}

	/**
	 * Writes owner, modes, level, armor mask, both anchors and both inventories, then capped lists
	 * of cooldowns, summon batches, marks and seen enemies. After those come timers, hurt
	 * timestamps, guard state and any saved recast. m_7378_ reads the same keys.
	 */
	@Override
	public void m_7380_(CompoundTag tag) {
		super.m_7380_(tag);
		this.getOwnerUUID().ifPresent(uuid -> tag.m_128362_("Owner", uuid));
		tag.m_128405_("CompanionMode", this.getCompanionMode().getId());
		tag.m_128405_("AggressionMode", this.getAggressionMode().getId());
		tag.m_128405_("ItemPickupMode", this.getItemPickupMode().getId());
		tag.m_128405_("WizardLevel", this.getWizardLevel());
		tag.m_128405_("ArmorVisibilityMask", this.f_19804_.m_135370_(ARMOR_VISIBILITY_MASK));
		if (this.stayPosition != null) {
			tag.m_128405_("StayX", this.stayPosition.m_123341_());
			tag.m_128405_("StayY", this.stayPosition.m_123342_());
			tag.m_128405_("StayZ", this.stayPosition.m_123343_());
		}
		if (this.guardCenter != null) {
			tag.m_128405_("GuardX", this.guardCenter.m_123341_());
			tag.m_128405_("GuardY", this.guardCenter.m_123342_());
			tag.m_128405_("GuardZ", this.guardCenter.m_123343_());
		}
		tag.m_128365_("WizardInventory", this.wizardInventory.serializeNBT());
		tag.m_128365_("WizardBagInventory", this.bagInventory.serializeNBT());

		// Cooldowns are stored as numbered id and tick pairs plus a count. Beyond 256 entries, the
		// rest in map iteration order are left out.
		int savedCooldownCount = Math.min(this.spellCooldowns.size(), MAX_SAVED_SPELL_COOLDOWNS);
		tag.m_128405_("SpellCooldownCount", savedCooldownCount);
		int cooldownIndex = 0;
		for (Map.Entry<String, Integer> entry : this.spellCooldowns.entrySet()) {
			if (cooldownIndex >= savedCooldownCount) {
				break;
			}
			tag.m_128359_("SpellCooldownId_" + cooldownIndex, entry.getKey());
			tag.m_128405_("SpellCooldownTicks_" + cooldownIndex, entry.getValue());
			cooldownIndex++;
		}

		// Blank spell ids and empty batches are skipped, and only batches actually written count
		// toward the cap.
		ListTag activeSummonBatches = new ListTag();
		int savedSummonSpellCount = 0;
		for (Map.Entry<String, Set<UUID>> entry : this.activeSummonsBySpell.entrySet()) {
			if (savedSummonSpellCount >= MAX_TRACKED_SUMMON_SPELLS || entry.getKey().isBlank() || entry.getValue().isEmpty()) {
				continue;
			}

			CompoundTag batchTag = new CompoundTag();
			batchTag.m_128359_("SpellId", entry.getKey());
			ListTag summonIdsTag = new ListTag();
			int savedSummonCount = 0;
			for (UUID summonId : entry.getValue()) {
				if (savedSummonCount >= MAX_TRACKED_SUMMONS_PER_SPELL) {
					break;
				}
				CompoundTag summonIdTag = new CompoundTag();
				summonIdTag.m_128362_("UUID", summonId);
				summonIdsTag.add(summonIdTag);
				savedSummonCount++;
			}

			if (!summonIdsTag.isEmpty()) {
				batchTag.m_128365_("Summons", summonIdsTag);
				activeSummonBatches.add(batchTag);
				savedSummonSpellCount++;
			}
		}
		if (!activeSummonBatches.isEmpty()) {
			tag.m_128365_("ActiveSummonBatches", activeSummonBatches);
		}

		// Marks are written oldest first, in insertion order, so loading keeps their eviction
		// order.
		int savedOwnerMarkCount = Math.min(this.ownerMarkedEnemies.size(), MAX_OWNER_MARKS);
		tag.m_128405_("OwnerMarkCount", savedOwnerMarkCount);
		int markIndex = 0;
		for (UUID id : this.ownerMarkedEnemies) {
			if (markIndex >= savedOwnerMarkCount) {
				break;
			}
			tag.m_128362_("OwnerMark_" + markIndex, id);
			markIndex++;
		}

		// Seen enemies are numbered the same way, up to 256.
		int savedSeenEnemyCount = Math.min(this.seenEnemies.size(), MAX_SAVED_SEEN_ENEMIES);
		tag.m_128405_("SeenEnemyCount", savedSeenEnemyCount);
		int seenIndex = 0;
		for (UUID id : this.seenEnemies) {
			if (seenIndex >= savedSeenEnemyCount) {
				break;
			}
			tag.m_128362_("SeenEnemy_" + seenIndex, id);
			seenIndex++;
		}

		// Timers and hurt timestamps are stored raw; only the sword lock is clamped when read
		// back.
		tag.m_128405_("PostLosAttackTicks", this.postLosAttackTicks);
		tag.m_128405_("IdlePotionCooldown", this.idlePotionCooldown);
		tag.m_128405_("PotionHealCooldown", this.potionHealCooldown);
		tag.m_128405_("PotionBuffCooldown", this.potionBuffCooldown);
		tag.m_128405_("PotionHarmCooldown", this.potionHarmCooldown);
		tag.m_128405_("TeleportDelayTicks", this.teleportDelayTicks);
		tag.m_128405_("SwordSpellLockTicks", this.swordSpellLockTicks);
		tag.m_128405_("CachedSelfHurtByTs", this.cachedSelfHurtByTs);
		tag.m_128405_("CachedOwnerHurtTs", this.cachedOwnerHurtTs);
		tag.m_128405_("CachedOwnerHurtByTs", this.cachedOwnerHurtByTs);
		tag.m_128379_("SupportGuardActive", this.supportGuardActive);
		tag.m_128379_("SupportCastInProgress", this.supportCastInProgress);
		tag.m_128356_("SupportGuardExpiresAt", this.supportGuardExpiresAt);
		if (this.hasSavedSpellRecastState()) {
			tag.m_128365_("ActiveSpellRecast", this.savedSpellRecastState.m_6426_());
		}
	}

	/**
	 * Restores every field written by m_7380_, with a fallback for each missing key. It then
	 * rebuilds equipment and book bonuses, and re-registers a still-valid support guard.
	 */
	@Override
	public void m_7378_(CompoundTag tag) {
		super.m_7378_(tag);
		this.f_19804_.m_135381_(OWNER_UUID, tag.m_128403_("Owner") ? Optional.of(tag.m_128342_("Owner")) : Optional.empty());
		this.f_19804_.m_135381_(COMPANION_MODE, CompanionMode.byId(tag.m_128451_("CompanionMode")).getId());
		// 3 is the NBT int type. Missing aggression and pickup modes fall back to NEUTRAL and
		// DISABLED.
		this.f_19804_.m_135381_(AGGRESSION_MODE, tag.m_128425_("AggressionMode", 3)
				? CompanionAggressionMode.byId(tag.m_128451_("AggressionMode")).getId()
				: CompanionAggressionMode.NEUTRAL.getId());
		this.f_19804_.m_135381_(ITEM_PICKUP_MODE, tag.m_128425_("ItemPickupMode", 3)
				? CompanionItemPickupMode.byId(tag.m_128451_("ItemPickupMode")).getId()
				: CompanionItemPickupMode.DISABLED.getId());
		// A saved level is clamped to the current config maximum, so lowering the maximum in
		// config also lowers saved wizards.
		int savedWizardLevel = tag.m_128441_("WizardLevel") ? tag.m_128451_("WizardLevel") : DEFAULT_WIZARD_LEVEL;
		this.f_19804_.m_135381_(WIZARD_LEVEL, Mth.m_14045_(savedWizardLevel, DEFAULT_WIZARD_LEVEL, WizardSummonConfig.getMaxWizardLevel()));
		this.applyWizardLevelHealth(false);
		// A saved mask is ANDed with the four armor bits; a missing mask shows all armor.
		if (tag.m_128425_("ArmorVisibilityMask", 3)) {
			this.f_19804_.m_135381_(ARMOR_VISIBILITY_MASK, tag.m_128451_("ArmorVisibilityMask") & ALL_ARMOR_VISIBLE_MASK);
		} else {
			this.f_19804_.m_135381_(ARMOR_VISIBILITY_MASK, ALL_ARMOR_VISIBLE_MASK);
		}
		this.stayPosition = null;
		if (tag.m_128441_("StayX") && tag.m_128441_("StayY") && tag.m_128441_("StayZ")) {
			this.stayPosition = new BlockPos(tag.m_128451_("StayX"), tag.m_128451_("StayY"), tag.m_128451_("StayZ"));
		}
		this.guardCenter = null;
		if (tag.m_128441_("GuardX") && tag.m_128441_("GuardY") && tag.m_128441_("GuardZ")) {
			this.guardCenter = new BlockPos(tag.m_128451_("GuardX"), tag.m_128451_("GuardY"), tag.m_128451_("GuardZ"));
		}

		// Without a WizardInventory tag, a lone CompanionSpellBook stack is loaded into the book
		// slot if it is a valid book.
		if (tag.m_128425_("WizardInventory", 10)) {
			this.wizardInventory.deserializeNBT(tag.m_128469_("WizardInventory"));
		} else if (tag.m_128425_("CompanionSpellBook", 10)) {
			ItemStack oldSpellbook = ItemStack.m_41712_(tag.m_128469_("CompanionSpellBook"));
			if (!oldSpellbook.m_41619_()) {
				this.setSpellBook(oldSpellbook);
			}
		}
		if (tag.m_128425_("WizardBagInventory", 10)) {
			this.bagInventory.deserializeNBT(tag.m_128469_("WizardBagInventory"));
		}
		// Equipment and book bonuses are rebuilt from the inventory that was just loaded.
		this.syncAllEquipmentFromInventory();
		this.refreshSpellbookAttributeModifiers();
		this.spellCooldowns.clear();
		// Counts are clamped to the caps, so a corrupt count cannot read past them. Entries with a
		// blank id or no positive ticks are skipped.
		int cooldownCount = Mth.m_14045_(tag.m_128451_("SpellCooldownCount"), 0, MAX_SAVED_SPELL_COOLDOWNS);
		for (int i = 0; i < cooldownCount; i++) {
			String spellId = tag.m_128461_("SpellCooldownId_" + i);
			int ticks = tag.m_128451_("SpellCooldownTicks_" + i);
			if (!spellId.isBlank() && ticks > 0) {
				this.spellCooldowns.put(spellId, ticks);
			}
		}
		this.activeSummonsBySpell.clear();
		// Batches with a blank spell id or no readable summon UUIDs are dropped.
		ListTag activeSummonBatches = tag.m_128437_("ActiveSummonBatches", 10);
		int summonSpellCount = Math.min(activeSummonBatches.size(), MAX_TRACKED_SUMMON_SPELLS);
		for (int i = 0; i < summonSpellCount; i++) {
			CompoundTag batchTag = activeSummonBatches.m_128728_(i);
			String spellId = batchTag.m_128461_("SpellId");
			if (spellId.isBlank()) {
				continue;
			}

			ListTag summonIdsTag = batchTag.m_128437_("Summons", 10);
			int summonCount = Math.min(summonIdsTag.size(), MAX_TRACKED_SUMMONS_PER_SPELL);
			Set<UUID> summonIds = new HashSet<>();
			for (int summonIndex = 0; summonIndex < summonCount; summonIndex++) {
				CompoundTag summonIdTag = summonIdsTag.m_128728_(summonIndex);
				if (summonIdTag.m_128403_("UUID")) {
					summonIds.add(summonIdTag.m_128342_("UUID"));
				}
			}
			if (!summonIds.isEmpty()) {
				this.activeSummonsBySpell.put(spellId, summonIds);
			}
		}
		// A cast in progress is not saved, so any pending summon snapshot is discarded.
		this.clearPendingSummonCastTracking();
		this.ownerMarkedEnemies.clear();
		int markCount = Mth.m_14045_(tag.m_128451_("OwnerMarkCount"), 0, MAX_OWNER_MARKS);
		for (int i = 0; i < markCount; i++) {
			if (tag.m_128403_("OwnerMark_" + i)) {
				this.ownerMarkedEnemies.add(tag.m_128342_("OwnerMark_" + i));
			}
		}
		this.seenEnemies.clear();
		int seenCount = Mth.m_14045_(tag.m_128451_("SeenEnemyCount"), 0, MAX_SAVED_SEEN_ENEMIES);
		for (int i = 0; i < seenCount; i++) {
			if (tag.m_128403_("SeenEnemy_" + i)) {
				this.seenEnemies.add(tag.m_128342_("SeenEnemy_" + i));
			}
		}
		this.postLosAttackTicks = tag.m_128451_("PostLosAttackTicks");
		this.idlePotionCooldown = tag.m_128451_("IdlePotionCooldown");
		this.potionHealCooldown = tag.m_128451_("PotionHealCooldown");
		this.potionBuffCooldown = tag.m_128451_("PotionBuffCooldown");
		this.potionHarmCooldown = tag.m_128451_("PotionHarmCooldown");
		this.teleportDelayTicks = tag.m_128451_("TeleportDelayTicks");
		this.swordSpellLockTicks = Math.max(0, tag.m_128451_("SwordSpellLockTicks"));
		this.cachedSelfHurtByTs = tag.m_128451_("CachedSelfHurtByTs");
		this.cachedOwnerHurtTs = tag.m_128451_("CachedOwnerHurtTs");
		this.cachedOwnerHurtByTs = tag.m_128451_("CachedOwnerHurtByTs");
		this.supportGuardActive = tag.m_128471_("SupportGuardActive");
		this.supportCastInProgress = tag.m_128471_("SupportCastInProgress");
		this.supportGuardExpiresAt = tag.m_128454_("SupportGuardExpiresAt");
		// A saved recast marks the sequence active again; without one, the state is cleared and
		// the sequence marked inactive.
		if (tag.m_128425_("ActiveSpellRecast", 10)) {
			this.setSavedSpellRecastState(tag.m_128469_("ActiveSpellRecast"));
			this.setSpellRecastSequenceActive(true);
		} else {
			this.clearSavedSpellRecastState();
			this.setSpellRecastSequenceActive(false);
		}
		// The guard is re-registered only if it is armed and its expiry has not passed the current
		// game time; otherwise it is cleared.
		if (this.supportGuardActive && this.supportGuardExpiresAt >= this.m_9236_().m_46467_()) {
			ACTIVE_SUPPORT_GUARDS.put(this.m_20148_(), this);
		} else {
			this.clearSupportSpellGuard();
		}
	}
}
