// Stand-in for Iron's Spells's SpellContainer: an ISpellContainer kept as a slot array and stored in item NBT.
package io.redspace.ironsspellbooks.capabilities.magic;

import io.redspace.ironsspellbooks.api.registry.SpellRegistry;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.ISpellContainer;
import io.redspace.ironsspellbooks.api.spells.SpellData;
import io.redspace.ironsspellbooks.api.spells.SpellSlot;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.item.ItemStack;

/**
 * Offers only reading, adding and saving slots, unlike Iron's Spells, whose SpellContainer also
 * removes spells and looks up slots by index or by spell.
 */
public class SpellContainer implements ISpellContainer {
    public static final String SPELL_CONTAINER_TAG = "ISB_Spells";
    private static final String MAX_SPELLS = "maxSpells";
    private static final String SPELL_WHEEL = "spellWheel";
    private static final String MUST_EQUIP = "mustEquip";
    private static final String SPELL_DATA = "data";

    private SpellSlot[] slots;
    private final boolean spellWheel;
    private final boolean mustEquip;

    public SpellContainer(int maxSpells, boolean spellWheel, boolean mustEquip) {
        this.slots = new SpellSlot[Math.max(0, maxSpells)];
        this.spellWheel = spellWheel;
        this.mustEquip = mustEquip;
    }

    /** Reads the container from the stack's "ISB_Spells" tag; spells not in the registry are skipped. */
    public static SpellContainer load(ItemStack stack) {
        CompoundTag root = stack == null || stack.m_41619_() ? null : stack.m_41783_();
        if (root == null || !root.m_128441_(SPELL_CONTAINER_TAG)) {
            return new SpellContainer(0, false, false);
        }
        CompoundTag tag = root.m_128469_(SPELL_CONTAINER_TAG);
        SpellContainer container = new SpellContainer(tag.m_128451_(MAX_SPELLS), tag.m_128471_(SPELL_WHEEL), tag.m_128471_(MUST_EQUIP));
        ListTag list = tag.m_128437_(SPELL_DATA, 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.m_128728_(i);
            AbstractSpell spell = SpellRegistry.getSpell(entry.m_128461_("id"));
            int index = entry.m_128451_("index");
            if (spell == SpellRegistry.none()) {
                continue;
            }
            if (index >= container.slots.length) {
                container.slots = Arrays.copyOf(container.slots, index + 1);
            }
            if (index >= 0) {
                container.slots[index] = new SpellSlot(new SpellData(spell, entry.m_128451_("level"), entry.m_128471_("locked")), index);
            }
        }
        return container;
    }

    @Override
    public List<SpellSlot> getActiveSpells() {
        List<SpellSlot> active = new ArrayList<>();
        for (SpellSlot slot : this.slots) {
            if (slot != null) {
                active.add(slot);
            }
        }
        return active;
    }

    @Override
    public boolean addSpell(AbstractSpell spell, int level, boolean locked, ItemStack stack) {
        for (int i = 0; i < this.slots.length; i++) {
            if (this.slots[i] == null) {
                return addSpellAtIndex(spell, level, i, locked, stack);
            }
        }
        return false;
    }

    private boolean addSpellAtIndex(AbstractSpell spell, int level, int index, boolean locked, ItemStack stack) {
        if (spell == null || index < 0 || index >= this.slots.length || this.slots[index] != null) {
            return false;
        }
        for (SpellSlot slot : this.slots) {
            if (slot != null && slot.spellData().getSpell() == spell) {
                return false;
            }
        }
        this.slots[index] = new SpellSlot(new SpellData(spell, level, locked), index);
        if (stack != null) {
            save(stack);
        }
        return true;
    }

    @Override
    public void save(ItemStack stack) {
        CompoundTag tag = new CompoundTag();
        tag.m_128405_(MAX_SPELLS, this.slots.length);
        tag.m_128379_(SPELL_WHEEL, this.spellWheel);
        tag.m_128379_(MUST_EQUIP, this.mustEquip);
        ListTag list = new ListTag();
        for (SpellSlot slot : this.slots) {
            if (slot == null) {
                continue;
            }
            CompoundTag entry = new CompoundTag();
            entry.m_128359_("id", slot.spellData().getSpell().getSpellId());
            entry.m_128405_("level", slot.spellData().getLevel());
            entry.m_128379_("locked", slot.spellData().isLocked());
            entry.m_128405_("index", slot.index());
            list.add(entry);
        }
        tag.m_128365_(SPELL_DATA, list);
        stack.m_41784_().m_128365_(SPELL_CONTAINER_TAG, tag);
    }
}
