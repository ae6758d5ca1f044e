// Stand-in for Iron's Spells's ISpellContainer: the spell list an item carries in its NBT (tag "ISB_Spells").
package io.redspace.ironsspellbooks.api.spells;

import io.redspace.ironsspellbooks.capabilities.magic.SpellContainer;

import java.util.List;

import net.minecraft.world.item.ItemStack;

public interface ISpellContainer {
    /** The filled slots, in slot order. */
    List<SpellSlot> getActiveSpells();

    /** Puts the spell into the first free slot; false when full or the spell is already held. */
    boolean addSpell(AbstractSpell spell, int level, boolean locked, ItemStack stack);

    /** Writes this container into the stack's NBT. */
    void save(ItemStack stack);

    static boolean isSpellContainer(ItemStack stack) {
        return stack != null && !stack.m_41619_() && stack.m_41783_() != null
                && stack.m_41783_().m_128441_(SpellContainer.SPELL_CONTAINER_TAG);
    }

    /** Reads the stack's container (an empty one when the stack carries none). */
    static ISpellContainer get(ItemStack stack) {
        return SpellContainer.load(stack);
    }

    /** A new empty container; call save(stack) to make a stack a spellbook. */
    static ISpellContainer create(int maxSpells, boolean spellWheel, boolean mustEquip) {
        return new SpellContainer(maxSpells, spellWheel, mustEquip);
    }
}
