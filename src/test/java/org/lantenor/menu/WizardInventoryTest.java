/*
 * Checks the player's side of the wizard's inventory. A plain right-click opens a
 * WizardInventoryMenu whose slots take only fitting items, and shift-clicking from the player's
 * hotbar equips the wizard. Upgrade items switch on their upgrades up to a configured limit. A
 * sneaking click hands the spellbook over or back with an action-bar message. All tests share one
 * world built once in start, and each spawns its own named player and a wizard at its own spot.
 * Placement is checked through shiftIn, which reports the menu slot an item landed in, and through
 * each slot's accept check.
 */
package org.lantenor.menu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import io.redspace.ironsspellbooks.api.spells.ISpellContainer;

import net.minecraft.network.chat.Component;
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

/** Right- and sneak-right-clicking the wizard: J8 inventory menu, J11 spellbook hand-over, J13 upgrade items. */
class WizardInventoryTest {
    @TempDir
    static Path runDir;
    static TestWorld world;

    @BeforeAll
    static void start() {
        world = new TestWorld(runDir);
    }

    /**
     * Builds a new Item instance on every call, so two books never share an Item and assertSame on
     * the item tells them apart; the saved spell container is what lets slot 9 and the wizard take
     * it as a spellbook.
     */
    static ItemStack spellbook() {
        ItemStack book = new ItemStack(new Item(new Item.Properties().m_41487_(1)));
        ISpellContainer.create(1, true, false).save(book);
        return book;
    }

    /**
     * Right-clicks without sneaking and casts the open menu, so the call throws ClassCastException
     * if anything other than a WizardInventoryMenu opened.
     */
    private static List<Slot> open(ServerPlayer player, AlliedWizardEntity wizard) {
        player.interactOn(wizard, InteractionHand.MAIN_HAND);
        return ((WizardInventoryMenu) player.f_36096_).f_38839_;
    }

    /** Shift-clicks the stack in from hotbar slot 0 (menu slot 58); the menu slot it landed in, or -1. */
    private static int shiftIn(ServerPlayer player, List<Slot> slots, ItemStack stack) {
        // The snapshot is taken before the stack is placed, so only slots that were empty and are
        // now filled count as the landing slot; a stack that merges into an occupied slot is not
        // reported.
        List<Boolean> empty = slots.stream().map(slot -> slot.m_7993_().m_41619_()).toList();
        player.m_150109_().m_6836_(0, stack);
        player.shiftClickSlot(58);
        // Only the first 58 menu slots are scanned, so the source slot 58 itself never counts as
        // the landing slot.
        for (int i = 0; i < 58; i++) {
            if (empty.get(i) && !slots.get(i).m_7993_().m_41619_()) {
                return i;
            }
        }
        return -1;
    }

    @Test
    void rightClickOpensMenuAndShiftClickEquipsTheWizard() {
        ServerPlayer player = world.player("j8");
        AlliedWizardEntity wizard = world.wizard(player, 2, 64, 0);
        ItemStack ring = new ItemStack(Items.POTION);
        // The ring goes into ring slot 1 before the menu opens, so the menu must show that very
        // stack object at slot 26.
        CuriosApi.getCuriosInventory(wizard).orElse(null).getStacksHandler("ring").get().getStacks().setStackInSlot(1, ring);
        List<Slot> slots = open(player, wizard);

        assertEquals(19 + 12 + 36, slots.size());
        assertSame(ring, slots.get(26).m_7993_(), "second ring curio slot");
        // Each shift-click finds the matching slot: helmet to 12, sword to 10, spellbook to 9. The
        // equipment then shows up on the wizard itself.
        assertEquals(12, shiftIn(player, slots, new ItemStack(Items.IRON_HELMET)));
        assertEquals(10, shiftIn(player, slots, new ItemStack(Items.IRON_SWORD)));
        assertEquals(9, shiftIn(player, slots, spellbook()));
        assertSame(Items.IRON_HELMET, wizard.m_6844_(EquipmentSlot.HEAD).m_41720_());
        assertSame(Items.IRON_SWORD, wizard.m_6844_(EquipmentSlot.MAINHAND).m_41720_());
        assertTrue(wizard.hasSpellBook());
        // Shift-clicking slot 10 moves the sword back out, which must leave the wizard's main hand
        // empty.
        player.shiftClickSlot(10);
        assertTrue(wizard.m_6844_(EquipmentSlot.MAINHAND).m_41619_());
    }

    @Test
    void slotsRefuseItemsTheWizardCannotHold() {
        ServerPlayer player = world.player("j8err");
        List<Slot> slots = open(player, world.wizard(player, -2, 64, 0));
        ItemStack sword = new ItemStack(Items.IRON_SWORD);

        // Each refusal uses the slot's accept check, so nothing is moved while testing it.
        assertFalse(slots.get(9).m_5857_(sword), "spellbook slot");
        assertFalse(slots.get(12).m_5857_(new ItemStack(Items.IRON_BOOTS)), "helmet slot");
        assertFalse(slots.get(15).m_5857_(sword), "boots slot");
        assertFalse(slots.get(19).m_5857_(sword), "curio slot");
        // A potion is refused by the empty curio slots and lands in menu slot 0 instead.
        assertEquals(0, shiftIn(player, slots, new ItemStack(Items.POTION)), "an ordinary item skips the empty curio slots");
    }

