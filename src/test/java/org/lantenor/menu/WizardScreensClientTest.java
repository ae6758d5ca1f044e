/*
 * Drives the client screens against a server-side menu in one process. After the player opens a
 * wizard menu, openClientScreen builds the matching screen from the last menu and title
 * NetworkHooks recorded. Pressing that screen's buttons must change the wizard or switch menus
 * just as the menu button ids do. The mod loader is booted for the client side before the world is
 * built.
 */
package org.lantenor.menu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.network.NetworkHooks;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lantenor.TestWorld;
import org.lantenor.client.screen.WizardBagScreen;
import org.lantenor.client.screen.WizardInventoryScreen;
import org.lantenor.entity.AlliedWizardEntity;
import org.lantenor.entity.CompanionAggressionMode;
import org.lantenor.entity.CompanionItemPickupMode;
import org.lantenor.entity.CompanionMode;
import org.lantenor.registry.ModItems;

/** J26 (screens): the inventory and bag screens open on their menus and their buttons reach the menu. */
class WizardScreensClientTest {
    @TempDir
    static Path runDir;

    /**
     * Uses whatever menu was opened last, so it must be called right after the open it is meant to
     * show.
     */
    private static Screen openClientScreen(Minecraft mc, ServerPlayer player) {
        AbstractContainerMenu menu = NetworkHooks.lastClientMenu;
        mc.m_91152_(MenuScreens.create(menu.getType(), menu, player.m_150109_(), NetworkHooks.lastClientTitle));
        return mc.screen;
    }

    /**
     * Casts the renderable at the given index, so indices must follow the screen's add order.
     */
    private static Button button(Screen screen, int index) {
        return (Button) screen.getRenderables().get(index);
    }

    @Test
    void screenButtonsSendTheirIdsToTheMenu() {
        ModLoader.boot(Dist.CLIENT, runDir);
        TestWorld world = new TestWorld(runDir);
        ServerPlayer player = world.player("client");
        AlliedWizardEntity wizard = world.wizard(player, 2, 64, 0);
        Minecraft mc = Minecraft.m_91087_();
        mc.f_91074_ = player;

        player.interactOn(wizard, InteractionHand.MAIN_HAND);
        Screen screen = assertInstanceOf(WizardInventoryScreen.class, openClientScreen(mc, player));
        // Widgets in add order: mode (100), pickup (102), aggression (101), bag (120), armour 110-113.
        button(screen, 0).press();
        assertEquals(CompanionMode.STAYING, wizard.getCompanionMode());
        button(screen, 1).press();
        button(screen, 2).press();
        assertEquals(CompanionItemPickupMode.NEARBY, wizard.getItemPickupMode());
        assertEquals(CompanionAggressionMode.AGGRESSIVE, wizard.getAggressionMode());
        // By that add order, indices 4 to 7 hold armour 110 to 113, so index 7 is 113 and hides
        // the feet.
        button(screen, 7).press();
        assertFalse(wizard.isArmorVisible(EquipmentSlot.FEET));
        assertFalse(button(screen, 3).press(), "bag button is inactive without the bag upgrade");

        player.m_150109_().m_6836_(0, new ItemStack(ModItems.BAG_UPGRADE.get()));
        player.shiftClickSlot(58);
        // The screen is ticked between installing the upgrade and pressing, so the bag button can
        // pick up the change.
        screen.tick();
        assertTrue(button(screen, 3).press());
        assertInstanceOf(WizardBagMenu.class, player.f_36096_);
        // The bag menu opened by the press gets its own screen, whose first button must return to
        // the inventory menu.
        Screen bagScreen = assertInstanceOf(WizardBagScreen.class, openClientScreen(mc, player));

        button(bagScreen, 0).press();
        assertInstanceOf(WizardInventoryMenu.class, player.f_36096_);
    }
}
