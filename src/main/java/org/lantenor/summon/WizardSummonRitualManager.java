/*
 * Runs timed summoning rituals on the server, with all state in one static list of pending
 * rituals. begin spawns a rising display item at the summon block and records the ritual, and it
 * refuses a player who already has one running. onServerTick then ages each ritual once per tick
 * and draws its particles and sounds. When a ritual reaches the configured duration, it tries to
 * spawn an allied wizard and refunds the consumed item if that fails. A ritual whose player or
 * level can no longer be resolved is cut short, and so is every ritual when the server stops; each
 * one cut short refunds its item and removes its display entity.
 */
package org.lantenor.summon;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.lantenor.config.WizardGameplayConfig;
import org.lantenor.config.WizardSummonConfig;
import org.lantenor.data.WizardOwnershipData;
import org.lantenor.entity.AlliedWizardEntity;
import org.lantenor.item.SummonWizardStaffItem;
import org.lantenor.registry.ModEntities;

@Mod.EventBusSubscriber(modid = "lantenor", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class WizardSummonRitualManager {
    private static final double ITEM_MAX_RISE = 2.25D;
    private static final double ITEM_VERTICAL_DRAG = 0.98D;
    private static final int CIRCLE_PARTICLE_COUNT = 12;
    /**
     * Shared by begin, the tick handler and the stop handler; entries are removed only through the
     * tick iterator or the final clear, and hasActiveRitual keeps this to one entry per player id.
     */
    private static final List<PendingRitual> ACTIVE_RITUALS = new ArrayList<>();

    private WizardSummonRitualManager() {
    }

    // Initial upward speed so the dragged item climbs ITEM_MAX_RISE blocks over the ritual duration.
    private static double getInitialRiseSpeed() {
        // Clamped to at least one tick, so a zero or negative config value cannot divide by zero
        // below.
        final int durationTicks = Math.max(1, WizardGameplayConfig.SUMMON_RITUAL_DURATION_TICKS.get());
        // Assumes the item's upward speed is multiplied by ITEM_VERTICAL_DRAG each tick, so n
        // ticks cover v(1-d^n)/(1-d) blocks, solved here for v; for 20 ticks, 1-0.98^20 ≈ 0.332,
        // giving 2.25*0.02/0.332 ≈ 0.135 blocks per tick.
        final double geometricSumMultiplier = 1.0D - Math.pow(ITEM_VERTICAL_DRAG, durationTicks);

        // With drag 0.98 and at least one tick, the multiplier is at least 0.02, so this branch
        // only matters if the drag constant becomes 1.0, where the rise turns linear.
        if (Math.abs(geometricSumMultiplier) < 1.0E-8D) {
            return ITEM_MAX_RISE / durationTicks;
        }

        return ITEM_MAX_RISE * (1.0D - ITEM_VERTICAL_DRAG) / geometricSumMultiplier;
    }

    public static boolean hasActiveRitual(UUID playerId) {
        return ACTIVE_RITUALS.stream().anyMatch(ritual -> ritual.playerId.equals(playerId));
    }

    public static boolean begin(ServerLevel level,
                                ServerPlayer player,
                                BlockPos summonPos,
                                ItemStack displayStack,
                                ItemStack consumedStack) {
        // A player may hold only one ritual at a time; a second attempt is rejected before any
        // entity is created.
        if (hasActiveRitual(player.m_20148_())) {
            return false;
        }

        final double centerX = summonPos.m_123341_() + 0.5D;
        final double centerY = summonPos.m_123342_() + 0.15D;
        final double centerZ = summonPos.m_123343_() + 0.5D;

        final ItemStack visualStack = displayStack.m_41777_();
        visualStack.m_41764_(1);

        final ItemEntity ritualItem = new ItemEntity(level, centerX, centerY, centerZ, visualStack);
        ritualItem.m_20242_(true);
        ritualItem.m_32062_();
        ritualItem.m_149678_();
        ritualItem.m_20331_(true);
        ritualItem.m_20334_(0.0D, getInitialRiseSpeed(), 0.0D);
        ritualItem.getPersistentData().m_128379_("LanteNorRitualItem", true);

        // Returning here happens before the ritual is recorded, so no refund of consumedStack is
        // ever attempted for this call.
        if (!level.m_7967_(ritualItem)) {
            return false;
        }

        ACTIVE_RITUALS.add(new PendingRitual(
                level.m_7654_(),
                level.m_46472_(),
                player.m_20148_(),
                summonPos.m_7949_(),
                ritualItem,
                consumedStack));

        if (WizardGameplayConfig.SUMMON_RITUAL_SOUNDS.get()) {
            level.m_6263_(null, centerX, summonPos.m_123342_(), centerZ,
                    SoundEvents.f_11859_,
                    SoundSource.PLAYERS,
                    0.8F,
                    0.75F);
        }

        return true;
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Acts once per server tick, at the END phase, and skips the iterator entirely when
        // nothing is pending.
        if (event.phase != TickEvent.Phase.END || ACTIVE_RITUALS.isEmpty()) {
            return;
        }

        final MinecraftServer server = event.getServer();
        // An explicit iterator lets finished or abandoned rituals be removed during the loop
        // without a concurrent modification error.
        final Iterator<PendingRitual> iterator = ACTIVE_RITUALS.iterator();

        while (iterator.hasNext()) {
            final PendingRitual ritual = iterator.next();

            // Rituals recorded under a different MinecraftServer instance are left alone and
            // neither aged nor removed.
            if (ritual.server != server) {
                continue;
            }

            final ServerLevel level = server.m_129880_(ritual.dimension);
            final ServerPlayer player = server.m_6846_().m_11259_(ritual.playerId);

            // A missing level or player, or a player failing m_6084_, ends the ritual early with a
            // refund, and refundConsumedItem copes with either being null.
            if (level == null || player == null || !player.m_6084_()) {
                ritual.refundConsumedItem(level, player);
                ritual.discardDisplayItem();
                iterator.remove();
                continue;
            }

            // Age rises before visuals and the finish check, so the first tick sees age 1 and a
            // 60-tick duration finishes on the 60th tick; unlike the rise speed, this reads the
            // duration unclamped, so a zero finishes on the first tick.
            ritual.age++;
            tickRitualVisuals(level, ritual);

            if (ritual.age >= WizardGameplayConfig.SUMMON_RITUAL_DURATION_TICKS.get()) {
                // A successful summon keeps the consumed item; any failed check inside
                // finishRitual gives it back.
                if (!finishRitual(level, player, ritual)) {
                    ritual.refundConsumedItem(level, player);
                }

                ritual.discardDisplayItem();
                iterator.remove();
            }
        }
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        final MinecraftServer server = event.getServer();

        // Every pending ritual is refunded and its display item removed before the list is
        // emptied, so nothing is carried past shutdown.
        for (PendingRitual ritual : ACTIVE_RITUALS) {
            final ServerLevel level = server.m_129880_(ritual.dimension);
            final ServerPlayer player = server.m_6846_().m_11259_(ritual.playerId);
            ritual.refundConsumedItem(level, player);
            ritual.discardDisplayItem();
        }

        ACTIVE_RITUALS.clear();
    }

    private static void tickRitualVisuals(ServerLevel level, PendingRitual ritual) {
        final double centerX = ritual.summonPos.m_123341_() + 0.5D;
        final double centerZ = ritual.summonPos.m_123343_() + 0.5D;
        final double groundY = ritual.summonPos.m_123342_() + 0.08D;

        // The ground circle is drawn only on even ages, which halves its particle count.
        if (WizardGameplayConfig.SUMMON_RITUAL_PARTICLES.get() && (ritual.age & 1) == 0) {
            // Radius swings between 1.33 and 1.57 blocks while the ring turns 0.20 radians per
            // tick; at age 10, rotation is 2.0 and the radius is about 1.45+0.81*0.12 ≈ 1.55.
            final double pulse = 1.45D + Math.sin(ritual.age * 0.22D) * 0.12D;
            final double rotation = ritual.age * 0.20D;

            for (int i = 0; i < CIRCLE_PARTICLE_COUNT; i++) {
                // Twelve points spaced 2π/12, or 30 degrees, apart, all offset by the shared
                // rotation.
                final double angle = rotation + Math.PI * 2.0D * i / CIRCLE_PARTICLE_COUNT;
                final double x = centerX + Math.cos(angle) * pulse;
                final double z = centerZ + Math.sin(angle) * pulse;

                level.m_8767_(ParticleTypes.f_123789_, x, groundY, z,
                        1, 0.02D, 0.02D, 0.02D, 0.01D);
            }
        }

        // Rising sparks follow the climbing display item.
        if (WizardGameplayConfig.SUMMON_RITUAL_PARTICLES.get()) {
            // The spark height climbs 0.035 blocks per tick, so at age 40 it sits 1.70 blocks
            // above the summon block.
            level.m_8767_(ParticleTypes.f_123760_,
                    centerX,
                    ritual.summonPos.m_123342_() + 0.30D + ritual.age * 0.035D,
                    centerZ,
                    3,
                    0.32D,
                    0.28D,
                    0.32D,
                    0.02D);
        }

        // Plays once, at age 25, and only if the ritual lasts that long.
        if (WizardGameplayConfig.SUMMON_RITUAL_SOUNDS.get() && ritual.age == 25) {
            level.m_6263_(null, centerX, ritual.summonPos.m_123342_(), centerZ,
                    SoundEvents.f_11852_,
                    SoundSource.PLAYERS,
                    0.7F,
                    0.65F);
        }
    }

    /**
     * Checks run in a fixed order: cleanup, limit, entity creation, space check, effects, entity
     * add, and ownership is registered only after every earlier step succeeds.
     */
    private static boolean finishRitual(ServerLevel level, ServerPlayer player, PendingRitual ritual) {
        final int limit = WizardSummonConfig.getMaxWizardsPerPlayer();
        final WizardOwnershipData ownershipData = WizardOwnershipData.get(level.m_7654_());
        // Runs before canSummon so that the limit check sees the entries after cleanup.
        ownershipData.cleanupStaleEntries(level.m_7654_(), player.m_20148_());

        if (!ownershipData.canSummon(player.m_20148_(), limit)) {
            // Over the limit, the player is sent the limit details and false triggers a refund in
            // the tick handler.
            SummonWizardStaffItem.sendWizardLimitDetails(player, ownershipData, limit);
            return false;
        }

        final AlliedWizardEntity wizard = ModEntities.ALLIED_WIZARD.get().m_20615_(level);

        if (wizard == null) {
            player.m_5661_(Component.m_237115_("message.lantenor.summon_failed"), true);
            return false;
        }

        final double x = ritual.summonPos.m_123341_() + 0.5D;
        final double y = ritual.summonPos.m_123342_();
        final double z = ritual.summonPos.m_123343_() + 0.5D;

        // Placed at the block centre, using the player's m_146908_ value and 0.0 for the two
        // rotation arguments.
        wizard.m_7678_(x, y, z, player.m_146908_(), 0.0F);
        wizard.setOwner(player);

        if (!level.m_45786_(wizard)) {
            player.m_5661_(Component.m_237115_("message.lantenor.summon_space_blocked"), true);
            return false;
        }

        if (WizardGameplayConfig.SUMMON_RITUAL_SOUNDS.get()) {
            level.m_6263_(null, x, y, z,
                    SoundEvents.f_12563_,
                    SoundSource.PLAYERS,
                    1.0F,
                    1.15F);
        }

        // These effects play before the wizard is added, so they still appear if the add below
        // fails.
        if (WizardGameplayConfig.SUMMON_RITUAL_PARTICLES.get()) {
            level.m_8767_(ParticleTypes.f_123747_, x, y + 1.0D, z,
                    1, 0.0D, 0.0D, 0.0D, 0.0D);
            level.m_8767_(ParticleTypes.f_123789_, x, y + 1.0D, z,
                    90, 1.20D, 1.10D, 1.20D, 0.08D);
            level.m_8767_(ParticleTypes.f_123745_, x, y + 0.25D, z,
                    24, 0.85D, 0.15D, 0.85D, 0.02D);
        }

        if (!level.m_7967_(wizard)) {
            player.m_5661_(Component.m_237115_("message.lantenor.summon_failed"), true);
            return false;
        }

        // The wizard counts toward the player's limit only once it is actually in the level.
        ownershipData.register(player.m_20148_(), wizard.m_20148_());
        player.m_5661_(Component.m_237115_("message.lantenor.summoned"), true);
        return true;
    }

    /**
     * Holds one pending ritual; all fields are fixed at creation except consumedStack, which a
     * refund resets, and age, which the tick handler advances.
     */
    private static final class PendingRitual {
        private final MinecraftServer server;
        private final ResourceKey<Level> dimension;
        private final UUID playerId;
        private final BlockPos summonPos;
        private final ItemEntity displayItem;
        private ItemStack consumedStack;
        private int age;

        private PendingRitual(MinecraftServer server,
                              ResourceKey<Level> dimension,
                              UUID playerId,
                              BlockPos summonPos,
                              ItemEntity displayItem,
                              ItemStack consumedStack) {
            this.server = server;
            this.dimension = dimension;
            this.playerId = playerId;
            this.summonPos = summonPos;
            this.displayItem = displayItem;
            this.consumedStack = consumedStack.m_41777_();
        }

        private void refundConsumedItem(@Nullable ServerLevel level, @Nullable ServerPlayer player) {
            if (consumedStack.m_41619_()) {
                return;
            }

            final ItemStack refund = consumedStack.m_41777_();
            // Reset before the copy is handed out, so a repeated call finds nothing left to give.
            consumedStack = ItemStack.f_41583_;

            // A resolved player that passes m_6084_ gets the item in the inventory, and whatever
            // the inventory call leaves in the stack goes to m_36176_.
            if (player != null && player.m_6084_()) {
                player.m_150109_().m_36054_(refund);

                if (!refund.m_41619_()) {
                    player.m_36176_(refund, false);
                }

                return;
            }

            // Without such a player, the item drops at the summon block in the ritual's level, or
            // else the player's level; with neither, the refund is dropped.
            ServerLevel refundLevel = level;

            if (refundLevel == null && player != null) {
                refundLevel = player.m_284548_();
            }

            if (refundLevel != null) {
                final ItemEntity returnedItem = new ItemEntity(refundLevel,
                        summonPos.m_123341_() + 0.5D,
                        summonPos.m_123342_() + 0.5D,
                        summonPos.m_123343_() + 0.5D,
                        refund);
                returnedItem.m_32060_();
                refundLevel.m_7967_(returnedItem);
            }
        }

        private void discardDisplayItem() {
            // m_146870_ is called only when m_213877_ reports false, so repeated calls are
            // harmless.
            if (!displayItem.m_213877_()) {
                displayItem.m_146870_();
            }
        }
    }
}
