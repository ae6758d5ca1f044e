package org.lantenor.menu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lantenor.TestWorld;
import org.lantenor.entity.AlliedWizardEntity;

/** J11: sneak-right-click gives the wizard a spellbook or takes it back. */
class SpellbookHandOverTest {
    @TempDir
    static Path runDir;
    static TestWorld world;
    static ServerPlayer player;

    @BeforeAll
    static void start() {
        world = new TestWorld(runDir);
        player = world.player("j11");
        player.setShiftKeyDown(true);
    }

    private static String sneakClick(AlliedWizardEntity wizard, ItemStack held) {
        player.m_21008_(InteractionHand.MAIN_HAND, held);
        player.interactOn(wizard, InteractionHand.MAIN_HAND);
        List<Component> log = player.getActionBarLog();
        return log.get(log.size() - 1).getString();
    }

    @Test
    void sneakClickGivesAndTakesTheSpellbook() {
        AlliedWizardEntity wizard = world.wizard(player, 2, 64, 0);
        ItemStack book = WizardInventoryMenuTest.spellbook();
        Item bookItem = book.m_41720_();

        assertEquals("Spellbook given to the wizard", sneakClick(wizard, book));
        assertTrue(player.m_21205_().m_41619_());
        assertSame(bookItem, wizard.getSpellBook().m_41720_());

        assertEquals("Spellbook taken from the wizard", sneakClick(wizard, ItemStack.f_41583_));
        assertSame(bookItem, player.m_21205_().m_41720_());
        assertFalse(wizard.hasSpellBook());
        assertSame(player.f_36095_, player.f_36096_, "sneaking opens no menu");
    }

    @Test
    void refusedHandOversSayWhy() {
        AlliedWizardEntity wizard = world.wizard(player, -2, 64, 0);
        assertEquals("The wizard has no spellbook", sneakClick(wizard, ItemStack.f_41583_));

        ItemStack sword = new ItemStack(Items.IRON_SWORD);
        assertEquals("The wizard needs a spellbook", sneakClick(wizard, sword));
        assertEquals(1, sword.m_41613_());

        sneakClick(wizard, WizardInventoryMenuTest.spellbook());
        ItemStack second = WizardInventoryMenuTest.spellbook();
        assertEquals("The wizard already has a spellbook", sneakClick(wizard, second));
        assertEquals(1, second.m_41613_());
    }
}
