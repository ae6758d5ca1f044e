/*
 * Links one carrier stack to one AlliedWizardEntity through tags on the stack, and can later move
 * that wizard next to a clicked block. Using it on a wizard while player.m_6144_() holds binds an
 * unbound stack or unbinds a bound one; the same condition on a bound stack used in the air or on
 * a block also unbinds. Any other block use with a bound stack runs teleportBoundWizard. That path
 * checks owner, combat lock and cooldowns, then runs findBoundWizard, findSafeDestination and
 * moveWizardAcrossLevels, and finally updates the stack and WizardOwnershipData. The inventory
 * callback reports the carrier to WizardOwnershipData at intervals and refreshes the saved
 * position, while LIVE_CARRIER_INSTANCES gives each live bound stack its own instance id so that
 * copies are told apart.
 */
package org.lantenor.item;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.portal.PortalInfo;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.ITeleporter;

import org.lantenor.config.WizardGameplayConfig;
import org.lantenor.data.WizardOwnershipData;
import org.lantenor.entity.AlliedWizardEntity;

/**
 * Wizard Carrier: sneak-right-click an owned wizard to bind it.
 * Right-click a block to recall that bound wizard to the clicked or adjacent space.
 */
public class WizardCarrierItem extends Item {
    /**
     * Keys for the binding tags. BOUND_WIZARD_TAG and BOUND_OWNER_TAG together decide isBound. The
     * name, level, dimension and X/Y/Z entries feed the tooltip and the last fallback in
     * findBoundWizard, and clearBinding removes all of them.
     */
    private static final String BOUND_WIZARD_TAG = "BoundWizard";
    private static final String BOUND_OWNER_TAG = "BoundOwner";
    private static final String BOUND_NAME_TAG = "BoundName";
    private static final String BOUND_LEVEL_TAG = "BoundLevel";
    private static final String BOUND_DIMENSION_TAG = "BoundDimension";
    private static final String BOUND_X_TAG = "BoundX";
    private static final String BOUND_Y_TAG = "BoundY";
    private static final String BOUND_Z_TAG = "BoundZ";
    /**
     * Per-stack instance id, issued by ensureUniqueCarrierInstance and passed together with the
     * wizard id to each WizardOwnershipData carrier call.
     */
    private static final String CARRIER_INSTANCE_TAG = "CarrierInstance";
    // Tracks which live stack currently owns each carrier instance id, so copied stacks get a fresh id.
    private static final Map<UUID, WeakReference<ItemStack>> LIVE_CARRIER_INSTANCES = new ConcurrentHashMap<>();

    /**
     * Keys in entity persistent data holding level tick values from m_46467_. The checks treat a
     * stored value of 0 as never set.
     */
    private static final String LAST_COMBAT_TICK_TAG = "WizardCarrierLastCombatTick";
    private static final String LAST_TELEPORT_TICK_TAG = "WizardCarrierLastTeleportTick";

    public WizardCarrierItem(Properties properties) {
        super(properties);
    }

    /**
     * Needs both the wizard entry and the owner entry. A stack with only one of them counts as
     * unbound everywhere, including isFilled, the name override and the tooltip.
     */
    public static boolean isBound(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        return tag != null && tag.m_128403_(BOUND_WIZARD_TAG) && tag.m_128403_(BOUND_OWNER_TAG);
    }

    /**
     * Same test as isBound; m_5812_ and m_7626_ call it.
     */
    public static boolean isFilled(ItemStack stack) {
        return isBound(stack);
    }

    /**
     * Writes the current tick to the entity's persistent data. For an AlliedWizardEntity whose
     * owner is found through m_6846_().m_11259_, it writes the same tick to that owner as well, so
     * a fight involving the wizard also trips isPlayerCombatLocked for its owner. Nothing is
     * written when the feature is off or where f_46443_ is set.
     */
    public static void markCombat(LivingEntity entity) {
        if (!WizardGameplayConfig.CARRIER_ENABLED.get()) {
            return;
        }
        if (entity.m_9236_().f_46443_) {
            return;
        }

        long now = entity.m_9236_().m_46467_();
        entity.getPersistentData().m_128356_(LAST_COMBAT_TICK_TAG, now);
        // The owner is only looked up through the server's player list. If the lookup returns
        // null, only the wizard's own entry is written and no player gets locked.
        if (entity instanceof AlliedWizardEntity wizard && wizard.m_9236_() instanceof ServerLevel serverLevel) {
            wizard.getOwnerUUID().ifPresent(ownerId -> {
                ServerPlayer owner = serverLevel.m_7654_().m_6846_().m_11259_(ownerId);
                if (owner != null) {
                    owner.getPersistentData().m_128356_(LAST_COMBAT_TICK_TAG, now);
                }
            });
        }
    }

