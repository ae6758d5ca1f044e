package org.lantenor.menu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import io.redspace.ironsspellbooks.api.spells.ISpellContainer;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lantenor.TestWorld;
import org.lantenor.config.WizardGameplayConfig;
import org.lantenor.entity.AlliedWizardEntity;
import org.lantenor.registry.ModItems;

import top.theillusivec4.curios.api.CuriosApi;

/** J8 wizard inventory menu and J13 upgrade items, opened by right-clicking the wizard. */
class WizardInventoryMenuTest {
    private static final int HOTBAR_0 = 58;
    @TempDir
    static Path runDir;
    static TestWorld world;

    @BeforeAll
    static void start() {
        world = new TestWorld(runDir);
    }

    static ItemStack spellbook() {
        ItemStack book = new ItemStack(new Item(new Item.Properties().m_41487_(1)));
        ISpellContainer.create(1, true, false).save(book);
        return book;
    }

    private WizardInventoryMenu open(ServerPlayer player, AlliedWizardEntity wizard) {
        player.interactOn(wizard, InteractionHand.MAIN_HAND);
        return (WizardInventoryMenu) player.f_36096_;
    }

    /** Puts the stack in the hotbar and shift-clicks it; returns the menu slot it landed in, or -1. */
    private int shiftIn(ServerPlayer player, WizardInventoryMenu menu, ItemStack stack) {
        List<Slot> slots = menu.f_38839_;
        boolean[] empty = new boolean[HOTBAR_0];
        for (int i = 0; i < HOTBAR_0; i++) {
            empty[i] = slots.get(i).m_7993_().m_41619_();
        }
        player.m_150109_().m_6836_(0, stack);
        player.shiftClickSlot(HOTBAR_0);
        for (int i = 0; i < HOTBAR_0; i++) {
            if (empty[i] && !slots.get(i).m_7993_().m_41619_()) {
                return i;
            }
        }
        return -1;
    }

    @Test
    void rightClickOpensMenuAndShiftClickEquipsTheWizard() {
        ServerPlayer player = world.player("j8");
        AlliedWizardEntity wizard = world.wizard(player, 2, 64, 0);
        WizardInventoryMenu menu = open(player, wizard);

        assertSame(wizard, menu.getWizard());
        assertEquals(19 + 12 + 36, menu.f_38839_.size());
        assertSame(wizard.getWizardInventory().getStackInSlot(0), menu.f_38839_.get(0).m_7993_());

        ItemStack helmet = new ItemStack(Items.IRON_HELMET);
        ItemStack sword = new ItemStack(Items.IRON_SWORD);
        ItemStack book = spellbook();
        assertEquals(12, shiftIn(player, menu, helmet));
        assertEquals(10, shiftIn(player, menu, sword));
        assertEquals(9, shiftIn(player, menu, book));
        assertSame(Items.IRON_HELMET, wizard.m_6844_(EquipmentSlot.HEAD).m_41720_());
        assertSame(Items.IRON_SWORD, wizard.m_6844_(EquipmentSlot.MAINHAND).m_41720_());
        assertTrue(wizard.hasSpellBook());

        // A second sword finds the weapon slot taken; curio slots refuse untagged items: storage.
        assertEquals(0, shiftIn(player, menu, new ItemStack(Items.IRON_SWORD)));
        // Shift-click from the wizard's hand back to the player empties the hand.
        player.shiftClickSlot(10);
        assertTrue(wizard.m_6844_(EquipmentSlot.MAINHAND).m_41619_());
    }

    @Test
    void slotsRefuseItemsTheWizardCannotHold() {
        ServerPlayer player = world.player("j8err");
        AlliedWizardEntity wizard = world.wizard(player, -2, 64, 0);
        ItemStack ring = new ItemStack(Items.POTION);
        CuriosApi.getCuriosInventory(wizard).orElse(null).getStacksHandler("ring").get().getStacks().setStackInSlot(1, ring);
        WizardInventoryMenu menu = open(player, wizard);
        List<Slot> slots = menu.f_38839_;
        ItemStack sword = new ItemStack(Items.IRON_SWORD);

        assertFalse(slots.get(9).m_5857_(sword), "spellbook slot");
        assertFalse(slots.get(9).m_5857_(new ItemStack(Items.POTION)), "spellbook slot");
        assertFalse(slots.get(12).m_5857_(new ItemStack(Items.IRON_BOOTS)), "helmet slot");
        assertFalse(slots.get(15).m_5857_(sword), "boots slot");
        // Curio slots come from the wizard's Curios inventory (two ring slots) and take only curios.
        assertSame(ring, slots.get(26).m_7993_());
        assertFalse(slots.get(19).m_5857_(sword), "curio slot");
        assertTrue(slots.get(0).m_5857_(sword));
    }

    @Test
    void upgradeItemsFitOnlyTheirSlotsAndTurnOnTheirUpgrades() {
        ServerPlayer player = world.player("j13");
        AlliedWizardEntity wizard = world.wizard(player, 0, 64, 2);
        WizardInventoryMenu menu = open(player, wizard);
        ItemStack potion = new ItemStack(ModItems.POTION_UPGRADE.get());
        for (int slot : new int[] {9, 12, 17, 18}) {
            assertFalse(menu.f_38839_.get(slot).m_5857_(potion), "slot " + slot);
        }

        assertEquals(16, shiftIn(player, menu, potion));
        assertEquals(17, shiftIn(player, menu, new ItemStack(ModItems.MELEE_UPGRADE.get())));
        assertEquals(18, shiftIn(player, menu, new ItemStack(ModItems.BAG_UPGRADE.get())));
        assertTrue(wizard.hasPotionUpgrade());
        assertTrue(wizard.hasMeleeUpgrade());
        assertTrue(wizard.hasBagUpgrade());
    }

    @Test
    void noMoreUpgradesThanTheConfiguredMaximum() {
        WizardGameplayConfig.MAXIMUM_INSTALLED_UPGRADES.set(2);
        try {
            ServerPlayer player = world.player("j13err");
            AlliedWizardEntity wizard = world.wizard(player, 0, 64, -2);
            WizardInventoryMenu menu = open(player, wizard);
            shiftIn(player, menu, new ItemStack(ModItems.POTION_UPGRADE.get()));
            shiftIn(player, menu, new ItemStack(ModItems.MELEE_UPGRADE.get()));
            ItemStack bag = new ItemStack(ModItems.BAG_UPGRADE.get());

            assertFalse(menu.f_38839_.get(18).m_5857_(bag));
            assertTrue(shiftIn(player, menu, bag) != 18);
            assertFalse(wizard.hasBagUpgrade());
        } finally {
            WizardGameplayConfig.MAXIMUM_INSTALLED_UPGRADES.set(3);
        }
    }
}
