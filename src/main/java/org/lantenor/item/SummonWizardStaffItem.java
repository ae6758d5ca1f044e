/*
 * Starts a wizard summoning ritual when the item is used on a block by a ServerPlayer on a
 * ServerLevel. A combat lock, an already active ritual or the per-player wizard limit each stop it
 * with a message and FAIL. At the limit, sendWizardLimitDetails lists the player's wizards and
 * their locations. A one-count copy of the staff always goes to the ritual, and the staff is also
 * passed as the carrier only when it will be consumed. Crafting returns a one-count copy of the
 * staff as its remainder.
 */
package org.lantenor.item;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;

import org.lantenor.config.WizardGameplayConfig;
import org.lantenor.config.WizardSummonConfig;
import org.lantenor.data.WizardOwnershipData;
import org.lantenor.summon.WizardSummonRitualManager;

public class SummonWizardStaffItem extends Item {
    public SummonWizardStaffItem(Properties properties) {
        super(properties);
    }

    @Override
    public boolean hasCraftingRemainingItem(ItemStack stack) {
        return true;
    }

    @Override
    public ItemStack getCraftingRemainingItem(ItemStack stack) {
        // The remainder is built from the input with a count of 1, even when the input stack held
        // more.
        ItemStack ret = stack.m_41777_();
        ret.m_41764_(1);
        return ret;
    }

    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        // This branch reports success without doing anything; every check and side effect below
        // needs a ServerLevel and a ServerPlayer.
        if (context.m_43725_().f_46443_) {
            return InteractionResult.SUCCESS;
        }

        if (!(context.m_43725_() instanceof ServerLevel level)) {
            return InteractionResult.PASS;
        }

        if (!(context.m_43723_() instanceof ServerPlayer player)) {
            return InteractionResult.PASS;
        }

        // Checks run in the order combat lock, active ritual, then wizard limit; none of them
        // changes the held stack.
        if (WizardCarrierItem.isPlayerCombatLocked(player)) {
            player.m_5661_(Component.m_237115_("message.lantenor.carrier_combat_locked"), true);
            return InteractionResult.FAIL;
        }

        if (WizardSummonRitualManager.hasActiveRitual(player.m_20148_())) {
            player.m_5661_(Component.m_237115_("message.lantenor.ritual_already_active"), true);
            return InteractionResult.FAIL;
        }

        WizardOwnershipData ownershipData = WizardOwnershipData.get(level.m_7654_());
        // Cleanup runs before canSummon so that the limit check sees the cleaned count.
        ownershipData.cleanupStaleEntries(level.m_7654_(), player.m_20148_());
        int limit = WizardSummonConfig.getMaxWizardsPerPlayer();
        if (!ownershipData.canSummon(player.m_20148_(), limit)) {
            sendWizardLimitDetails(player, ownershipData, limit);
            return InteractionResult.FAIL;
        }

        // The ritual position is the clicked block offset by the clicked face.
        BlockPos summonPos = context.m_8083_().m_121945_(context.m_43719_());
        // A one-count copy, so the ritual holds its own stack apart from the held one.
        ItemStack staffSnapshot = context.m_43722_().m_41777_();
        staffSnapshot.m_41764_(1);

        boolean consumeStaff = WizardGameplayConfig.CONSUME_SUMMON_ITEM.get()
            && !player.m_150110_().f_35937_;
        // The carrier is the staff only when it will be consumed, and otherwise the empty stack.
        ItemStack carrierSnapshot = consumeStaff ? staffSnapshot : ItemStack.f_41583_;
        if (!WizardSummonRitualManager.begin(level, player, summonPos, staffSnapshot, carrierSnapshot)) {
            player.m_5661_(Component.m_237115_("message.lantenor.summon_failed"), true);
            return InteractionResult.FAIL;
        }

        // Shrinking happens only after begin succeeds, so a failed start keeps the staff; the
        // cooldown below is likewise set only on success.
        if (consumeStaff) {
            context.m_43722_().m_41774_(1);
        }
        player.m_5661_(Component.m_237115_("message.lantenor.ritual_started"), true);
        player.m_36335_().m_41524_(this, WizardGameplayConfig.SUMMON_STAFF_COOLDOWN_TICKS.get());
        return InteractionResult.CONSUME;
    }

    /**
     * Sends a red line with the current count and limit, then one line per wizard numbered from 1,
     * each with an aqua name, a dark gray separator and a location.
     */
    public static void sendWizardLimitDetails(ServerPlayer player, WizardOwnershipData ownershipData, int limit) {
        int current = ownershipData.count(player.m_20148_());
        player.m_5661_(Component.m_237110_(
            "message.lantenor.wizard_limit_reached",
            current,
            limit
        ).m_130940_(ChatFormatting.RED), false);

        int index = 1;
        for (WizardOwnershipData.WizardInfo info : ownershipData.getWizardInfos(player.m_20194_(), player.m_20148_())) {
            Component name = info.name().m_6881_().m_130940_(ChatFormatting.AQUA);
            Component location = formatLocation(info.location());
            player.m_5661_(
                Component.m_237113_(index + ". ").m_130940_(ChatFormatting.GRAY)
                    .m_7220_(name)
                    .m_7220_(Component.m_237113_(" — ").m_130940_(ChatFormatting.DARK_GRAY))
                    .m_7220_(location),
                false
            );
            index++;
        }
    }

    private static Component formatLocation(WizardOwnershipData.WizardLocation location) {
        // A null location shows the translated unknown-location text; otherwise the result reads
        // like "Nether X:10 Y:64 Z:-3".
        if (location == null) {
            return Component.m_237115_("message.lantenor.location_unknown")
                .m_130940_(ChatFormatting.YELLOW);
        }

        ResourceLocation dimension = location.dimension();
        BlockPos pos = location.position();
        return Component.m_237113_(formatDimension(dimension) + " X:" + pos.m_123341_() + " Y:" + pos.m_123342_() + " Z:" + pos.m_123343_())
            .m_130940_(ChatFormatting.YELLOW);
    }

    /**
     * Only the path is compared, so any namespace whose path is "overworld" also prints
     * "Overworld"; other dimensions print the full namespace:path id.
     */
    private static String formatDimension(ResourceLocation dimension) {
        String path = dimension.m_135815_();
        if ("overworld".equals(path)) {
            return "Overworld";
        }
        if ("the_nether".equals(path)) {
            return "Nether";
        }
        if ("the_end".equals(path)) {
            return "End";
        }
        return dimension.toString();
    }
}
