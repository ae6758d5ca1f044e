/*
 * Checks the buttons of the wizard inventory menu and the bag menu it leads to. Button ids go
 * through pressMenuButton. 100 to 102 cycle mode, aggression and pickup, each with an action-bar
 * message. 110 and 113 toggle head and feet armor visibility. 120 switches between the inventory
 * and bag menus, but only once the bag upgrade is installed. The bag test also shows the bag menu
 * closing on the next tick when the player moves away or the upgrade is removed. All tests share
 * one world built once in start.
 */
package org.lantenor.menu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lantenor.TestWorld;
import org.lantenor.entity.AlliedWizardEntity;
import org.lantenor.entity.CompanionAggressionMode;
import org.lantenor.entity.CompanionItemPickupMode;
import org.lantenor.entity.CompanionMode;
import org.lantenor.registry.ModItems;

/** J9 inventory menu buttons and J10 the wizard's bag menu. */
class WizardMenuButtonsTest {
    @TempDir
    static Path runDir;
    static TestWorld world;

    @BeforeAll
    static void start() {
        world = new TestWorld(runDir);
    }

    /**
     * Spawns the wizard at the given x with z 2 and opens its inventory menu with a plain
     * right-click.
     */
    private static AlliedWizardEntity openInventory(ServerPlayer player, double x) {
        AlliedWizardEntity wizard = world.wizard(player, x, 64, 2);
        player.interactOn(wizard, InteractionHand.MAIN_HAND);
        return wizard;
    }

    @Test
    void buttonsCycleModesAndHideArmour() {
        ServerPlayer player = world.player("j9");
        AlliedWizardEntity wizard = openInventory(player, 0);

        assertTrue(player.pressMenuButton(100));
        assertTrue(player.pressMenuButton(101));
        assertTrue(player.pressMenuButton(102));
        assertEquals(CompanionMode.STAYING, wizard.getCompanionMode());
        assertEquals(CompanionAggressionMode.AGGRESSIVE, wizard.getAggressionMode());
        assertEquals(CompanionItemPickupMode.NEARBY, wizard.getItemPickupMode());
        // The whole log is compared, so this player must have received no message before these
        // three.
        assertEquals(List.of("Mode set to Staying", "Aggression set to Aggressive", "Pickup mode set to Nearby"),
                player.getActionBarLog().stream().map(Component::getString).toList());

        // 110 hides the head and 113 the feet while the chest stays visible; pressing 110 again
        // shows the head, so each button toggles.
        assertTrue(player.pressMenuButton(110));
        assertTrue(player.pressMenuButton(113));
        assertFalse(wizard.isArmorVisible(EquipmentSlot.HEAD));
        assertFalse(wizard.isArmorVisible(EquipmentSlot.FEET));
        assertTrue(wizard.isArmorVisible(EquipmentSlot.CHEST));
        assertTrue(player.pressMenuButton(110));
        assertTrue(wizard.isArmorVisible(EquipmentSlot.HEAD));

        // Without the bag upgrade button 120 does nothing.
        assertFalse(player.pressMenuButton(120));
        // The failed press must leave the inventory menu open.
        assertInstanceOf(WizardInventoryMenu.class, player.f_36096_);
    }

    @Test
    void bagMenuMovesItemsGoesBackAndClosesWithoutUpgradeOrWhenFar() {
        ServerPlayer player = world.player("j10");
        AlliedWizardEntity wizard = openInventory(player, -2);
        // The bag upgrade is placed in hotbar slot 0 and shift-clicked in from menu slot 58,
        // turning the upgrade on before button 120 is pressed.
        player.m_150109_().m_6836_(0, new ItemStack(ModItems.BAG_UPGRADE.get()));
        player.shiftClickSlot(58);
        assertTrue(player.pressMenuButton(120));
        // 54 bag slots plus the player's 36.
        assertEquals(54 + 36, assertInstanceOf(WizardBagMenu.class, player.f_36096_).f_38839_.size());

        player.m_150109_().m_6836_(0, new ItemStack(Items.POTION));
        // Shift-clicking slot 81 moves the potion from player inventory slot 0 into bag slot 0,
        // and shift-clicking bag slot 0 sends it back, landing in player inventory slot 8.
        player.shiftClickSlot(81);
        assertSame(Items.POTION, wizard.getBagInventory().getStackInSlot(0).m_41720_());
        player.shiftClickSlot(0);
        assertSame(Items.POTION, player.m_150109_().m_8020_(8).m_41720_());
        // Button 120 pressed in the bag menu goes back to the inventory menu.
        assertTrue(player.pressMenuButton(120));
        assertInstanceOf(WizardInventoryMenu.class, player.f_36096_);

        player.pressMenuButton(120);
        // The wizard was spawned at z 2, so z 12 puts the player 10 blocks away along z, and one
        // tick later the bag menu must be closed.
        player.m_6021_(-2, 64, 12);
        world.tick(1);
        assertSame(player.f_36095_, player.f_36096_, "closed when far");
        // Moved back to z 3 and reopened directly. The bag menu must then close on the next tick
        // once index 18 of the wizard inventory is emptied, where the bag upgrade went.
        player.m_6021_(-2, 64, 3);
        wizard.openWizardBagInventory(player);
        wizard.getWizardInventory().extractItem(18, 1, false);
        world.tick(1);
        assertSame(player.f_36095_, player.f_36096_, "closed without the upgrade");
    }
}
