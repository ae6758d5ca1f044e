/*
 * Checks two ways an allied wizard uses spell items: modifiers stored in an item's
 * CurioAttributeModifiers tag change the wizard's stats while that item is its spellbook, and a
 * spell item placed in a curio slot becomes something the wizard casts from. Both tests build
 * items with spellItem and addModifier, then either hand them over with sneakUse or put them
 * straight into the Curios inventory. They then tick the world and read the wizard's state.
 */
package org.lantenor.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import io.redspace.ironsspellbooks.api.registry.AttributeRegistry;
import io.redspace.ironsspellbooks.api.registry.SpellRegistry;
import io.redspace.ironsspellbooks.api.spells.ISpellContainer;
import io.redspace.ironsspellbooks.entity.mobs.abstract_spell_casting_mob.AbstractSpellCastingMob;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lantenor.TestWorld;
import org.lantenor.entity.AlliedWizardEntity;

import top.theillusivec4.curios.api.CuriosApi;

/** J22: spellbook curio modifiers raise the wizard's attributes; curio items are spell sources. */
class SpellbookCurioStatsTest {
    @TempDir
    Path runDir;

    /**
     * Puts a spell container holding the named spell at level 1 onto a plain potion stack, so the
     * item carries a spell without being a registered spellbook.
     */
    private static ItemStack spellItem(String spell) {
        ItemStack stack = new ItemStack(Items.POTION);
        ISpellContainer.create(1, true, false).addSpell(SpellRegistry.getSpell(spell), 1, false, stack);
        return stack;
    }

    /**
     * Each call appends one more entry to the stack's CurioAttributeModifiers list, with 10 as the
     * standard NBT compound element type, so two calls leave two modifiers on one item.
     */
    private static void addModifier(ItemStack stack, String slot, String attribute, double amount, int operation) {
        CompoundTag modifier = new CompoundTag();
        modifier.m_128359_("Slot", slot);
        modifier.m_128359_("AttributeName", attribute);
        modifier.m_128347_("Amount", amount);
        modifier.m_128405_("Operation", operation);
        CompoundTag tag = stack.m_41784_();
        ListTag list = tag.m_128437_("CurioAttributeModifiers", 10);
        list.add(modifier);
        tag.m_128365_("CurioAttributeModifiers", list);
    }

    /**
     * The player sneaks before using the held stack, which takes the spellbook hand-over path
     * instead of opening the wizard's menu.
     */
    private static void sneakUse(ServerPlayer player, ItemStack held, AlliedWizardEntity wizard) {
        player.setShiftKeyDown(true);
        player.m_21008_(InteractionHand.MAIN_HAND, held);
        player.interactOn(wizard, InteractionHand.MAIN_HAND);
    }

    @Test
    void spellbookModifiersApplyWhileInSlotAndNbtIsTheFallback() {
        TestWorld world = new TestWorld(runDir);
        ServerPlayer alice = world.player("alice");
        AlliedWizardEntity wizard = world.wizard(alice, 2, 64, 0);
        world.tick(1);
        // Read after the first tick so later checks compare against the wizard's own starting
        // armor rather than a fixed number.
        double armor = wizard.m_21133_(Attributes.f_22284_);

        ItemStack book = spellItem("irons_spellbooks:fireball");
        // The spellbook-slot modifier of 0.25 must move spell power from 1.0 to 1.25, while the
        // ring-slot armor modifier on the same book must not count because Curios already answered
        // for this item.
        addModifier(book, "spellbook", "irons_spellbooks:spell_power", 0.25D, 1);
        addModifier(book, "ring", "minecraft:generic.armor", 3.0D, 0);
        sneakUse(alice, book, wizard);
        assertTrue(wizard.hasSpellBook());
        assertEquals(1.25D, wizard.m_21133_(AttributeRegistry.SPELL_POWER.get()), 1.0E-9D);
        assertEquals(armor, wizard.m_21133_(Attributes.f_22284_), "raw NBT not stacked when Curios answered");

        // The next sneak-use takes the book back, and spell power must drop to exactly 1.0,
        // showing the modifier left with the item.
        sneakUse(alice, ItemStack.f_41583_, wizard);
        assertFalse(wizard.hasSpellBook());
        assertEquals(1.0D, wizard.m_21133_(AttributeRegistry.SPELL_POWER.get()), 1.0E-9D);

        // This second item has only a ring-slot modifier, so Curios gives nothing for its
        // spellbook use and the raw tag is read instead, adding the full 3.0 to armor.
        ItemStack other = spellItem("irons_spellbooks:fireball");
        addModifier(other, "ring", "minecraft:generic.armor", 3.0D, 0);
        sneakUse(alice, other, wizard);
        assertEquals(armor + 3.0D, wizard.m_21133_(Attributes.f_22284_), "NBT read when Curios gave nothing");
    }

    @Test
    void spellOnCurioItemIsCast() {
        TestWorld world = new TestWorld(runDir);
        ServerPlayer alice = world.player("alice");
        AlliedWizardEntity wizard = world.wizard(alice, 2, 64, 0);
        world.tick(1);
        // After the 5.0 set on this line, 40 ticks with no spell item on the wizard must record no
        // cast at all.
        wizard.m_21153_(5.0F);
        world.tick(40);
        // FINISHED_CASTS is static and shared, so each check filters by caster identity to ignore
        // casts recorded for other wizards.
        assertTrue(AbstractSpellCastingMob.FINISHED_CASTS.stream().noneMatch(cast -> cast.caster() == wizard),
                "no spell source yet");

        // The heal item goes straight into ring slot 1 of the Curios inventory, with no menu
        // involved, and that alone must give the wizard a spell to cast within 40 ticks.
        CuriosApi.getCuriosInventory(wizard).orElse(null).getStacksHandler("ring").orElseThrow()
                .getStacks().setStackInSlot(1, spellItem("irons_spellbooks:heal"));
        world.tick(40);
        assertTrue(AbstractSpellCastingMob.FINISHED_CASTS.stream()
                .anyMatch(cast -> cast.caster() == wizard && cast.spellId().equals("irons_spellbooks:heal")));
        // The value set to 5.0 earlier must now be higher, showing the heal landed on the wizard
        // itself.
        assertTrue(wizard.m_21223_() > 5.0F);
    }
}