    @Test
    void upgradeItemsFitOnlyTheirSlotsAndTurnOnTheirUpgrades() {
        ServerPlayer player = world.player("j13");
        AlliedWizardEntity wizard = world.wizard(player, 0, 64, 2);
        List<Slot> slots = open(player, wizard);
        ItemStack potion = new ItemStack(ModItems.POTION_UPGRADE.get());
        // The potion upgrade must be refused by the spellbook, helmet, melee-upgrade and
        // bag-upgrade slots.
        for (int slot : new int[] {9, 12, 17, 18}) {
            assertFalse(slots.get(slot).m_5857_(potion), "slot " + slot);
        }

        // Each upgrade lands in its own slot, 16, 17 and 18, and its flag is on for the wizard
        // right away.
        assertEquals(16, shiftIn(player, slots, potion));
        assertEquals(17, shiftIn(player, slots, new ItemStack(ModItems.MELEE_UPGRADE.get())));
        assertEquals(18, shiftIn(player, slots, new ItemStack(ModItems.BAG_UPGRADE.get())));
        assertTrue(wizard.hasPotionUpgrade() && wizard.hasMeleeUpgrade() && wizard.hasBagUpgrade());
    }

    @Test
    void noMoreUpgradesThanTheConfiguredMaximum() {
        // Limit lowered to 2, so once the potion and melee upgrades are in, the bag upgrade is one
        // too many.
        WizardGameplayConfig.MAXIMUM_INSTALLED_UPGRADES.set(2);
        ServerPlayer player = world.player("j13err");
        AlliedWizardEntity wizard = world.wizard(player, 0, 64, -2);
        List<Slot> slots = open(player, wizard);
        shiftIn(player, slots, new ItemStack(ModItems.POTION_UPGRADE.get()));
        shiftIn(player, slots, new ItemStack(ModItems.MELEE_UPGRADE.get()));
        ItemStack bag = new ItemStack(ModItems.BAG_UPGRADE.get());

        assertFalse(slots.get(18).m_5857_(bag));
        // The shift-click must not put the bag in slot 18, and the bag flag stays off.
        assertNotEquals(18, shiftIn(player, slots, bag));
        assertFalse(wizard.hasBagUpgrade());
        // Config is static and the world shared, so the limit goes back to 3 for the other tests.
        WizardGameplayConfig.MAXIMUM_INSTALLED_UPGRADES.set(3);
    }

    /**
     * Sneaks, sets the held stack, uses it on the wizard and returns the newest action-bar line;
     * the log must be non-empty.
     */
    private static String sneakClick(ServerPlayer player, AlliedWizardEntity wizard, ItemStack held) {
        player.setShiftKeyDown(true);
        player.m_21008_(InteractionHand.MAIN_HAND, held);
        player.interactOn(wizard, InteractionHand.MAIN_HAND);
        List<Component> log = player.getActionBarLog();
        return log.get(log.size() - 1).getString();
    }

    @Test
    void sneakClickGivesAndTakesTheSpellbook() {
        ServerPlayer player = world.player("j11");
        AlliedWizardEntity wizard = world.wizard(player, 2, 64, 4);
        ItemStack book = spellbook();
        // Kept so the book can be matched by identity after it moves between player and wizard.
        Item bookItem = book.m_41720_();

        assertEquals("Spellbook given to the wizard", sneakClick(player, wizard, book));
        // Handing over leaves the player's main hand empty and the wizard holding the same item.
        assertTrue(player.m_21205_().m_41619_());
        assertSame(bookItem, wizard.getSpellBook().m_41720_());

        // The next sneak-click takes the book back into the player's main hand.
        assertEquals("Spellbook taken from the wizard", sneakClick(player, wizard, ItemStack.f_41583_));
        assertSame(bookItem, player.m_21205_().m_41720_());
        assertFalse(wizard.hasSpellBook());
        assertSame(player.f_36095_, player.f_36096_, "sneaking opens no menu");
    }

    @Test
    void refusedHandOversSayWhy() {
        ServerPlayer player = world.player("j11err");
        AlliedWizardEntity wizard = world.wizard(player, -2, 64, 4);
        // The refusal message depends on what is held and what the wizard already has; here the
        // wizard has no book to take back.
        assertEquals("The wizard has no spellbook", sneakClick(player, wizard, ItemStack.f_41583_));

        ItemStack sword = new ItemStack(Items.IRON_SWORD);
        // A non-spellbook is refused, and its count of 1 shows it was not consumed.
        assertEquals("The wizard needs a spellbook", sneakClick(player, wizard, sword));
        assertEquals(1, sword.m_41613_());

        // The first book is accepted, so the second meets the already-has-a-spellbook refusal and
        // keeps its count of 1.
        sneakClick(player, wizard, spellbook());
        ItemStack second = spellbook();
        assertEquals("The wizard already has a spellbook", sneakClick(player, wizard, second));
        assertEquals(1, second.m_41613_());
    }
}