    /**
     * Locked while fewer than CARRIER_COMBAT_LOCK_TICKS have passed since the last mark. Example:
     * with a lock of 200 and a mark at tick 1000, ticks 1000 to 1199 are locked and 1200 is free.
     * Always false when the feature is off or no mark exists.
     */
    public static boolean isPlayerCombatLocked(Player player) {
        if (!WizardGameplayConfig.CARRIER_ENABLED.get()) {
            return false;
        }

        long lastCombat = player.getPersistentData().m_128454_(LAST_COMBAT_TICK_TAG);
        return lastCombat > 0L
                && player.m_9236_().m_46467_() - lastCombat < WizardGameplayConfig.CARRIER_COMBAT_LOCK_TICKS.get();
    }

    /**
     * Same window rule as the combat lock, but over CARRIER_TELEPORT_COOLDOWN_TICKS. The value
     * lives in the player's persistent data rather than on an item, so it applies to every carrier
     * the player uses, beside the per-item m_36335_().m_41519_(this) check.
     */
    private static boolean isGlobalTeleportCooldownActive(Player player) {
        long lastTeleport = player.getPersistentData().m_128454_(LAST_TELEPORT_TICK_TAG);
        return lastTeleport > 0L
                && player.m_9236_().m_46467_() - lastTeleport
                < WizardGameplayConfig.CARRIER_TELEPORT_COOLDOWN_TICKS.get();
    }

    /**
     * Runs for a carrier in an inventory. It does work only when the feature is on, f_46443_ is
     * false, the stack is bound, the holder is a ServerPlayer and entity.f_19797_ is a multiple of
     * 20. It then reports the carrier, calls ensureBoundChunk when CARRIER_FORCE_LOAD_WIZARD_CHUNK
     * is on, and copies a loaded wizard's position into the tag.
     */
    @Override
    public void m_6883_(ItemStack stack, Level level, Entity entity, int slotId, boolean selected) {
        super.m_6883_(stack, level, entity, slotId, selected);
        if (!WizardGameplayConfig.CARRIER_ENABLED.get()) {
            return;
        }
        if (level.f_46443_ || !isBound(stack) || !(entity instanceof ServerPlayer player) || entity.f_19797_ % 20 != 0) {
            return;
        }

        WizardOwnershipData data = WizardOwnershipData.get(player.m_20194_());
        UUID wizardId = getBoundWizard(stack);
        // Claiming here also reissues the id when another live stack already holds it, so a
        // duplicated stack gets its own id on its first pass through this method.
        UUID instanceId = ensureUniqueCarrierInstance(stack);
        if (wizardId != null && instanceId != null) {
            data.markCarrierPresent(player.m_20194_(), wizardId, instanceId);
            player.m_150109_().m_6596_();
        }
        if (WizardGameplayConfig.CARRIER_FORCE_LOAD_WIZARD_CHUNK.get()) {
            ensureBoundChunk(player.m_20194_(), stack);
        }
        // Only wizards already present in a level are used. No chunk is loaded just to refresh the
        // tag.
        AlliedWizardEntity wizard = findLoadedBoundWizard(player.m_20194_(), stack);
        if (wizard != null) {
            updateBindingLocation(stack, wizard);
            player.m_150109_().m_6596_();
        }
    }

    /**
     * Reacts only to an AlliedWizardEntity while player.m_6144_() holds; any other case returns
     * PASS. Where f_46443_ is set it returns SUCCESS without changing anything. A bound stack is
     * unbound whichever wizard was clicked, and an unbound stack binds only after
     * canPlayerBindOrUseCarrier agrees.
     */
    @Override
    public InteractionResult m_6880_(
            ItemStack stack, Player player, LivingEntity target, InteractionHand hand) {
        if (!WizardGameplayConfig.CARRIER_ENABLED.get()) {
            return InteractionResult.PASS;
        }
        if (!(target instanceof AlliedWizardEntity wizard)) {
            return InteractionResult.PASS;
        }

        if (!player.m_6144_()) {
            return InteractionResult.PASS;
        }

        if (player.m_9236_().f_46443_) {
            return InteractionResult.SUCCESS;
        }

        if (isBound(stack)) {
            return unbind(player, hand, stack);
        }

        if (!canPlayerBindOrUseCarrier(player, wizard)) {
            player.m_5661_(Component.m_237115_("message.lantenor.not_owner"), true);
            return InteractionResult.FAIL;
        }

        return bindToWizard(player, wizard, hand, stack);
    }

