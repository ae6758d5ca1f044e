/*
 * Checks the wizard upgrade crystal. Used by the owner on a wizard, it raises the level, raises
 * and refills health, adds armor per level, reports on the action bar and uses up one crystal
 * unless the player is in creative. A second test covers three refusals, each returning PASS and
 * keeping the crystals: a wizard already at level 3, a player who is not the owner, and the
 * crystal turned off in config.
 */
package org.lantenor.item;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lantenor.TestWorld;
import org.lantenor.config.WizardGameplayConfig;
import org.lantenor.config.WizardSummonConfig;
import org.lantenor.entity.AlliedWizardEntity;
import org.lantenor.registry.ModItems;

/** J12: the upgrade crystal used on a wizard raises its level. */
class UpgradeCrystalTest {
    @TempDir
    Path runDir;

    /**
     * Returns the newest action-bar line; the log must be non-empty, or get throws.
     */
    private static String lastMessage(ServerPlayer player) {
        return player.getActionBarLog().get(player.getActionBarLog().size() - 1).getString();
    }

    /**
     * Spawns a named player holding count crystals in the main hand, so the first interaction
     * already uses one.
     */
    private static ServerPlayer holdingCrystals(TestWorld world, String name, int count) {
        ServerPlayer player = world.player(name);
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModItems.WIZARD_UPGRADE_CRYSTAL.get(), count));
        return player;
    }

    @Test
    void crystalLevelsUpHealsAppliesStatsAndIsUsedUpOutsideCreative() {
        TestWorld world = new TestWorld(runDir);
        // Config values are static and outlive a test, so the feature is switched on here instead
        // of relying on the default or on test order.
        WizardGameplayConfig.WIZARD_UPGRADE_CRYSTAL_ENABLED.set(true);
        WizardSummonConfig.ARMOR_PER_LEVEL.set(2.5D);
        ServerPlayer alice = holdingCrystals(world, "alice", 2);
        AlliedWizardEntity wizard = world.wizard(alice, 2, 64, 0);
        world.tick(1);
        // Set to 5.0 before the upgrade, so the later check of 60 shows the wizard was healed and
        // not only given a higher maximum.
        wizard.m_21153_(5.0F);

        assertEquals(InteractionResult.CONSUME, alice.interactOn(wizard, InteractionHand.MAIN_HAND));
        assertEquals(2, wizard.getWizardLevel());
        // Level 2 reports 60 health, armor is the base plus one 2.5 step, and the stack of 2
        // crystals drops to 1.
        assertEquals(60.0D, wizard.m_21133_(Attributes.f_22276_));
        assertEquals(60.0F, wizard.m_21223_(), "healed to the new max");
        assertEquals(WizardGameplayConfig.BASE_ARMOR.get() + 2.5D, wizard.m_21133_(Attributes.f_22284_));
        assertEquals(1, alice.m_21120_(InteractionHand.MAIN_HAND).m_41613_());
        assertEquals("Wizard upgraded to level 2 (60 health)", lastMessage(alice));

        // With the creative flag on, the next use still upgrades to level 3 but the crystal count
        // stays at 1.
        alice.m_150110_().f_35937_ = true;
        assertEquals(InteractionResult.CONSUME, alice.interactOn(wizard, InteractionHand.MAIN_HAND));
        assertEquals(3, wizard.getWizardLevel());
        assertEquals(1, alice.m_21120_(InteractionHand.MAIN_HAND).m_41613_(), "creative keeps the crystal");
    }

    @Test
    void refusedAtMaxLevelForNonOwnerAndWhenDisabled() {
        TestWorld world = new TestWorld(runDir);
        ServerPlayer alice = holdingCrystals(world, "alice", 3);
        ServerPlayer bob = holdingCrystals(world, "bob", 1);
        AlliedWizardEntity maxed = world.wizard(alice, 2, 64, 0);
        // Forced to level 3 so the first crystal use meets the max-level refusal.
        maxed.setWizardLevel(3);
        AlliedWizardEntity wizard = world.wizard(alice, -2, 64, 0);
        world.tick(1);

        assertEquals(InteractionResult.PASS, alice.interactOn(maxed, InteractionHand.MAIN_HAND));
        assertEquals("The wizard is already at the max level (3)", lastMessage(alice));

        assertEquals(InteractionResult.PASS, bob.interactOn(wizard, InteractionHand.MAIN_HAND));
        assertEquals("This wizard is not yours", lastMessage(bob));
        assertEquals(1, bob.m_21120_(InteractionHand.MAIN_HAND).m_41613_());

        // Turned off only after the other refusals were checked; the second wizard must stay at
        // level 1 and all 3 of alice's crystals remain.
        WizardGameplayConfig.WIZARD_UPGRADE_CRYSTAL_ENABLED.set(false);
        assertEquals(InteractionResult.PASS, alice.interactOn(wizard, InteractionHand.MAIN_HAND));
        assertEquals(1, wizard.getWizardLevel());
        assertEquals(3, alice.m_21120_(InteractionHand.MAIN_HAND).m_41613_());
    }
}
