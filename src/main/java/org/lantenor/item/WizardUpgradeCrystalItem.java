/*
 * Upgrades an allied wizard when the player uses the crystal on it, through upgradeWizardLevel.
 * Before that it checks the feature setting, that the player may manage the wizard and that
 * canUpgradeWizard allows another level. On success it may consume one crystal, starts the item
 * cooldown, spawns two particle bursts and a sound at the wizard, and reports the new level with
 * the rounded m_21233_ value. Targets that are not wizards return PASS.
 */
package org.lantenor.item;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.lantenor.config.WizardGameplayConfig;
import org.lantenor.entity.AlliedWizardEntity;

public class WizardUpgradeCrystalItem extends Item {
    public WizardUpgradeCrystalItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult m_6880_(ItemStack stack, Player player, LivingEntity interactionTarget, InteractionHand usedHand) {
        if (!(interactionTarget instanceof AlliedWizardEntity wizard)) {
            return InteractionResult.PASS;
        }

        // This check comes before the f_46443_ branch, so a disabled crystal returns FAIL on both
        // sides.
        if (!WizardGameplayConfig.WIZARD_UPGRADE_CRYSTAL_ENABLED.get()) {
            return InteractionResult.FAIL;
        }

        if (player.m_9236_().f_46443_) {
            return InteractionResult.SUCCESS;
        }

        if (!wizard.canPlayerManage(player)) {
            player.m_5661_(Component.m_237115_("message.lantenor.not_owner"), true);
            return InteractionResult.FAIL;
        }

        // Only this check sends the max-level message; a false result from upgradeWizardLevel
        // itself fails without any message.
        if (!wizard.canUpgradeWizard()) {
            player.m_5661_(Component.m_237110_("message.lantenor.wizard_max_level", wizard.getMaxWizardLevel()), true);
            return InteractionResult.FAIL;
        }

        if (!wizard.upgradeWizardLevel()) {
            return InteractionResult.FAIL;
        }

        // Consumption happens only after a successful upgrade, and only when the setting is on and
        // the player's f_35937_ flag is unset.
        if (WizardGameplayConfig.CONSUME_WIZARD_UPGRADE_CRYSTAL.get() && !player.m_150110_().f_35937_) {
            stack.m_41774_(1);
        }
        player.m_36335_().m_41524_(this, WizardGameplayConfig.WIZARD_UPGRADE_CRYSTAL_COOLDOWN_TICKS.get());

        // Two bursts 1.0 above the wizard's position: 45 particles with a spread of 0.7, 1.0, 0.7,
        // then 18 tighter ones at 0.45, 0.8, 0.45.
        if (wizard.m_9236_() instanceof ServerLevel serverLevel) {
            serverLevel.m_8767_(
                ParticleTypes.f_123809_,
                wizard.m_20185_(),
                wizard.m_20186_() + 1.0D,
                wizard.m_20189_(),
                45,
                0.7D,
                1.0D,
                0.7D,
                0.15D
            );
            serverLevel.m_8767_(
                ParticleTypes.f_123810_,
                wizard.m_20185_(),
                wizard.m_20186_() + 1.0D,
                wizard.m_20189_(),
                18,
                0.45D,
                0.8D,
                0.45D,
                0.04D
            );
            serverLevel.m_5594_(
                null,
                wizard.m_20183_(),
                SoundEvents.f_12275_,
                SoundSource.PLAYERS,
                1.0F,
                1.15F
            );
        }

        // Read after the upgrade, so the message shows the new level; Math.round turns a value of
        // 27.5 into 28.
        player.m_5661_(Component.m_237110_(
            "message.lantenor.wizard_upgraded",
            wizard.getWizardLevel(),
            Math.round(wizard.m_21233_())
        ), true);
        return InteractionResult.CONSUME;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltipComponents, TooltipFlag isAdvanced) {
        // Adds the same gray translated line to every stack, whatever the level or flag.
        tooltipComponents.add(Component.m_237115_("tooltip.lantenor.wizard_upgrade_crystal").m_130940_(ChatFormatting.GRAY));
    }
}