    /**
     * Use in the air only unbinds, and only when the feature is on, player.m_6144_() holds and the
     * stack is bound. The result carries player.m_21120_(hand), read again after the call, because
     * unbind places a new stack in the hand.
     */
    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (!WizardGameplayConfig.CARRIER_ENABLED.get()) {
            return InteractionResultHolder.m_19098_(stack);
        }
        if (player.m_6144_() && isBound(stack)) {
            if (level.f_46443_) {
                return InteractionResultHolder.m_19090_(stack);
            }
            InteractionResult result = unbind(player, hand, stack);
            return new InteractionResultHolder<>(result, player.m_21120_(hand));
        }
        return InteractionResultHolder.m_19098_(stack);
    }

    /**
     * The unbind branch is tested first, so it wins over teleporting whenever player.m_6144_()
     * holds. Otherwise a bound stack teleports and an unbound stack passes. A use with a null
     * player passes.
     */
    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        ItemStack stack = context.m_43722_();
        Player player = context.m_43723_();
        if (!WizardGameplayConfig.CARRIER_ENABLED.get()) {
            return InteractionResult.PASS;
        }
        if (player == null) {
            return InteractionResult.PASS;
        }
        if (player.m_6144_() && isBound(stack)) {
            if (context.m_43725_().f_46443_) {
                return InteractionResult.SUCCESS;
            }
            return unbind(player, context.m_43724_(), stack);
        }
        if (!isBound(stack)) {
            return InteractionResult.PASS;
        }
        if (context.m_43725_().f_46443_) {
            return InteractionResult.SUCCESS;
        }
        // The teleport path needs the server and its saved data, which it reaches through the
        // ServerLevel.
        if (!(context.m_43725_() instanceof ServerLevel serverLevel)) {
            return InteractionResult.FAIL;
        }

        return teleportBoundWizard(serverLevel, player, context, stack);
    }

    /**
     * Anyone passes when CARRIER_OWNER_ONLY is off. Otherwise the wizard must be owned by the
     * player, or be ownerless while player.m_7500_() holds. A null player or null wizard is
     * refused in both modes.
     */
    private static boolean canPlayerBindOrUseCarrier(Player player, AlliedWizardEntity wizard) {
        if (player == null || wizard == null) {
            return false;
        }
        if (!WizardGameplayConfig.CARRIER_OWNER_ONLY.get()) {
            return true;
        }
        return wizard.isOwnedBy(player) || (!wizard.hasOwner() && player.m_7500_());
    }

    /**
     * The binding is written to a copy trimmed to a count of 1, and that copy is placed in the
     * hand, so the held stack object itself is never tagged.
     */
    private InteractionResult bindToWizard(Player player, AlliedWizardEntity wizard, InteractionHand hand, ItemStack stack) {
        ItemStack boundStack = stack.m_41777_();
        boundStack.m_41764_(1);
        writeBinding(boundStack, player.m_20148_(), wizard);
        if (wizard.m_9236_() instanceof ServerLevel serverLevel) {
            WizardOwnershipData data = WizardOwnershipData.get(serverLevel.m_7654_());
            // For an ownerless wizard, its id is removed from every owner entry in
            // WizardOwnershipData before the carrier binding is recorded.
            if (!wizard.hasOwner()) {
                data.removeWizardFromAllOwners(wizard.m_20148_());
            }
            // writeBinding has already claimed a random id for this copy, so this call finds the
            // copy as the live holder and returns that same id.
            UUID carrierInstanceId = ensureUniqueCarrierInstance(boundStack);
            data.bindCarrier(serverLevel.m_7654_(), wizard.m_20148_(), carrierInstanceId,
                    serverLevel.m_46472_(), wizard.m_20183_());
        }
        replaceHeldStack(player, hand, boundStack);
        // Binding and unbinding both start this item's m_36335_ entry with
        // CARRIER_BIND_COOLDOWN_TICKS. teleportBoundWizard checks the same entry, so a teleport
        // straight after binding is refused until it expires.
        player.m_36335_().m_41524_(this, WizardGameplayConfig.CARRIER_BIND_COOLDOWN_TICKS.get());
        player.m_5661_(
                Component.m_237110_("message.lantenor.carrier_bound", wizard.m_5446_()), true);

        return InteractionResult.CONSUME;
    }

    /**
     * Refuses only when owner-only mode is on and the stored owner is present and differs from the
     * player, so a stack with no owner entry can be unbound by anyone. WizardOwnershipData is told
     * only when the user is a ServerPlayer. The player then receives a one-item copy with the
     * binding removed.
     */
    private InteractionResult unbind(Player player, InteractionHand hand, ItemStack stack) {
        UUID boundOwner = getBoundOwner(stack);
        if (WizardGameplayConfig.CARRIER_OWNER_ONLY.get()
                && boundOwner != null
                && !boundOwner.equals(player.m_20148_())) {
            player.m_5661_(Component.m_237115_("message.lantenor.carrier_not_owner"), true);
            return InteractionResult.FAIL;
        }

        UUID wizardId = getBoundWizard(stack);
        // The instance id is read through ensureUniqueCarrierInstance, which keeps the stored id
        // as long as this stack holds its claim.
        UUID carrierInstanceId = ensureUniqueCarrierInstance(stack);
        if (wizardId != null && carrierInstanceId != null && player instanceof ServerPlayer serverPlayer) {
            WizardOwnershipData.get(serverPlayer.m_20194_())
                    .unbindCarrier(serverPlayer.m_20194_(), wizardId, carrierInstanceId);
        }

        ItemStack unboundStack = stack.m_41777_();
        unboundStack.m_41764_(1);
        clearBinding(unboundStack);
        replaceHeldStack(player, hand, unboundStack);
        player.m_36335_().m_41524_(this, WizardGameplayConfig.CARRIER_BIND_COOLDOWN_TICKS.get());
        player.m_5661_(Component.m_237115_("message.lantenor.carrier_unbound"), true);
        return InteractionResult.CONSUME;
    }

    /**
     * Checks run in this order: stored owner, combat lock, both cooldowns, the wizard being found
     * with m_6084_() true, the player's right over the wizard itself, and a free destination. In
     * owner-only mode a missing stored owner fails here, unlike in unbind. Each failure returns
     * before the wizard is moved.
     */
    private InteractionResult teleportBoundWizard(
            ServerLevel destinationLevel, Player player, UseOnContext context, ItemStack stack) {
        UUID boundOwner = getBoundOwner(stack);
        if (WizardGameplayConfig.CARRIER_OWNER_ONLY.get()
                && (boundOwner == null || !boundOwner.equals(player.m_20148_()))) {
            player.m_5661_(Component.m_237115_("message.lantenor.carrier_not_owner"), true);
            return InteractionResult.FAIL;
        }

        if (isPlayerCombatLocked(player)) {
            player.m_5661_(Component.m_237115_("message.lantenor.carrier_combat_locked"), true);
            return InteractionResult.FAIL;
        }

        if (player.m_36335_().m_41519_(this) || isGlobalTeleportCooldownActive(player)) {
            player.m_5661_(Component.m_237115_("message.lantenor.carrier_teleport_cooldown"), true);
            return InteractionResult.FAIL;
        }

        AlliedWizardEntity wizard = findBoundWizard(destinationLevel.m_7654_(), stack);
        if (wizard == null || !wizard.m_6084_()) {
            player.m_5661_(Component.m_237115_("message.lantenor.carrier_wizard_missing"), true);
            return InteractionResult.FAIL;
        }

        // The right is checked again against the wizard itself, because the owner stored on the
        // stack is not re-read from the entity.
        if (!canPlayerBindOrUseCarrier(player, wizard)) {
            player.m_5661_(Component.m_237115_("message.lantenor.carrier_not_owner"), true);
            return InteractionResult.FAIL;
        }

        // The wizard is passed in so the space check can use its own box.
        BlockPos destination = findSafeDestination(destinationLevel, wizard, context.m_8083_(), context.m_43719_());
        if (destination == null) {
            player.m_5661_(Component.m_237115_("message.lantenor.summon_space_blocked"), true);
            return InteractionResult.FAIL;
        }

        // Centres the wizard in the destination block. For example, destination (10, 64, -3) gives
        // 10.5, 64.0, -2.5.
        double targetX = destination.m_123341_() + 0.5D;
        double targetY = destination.m_123342_();
        double targetZ = destination.m_123343_() + 0.5D;

        // The source level is read before the move, because the wizard may be in another
        // dimension. Effects play at both ends.
        ServerLevel sourceLevel = (ServerLevel) wizard.m_9236_();
        spawnTeleportEffects(sourceLevel, wizard.m_20185_(), wizard.m_20186_() + 1.0D, wizard.m_20189_());
        AlliedWizardEntity teleportedWizard = moveWizardAcrossLevels(
                wizard, destinationLevel, targetX, targetY, targetZ, player.m_146908_());
        // Null means changeDimension did not yield an AlliedWizardEntity. The source effects have
        // already played by this point.
        if (teleportedWizard == null) {
            player.m_5661_(Component.m_237115_("message.lantenor.carrier_teleport_failed"), true);
            return InteractionResult.FAIL;
        }

        resetWizardAfterTeleport(teleportedWizard);
        // The stack and WizardOwnershipData both get the new position, so the next findBoundWizard
        // can find the wizard through either stored location.
        updateBindingLocation(stack, teleportedWizard);
        WizardOwnershipData.get(destinationLevel.m_7654_())
                .updateLocationAndChunk(destinationLevel.m_7654_(), teleportedWizard.getOwnerUUID().orElse(null),
                        teleportedWizard.m_20148_(), destinationLevel.m_46472_(), teleportedWizard.m_20183_());
        // The held stack is replaced with a copy so that the location just written to the tag is
        // sent to the client. The copy takes over the instance claim, so it keeps the same id.
        ItemStack updatedStack = stack.m_41777_();
        // Releasing first lets the copy keep the id: with the old claim gone,
        // ensureUniqueCarrierInstance finds no other live holder and reuses the stored id.
        releaseCarrierInstanceClaim(stack);
        ensureUniqueCarrierInstance(updatedStack);
        replaceHeldStack(player, context.m_43724_(), updatedStack);
        spawnTeleportEffects(destinationLevel, teleportedWizard.m_20185_(), teleportedWizard.m_20186_() + 1.0D, teleportedWizard.m_20189_());
        // Records the per-player tick and starts the per-item cooldown, both sized by
        // CARRIER_TEACHER_COOLDOWN_TICKS.
        player.getPersistentData().m_128356_(LAST_TELEPORT_TICK_TAG, player.m_9236_().m_46467_());
        player.m_36335_().m_41524_(this, WizardGameplayConfig.CARRIER_TELEPORT_COOLDOWN_TICKS.get());
        player.m_5661_(Component.m_237115_("message.lantenor.carrier_teleported"), true);
        return InteractionResult.CONSUME;
    }

    /**
     * Within the same level it calls m_8127_ and m_7678_ and returns the same object. Across
     * levels it uses Forge changeDimension with a teleporter that fixes position and yaw, gives
     * zero motion and skips the sound. It returns what changeDimension hands back, or null when
     * that is not an AlliedWizardEntity, so callers must use the returned reference.
     */
    @Nullable
    private static AlliedWizardEntity moveWizardAcrossLevels(
            AlliedWizardEntity wizard,
            ServerLevel destinationLevel,
            double x,
            double y,
            double z,
            float yaw) {
        if (wizard.m_9236_() == destinationLevel) {
            wizard.m_8127_();
            wizard.m_7678_(x, y, z, yaw, 0.0F);
            return wizard;
        }

        Entity transferredEntity = wizard.changeDimension(destinationLevel, new ITeleporter() {
            @Override
            public PortalInfo getPortalInfo(Entity entity, ServerLevel destWorld,
                    Function<ServerLevel, PortalInfo> defaultPortalInfo) {
                return new PortalInfo(new Vec3(x, y, z), Vec3.f_82478_, yaw, 0.0F);
            }

            @Override
            public Entity placeEntity(Entity entity, ServerLevel currentWorld, ServerLevel destWorld, float suggestedYaw,
                    Function<Boolean, Entity> repositionEntity) {
                // The entity produced in the destination level is placed at the exact target
                // afterwards, overriding whatever position the default placement gave it.
                Entity repositioned = repositionEntity.apply(false);
                repositioned.m_7678_(x, y, z, yaw, 0.0F);
                return repositioned;
            }

            @Override
            public boolean playTeleportSound(ServerPlayer player, ServerLevel sourceWorld, ServerLevel destWorld) {
                return false;
            }
        });

        return transferredEntity instanceof AlliedWizardEntity teleportedWizard ? teleportedWizard : null;
    }

    /**
     * Callers pass the entity returned by moveWizardAcrossLevels, since a cross-level move can
     * give a different object. Setting the companion mode to its current value makes
     * setCompanionMode run its handling for that mode again after the other fields are cleared.
     */
    private static void resetWizardAfterTeleport(AlliedWizardEntity wizard) {
        wizard.m_8127_();
        wizard.m_6710_(null);
        wizard.m_21561_(false);
        wizard.m_21573_().m_26573_();
        wizard.m_20256_(Vec3.f_82478_);
        wizard.f_19789_ = 0.0F;
        wizard.setCompanionMode(wizard.getCompanionMode());
    }

    /**
     * Passes the tag's dimension and block position to ensureCarrierBound. When the dimension
     * entry is missing, or m_135820_ returns null for it, both stay null and are passed as null.
     * Unbound stacks return before any call.
     */
    private static void ensureBoundChunk(MinecraftServer server, ItemStack stack) {
        UUID wizardId = getBoundWizard(stack);
        UUID carrierInstanceId = ensureUniqueCarrierInstance(stack);
        if (wizardId == null || carrierInstanceId == null) {
            return;
        }

        ResourceKey<Level> dimension = null;
        BlockPos pos = null;
        CompoundTag tag = stack.m_41783_();
        // 8 is the NBT string tag type
        if (tag != null && tag.m_128425_(BOUND_DIMENSION_TAG, 8)) {
            ResourceLocation dimensionId = ResourceLocation.m_135820_(tag.m_128461_(BOUND_DIMENSION_TAG));
            if (dimensionId != null) {
                dimension = ResourceKey.m_135785_(Registries.f_256858_, dimensionId);
                pos = new BlockPos(tag.m_128451_(BOUND_X_TAG), tag.m_128451_(BOUND_Y_TAG), tag.m_128451_(BOUND_Z_TAG));
            }
        }
        WizardOwnershipData data = WizardOwnershipData.get(server);
        data.markCarrierPresent(server, wizardId, carrierInstanceId);
        data.ensureCarrierBound(server, wizardId, carrierInstanceId, dimension, pos);
    }

    /**
     * Searches each level from server.m_129785_() by UUID and returns the first
     * AlliedWizardEntity. An entity with that id but of another type is skipped and the search
     * continues.
     */
    @Nullable
    private static AlliedWizardEntity findLoadedBoundWizard(MinecraftServer server, ItemStack stack) {
        UUID wizardId = getBoundWizard(stack);
        if (wizardId == null) {
            return null;
        }

        for (ServerLevel level : server.m_129785_()) {
            Entity entity = level.m_8791_(wizardId);
            if (entity instanceof AlliedWizardEntity wizard) {
                return wizard;
            }
        }

        return null;
    }

    /**
     * Three lookups, cheapest first: an entity already in a level, then the location tracked by
     * WizardOwnershipData, then the position stored on the stack. Each later step runs only when
     * the earlier one returned null.
     */
    @Nullable
    private static AlliedWizardEntity findBoundWizard(MinecraftServer server, ItemStack stack) {
        UUID wizardId = getBoundWizard(stack);
        if (wizardId == null) {
            return null;
        }

        AlliedWizardEntity loadedWizard = findLoadedBoundWizard(server, stack);
        if (loadedWizard != null) {
            return loadedWizard;
        }

        WizardOwnershipData.WizardLocation trackedLocation =
                WizardOwnershipData.get(server).getLocation(wizardId).orElse(null);
        if (trackedLocation != null) {
            AlliedWizardEntity trackedWizard = loadWizardAt(server, wizardId, trackedLocation.dimension(),
                    trackedLocation.position());
            if (trackedWizard != null) {
                return trackedWizard;
            }
        }

        // The last fallback needs a string dimension entry; without one the wizard is reported
        // missing.
        CompoundTag tag = stack.m_41783_();
        if (tag == null || !tag.m_128425_(BOUND_DIMENSION_TAG, 8)) {
            return null;
        }

        ResourceLocation dimensionId = ResourceLocation.m_135820_(tag.m_128461_(BOUND_DIMENSION_TAG));
        if (dimensionId == null) {
            return null;
        }

        BlockPos lastPos = new BlockPos(tag.m_128451_(BOUND_X_TAG), tag.m_128451_(BOUND_Y_TAG), tag.m_128451_(BOUND_Z_TAG));
        return loadWizardAt(server, wizardId, dimensionId, lastPos);
    }

    /**
     * Returns null for a dimension key the server has no level for. When
     * CARRIER_FORCE_LOAD_WIZARD_CHUNK is on, m_46745_ is called on lastPos before the id lookup.
     * If that lookup fails, a box around lastPos is scanned for a wizard with the same UUID, so a
     * wizard that moved a little from the saved block is still found.
     */
    @Nullable
    private static AlliedWizardEntity loadWizardAt(MinecraftServer server, UUID wizardId, ResourceLocation dimensionId,
            BlockPos lastPos) {
        ResourceKey<Level> key = ResourceKey.m_135785_(Registries.f_256858_, dimensionId);
        ServerLevel lastLevel = server.m_129880_(key);
        if (lastLevel == null) {
            return null;
        }

        if (WizardGameplayConfig.CARRIER_FORCE_LOAD_WIZARD_CHUNK.get()) {
            lastLevel.m_46745_(lastPos);
        }
        Entity loadedFromChunk = lastLevel.m_8791_(wizardId);
        if (loadedFromChunk instanceof AlliedWizardEntity wizard) {
            return wizard;
        }

        // new AABB(lastPos) is the single-block cube, and growing it by 32 spans 65 blocks per
        // axis. For lastPos (0, 64, 0) it covers x and z from -32 to 33 and y from 32 to 97.
        AABB nearby = new AABB(lastPos).m_82400_(32.0D);
        List<AlliedWizardEntity> found = lastLevel.m_6443_(
                AlliedWizardEntity.class,
                nearby,
                candidate -> candidate.m_20148_().equals(wizardId));
        return found.isEmpty() ? null : found.get(0);
    }

    /**
     * Tries four centres in turn: the block on the clicked face, the block above the clicked one,
     * and the blocks above and below the face block. For each centre, dy runs from -1 to 2, and
     * for each dy the rings widen from radius 0 to 3, giving 1 + 8 + 16 + 24 = 49 spots. That
     * makes at most 784 checks, and the first candidate accepted is returned through m_7949_.
     */
    @Nullable
    private static BlockPos findSafeDestination(
            ServerLevel level,
            AlliedWizardEntity wizard,
            BlockPos clickedPos,
            Direction clickedFace) {
        BlockPos facePos = clickedPos.m_121945_(clickedFace);
        BlockPos[] centers = {
                facePos,
                clickedPos.m_7494_(),
                facePos.m_7494_(),
                facePos.m_7495_()
        };

        for (BlockPos center : centers) {
            for (int dy = -1; dy <= 2; dy++) {
                for (int radius = 0; radius <= 3; radius++) {
                    for (int dx = -radius; dx <= radius; dx++) {
                        for (int dz = -radius; dz <= radius; dz++) {
                            // only scan the outer ring of each radius
                            if (radius > 0 && Math.abs(dx) != radius && Math.abs(dz) != radius) {
                                continue;
                            }

                            BlockPos candidate = center.m_7918_(dx, dy, dz);
                            if (isSafeDestination(level, wizard, candidate)) {
                                return candidate.m_7949_();
                            }
                        }
                    }
                }
            }
        }

        return null;
    }

    /**
     * Needs the candidate and the space above it inside m_6857_ and passing isClearTeleportSpace.
     * The floor must not be a dangerous block, no Blocks.f_50128_ may sit beside either space, and
     * the floor's up face must pass m_60783_. Finally, the wizard's own box is moved to the spot
     * and tested with m_45756_, so its real size counts, not just the two block spaces.
     */
    private static boolean isSafeDestination(ServerLevel level, AlliedWizardEntity wizard, BlockPos candidate) {
        BlockPos above = candidate.m_7494_();
        BlockPos below = candidate.m_7495_();
        if (!level.m_6857_().m_61937_(candidate) || !level.m_6857_().m_61937_(above)) {
            return false;
        }
        if (!isClearTeleportSpace(level, candidate) || !isClearTeleportSpace(level, above)) {
            return false;
        }
        if (isDangerousTeleportBlock(level.m_8055_(below))) {
            return false;
        }
        if (hasAdjacentCactus(level, candidate) || hasAdjacentCactus(level, above)) {
            return false;
        }
        if (!level.m_8055_(below).m_60783_(level, below, Direction.UP)) {
            return false;
        }

        double destinationX = candidate.m_123341_() + 0.5D;
        double destinationY = candidate.m_123342_();
        double destinationZ = candidate.m_123343_() + 0.5D;
        // Moves the box by the gap between the target and the wizard's current position. A wizard
        // at (3.2, 70, 8.9) tested at candidate (10, 64, 4) is shifted by (7.3, -6, -4.4).
        AABB wizardBox = wizard.m_20191_().m_82386_(
                destinationX - wizard.m_20185_(),
                destinationY - wizard.m_20186_(),
                destinationZ - wizard.m_20189_());
        return level.m_45756_(wizard, wizardBox);
    }

    /**
     * The shape test alone is not enough: a dangerous block is refused even when its shape passes
     * m_83281_.
     */
    private static boolean isClearTeleportSpace(ServerLevel level, BlockPos pos) {
        BlockState state = level.m_8055_(pos);
        return state.m_60812_(level, pos).m_83281_() && !isDangerousTeleportBlock(state);
    }

    /**
     * Seven block types refused as floor or body space. Blocks.f_50128_ is also refused beside the
     * body through hasAdjacentCactus.
     */
    private static boolean isDangerousTeleportBlock(BlockState state) {
        return state.m_60713_(Blocks.f_49991_)
                || state.m_60713_(Blocks.f_50083_)
                || state.m_60713_(Blocks.f_50084_)
                || state.m_60713_(Blocks.f_50128_)
                || state.m_60713_(Blocks.f_50450_)
                || state.m_60713_(Blocks.f_50683_)
                || state.m_60713_(Blocks.f_50684_);
    }

    /**
     * Looks only at the four neighbours from Direction.Plane.HORIZONTAL, not above or below.
     */
    private static boolean hasAdjacentCactus(ServerLevel level, BlockPos pos) {
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            if (level.m_8055_(pos.m_121945_(direction)).m_60713_(Blocks.f_50128_)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A new random instance id is written on every bind, so a rebound carrier never reuses its
     * previous id. It is then claimed, and the position is recorded last through
     * updateBindingLocation.
     */
    private static void writeBinding(ItemStack stack, UUID ownerId, AlliedWizardEntity wizard) {
        CompoundTag tag = stack.m_41784_();
        tag.m_128362_(BOUND_WIZARD_TAG, wizard.m_20148_());
        tag.m_128362_(BOUND_OWNER_TAG, ownerId);
        tag.m_128359_(BOUND_NAME_TAG, wizard.m_5446_().getString());
        tag.m_128405_(BOUND_LEVEL_TAG, wizard.getWizardLevel());
        tag.m_128362_(CARRIER_INSTANCE_TAG, UUID.randomUUID());
        ensureUniqueCarrierInstance(stack);
        updateBindingLocation(stack, wizard);
    }

    /**
     * Stores the dimension id as a string and the block coordinates as ints. It also refreshes the
     * name and level, so the tooltip shows the latest values each time the position is updated.
     */
    private static void updateBindingLocation(ItemStack stack, AlliedWizardEntity wizard) {
        CompoundTag tag = stack.m_41784_();
        tag.m_128359_(BOUND_DIMENSION_TAG, wizard.m_9236_().m_46472_().m_135782_().toString());
        tag.m_128405_(BOUND_X_TAG, wizard.m_20183_().m_123341_());
        tag.m_128405_(BOUND_Y_TAG, wizard.m_20183_().m_123342_());
        tag.m_128405_(BOUND_Z_TAG, wizard.m_20183_().m_123343_());
        tag.m_128359_(BOUND_NAME_TAG, wizard.m_5446_().getString());
        tag.m_128405_(BOUND_LEVEL_TAG, wizard.getWizardLevel());
    }

    /**
     * Null when the tag or the entry is absent. Unlike isBound, it does not need the owner entry.
     */
    @Nullable
    private static UUID getBoundWizard(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        return tag != null && tag.m_128403_(BOUND_WIZARD_TAG) ? tag.m_128342_(BOUND_WIZARD_TAG) : null;
    }

    @Nullable
    private static UUID getBoundOwner(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        return tag != null && tag.m_128403_(BOUND_OWNER_TAG) ? tag.m_128342_(BOUND_OWNER_TAG) : null;
    }

    /**
     * Keeps the stored id unless another live stack holds it, in which case a random id is issued;
     * either way the id is written back and the map points at this stack. Example: bound stack A
     * holds id X and is copied into B. On B's first call the map yields A, which is not B, so B
     * gets a new id Y while A keeps X. A claim whose referent was collected counts as free.
     */
    @Nullable
    private static UUID ensureUniqueCarrierInstance(ItemStack stack) {
        if (stack == null || stack.m_41619_() || !isBound(stack)) {
            return null;
        }

        CompoundTag tag = stack.m_41784_();
        UUID instanceId = tag.m_128403_(CARRIER_INSTANCE_TAG) ? tag.m_128342_(CARRIER_INSTANCE_TAG) : UUID.randomUUID();
        WeakReference<ItemStack> current = LIVE_CARRIER_INSTANCES.get(instanceId);
        ItemStack currentStack = current == null ? null : current.get();
        if (currentStack != null && currentStack != stack) {
            instanceId = UUID.randomUUID();
        }
        tag.m_128362_(CARRIER_INSTANCE_TAG, instanceId);
        LIVE_CARRIER_INSTANCES.put(instanceId, new WeakReference<>(stack));
        return instanceId;
    }

    /**
     * remove(key, value) drops the entry only if it is still this exact reference, so a newer
     * claim on the same id is left in place.
     */
    private static void releaseCarrierInstanceClaim(ItemStack stack) {
        CompoundTag tag = stack == null ? null : stack.m_41783_();
        if (tag == null || !tag.m_128403_(CARRIER_INSTANCE_TAG)) {
            return;
        }
        UUID instanceId = tag.m_128342_(CARRIER_INSTANCE_TAG);
        WeakReference<ItemStack> current = LIVE_CARRIER_INSTANCES.get(instanceId);
        if (current != null && current.get() == stack) {
            LIVE_CARRIER_INSTANCES.remove(instanceId, current);
        }
    }

    /**
     * Removes every binding key and releases the claim while the instance id is still in the tag
     * to read. When m_128456_() then holds, m_41751_(null) drops the tag entirely.
     */
    private static void clearBinding(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        if (tag == null) {
            return;
        }

        tag.m_128473_(BOUND_WIZARD_TAG);
        tag.m_128473_(BOUND_OWNER_TAG);
        tag.m_128473_(BOUND_NAME_TAG);
        tag.m_128473_(BOUND_LEVEL_TAG);
        tag.m_128473_(BOUND_DIMENSION_TAG);
        tag.m_128473_(BOUND_X_TAG);
        tag.m_128473_(BOUND_Y_TAG);
        releaseCarrierInstanceClaim(stack);
        tag.m_128473_(BOUND_Z_TAG);
        tag.m_128473_(CARRIER_INSTANCE_TAG);
        if (tag.m_128456_()) {
            stack.m_41751_(null);
        }
    }

    /**
     * Puts the replacement in the hand. For a ServerPlayer it also calls m_38946_ on both f_36095_
     * and f_36096_, so the new stack, with its updated tag, reaches the client.
     */
    private static void replaceHeldStack(Player player, InteractionHand hand, ItemStack replacement) {
        player.m_21008_(hand, replacement);
        player.m_150109_().m_6596_();
        if (player instanceof ServerPlayer serverPlayer) {
            serverPlayer.f_36095_.m_38946_();
            serverPlayer.f_36096_.m_38946_();
        }
    }

    /**
     * Plays two particle bursts and one sound at the given point. Callers pass the entity's y plus
     * 1.0 so the effect sits one block above its position.
     */
    private static void spawnTeleportEffects(ServerLevel level, double x, double y, double z) {
        level.m_8767_(ParticleTypes.f_123789_, x, y, z, 45, 0.5D, 0.9D, 0.5D, 0.14D);
        level.m_8767_(ParticleTypes.f_123771_, x, y, z, 18, 0.35D, 0.7D, 0.35D, 0.08D);
        level.m_6263_(null, x, y, z, SoundEvents.f_11852_, SoundSource.PLAYERS, 1.0F, 1.05F);
    }

    /**
     * Bound stacks return true here on top of whatever the base class returns.
     */
    @Override
    public boolean m_5812_(ItemStack stack) {
        return isFilled(stack) || super.m_5812_(stack);
    }

    /**
     * Bound stacks use a fixed translation key; unbound stacks keep the base name.
     */
    @Override
    public Component m_7626_(ItemStack stack) {
        if (isFilled(stack)) {
            return Component.m_237115_("item.lantenor.wizard_carrier.bound");
        }
        return super.m_7626_(stack);
    }

    /**
     * A bound stack shows the stored name and level followed by three hint lines, and returns
     * before the bind hint. An unbound stack shows only the bind hint.
     */
    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        CompoundTag tag = stack.m_41783_();
        if (isBound(stack) && tag != null) {
            tooltip.add(Component.m_237110_("tooltip.lantenor.wizard_carrier.bound_to",
                    tag.m_128461_(BOUND_NAME_TAG),
                    tag.m_128451_(BOUND_LEVEL_TAG)).m_130940_(ChatFormatting.LIGHT_PURPLE));
            tooltip.add(Component.m_237115_("tooltip.lantenor.wizard_carrier.teleport")
                    .m_130940_(ChatFormatting.GRAY));
            tooltip.add(Component.m_237115_("tooltip.lantenor.wizard_carrier.inventory_chunk_loading")
                    .m_130940_(ChatFormatting.DARK_GRAY));
            tooltip.add(Component.m_237115_("tooltip.lantenor.wizard_carrier.unbind")
                    .m_130940_(ChatFormatting.DARK_GRAY));
            return;
        }

        tooltip.add(Component.m_237115_("tooltip.lantenor.wizard_carrier.bind")
                .m_130940_(ChatFormatting.GRAY));
    }
}
