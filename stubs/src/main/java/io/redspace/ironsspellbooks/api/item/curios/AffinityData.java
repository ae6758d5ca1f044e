// Stand-in for Iron's Spells's AffinityData: the spell an item boosts, kept in its NBT (tag "ISB_Enhance").
package io.redspace.ironsspellbooks.api.item.curios;

import io.redspace.ironsspellbooks.api.registry.SpellRegistry;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

public class AffinityData {
    public static final String ISB_ENHANCE = "ISB_Enhance";

    private final AbstractSpell spell;

    public AffinityData(AbstractSpell spell) {
        this.spell = spell;
    }

    public AbstractSpell getSpell() {
        return this.spell;
    }

    public static boolean hasAffinityData(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        return tag != null && tag.m_128425_(ISB_ENHANCE, 8);
    }

    /** The stack's affinity; none() when it has no affinity tag. */
    public static AffinityData getAffinityData(ItemStack stack) {
        return new AffinityData(hasAffinityData(stack) ? SpellRegistry.getSpell(stack.m_41783_().m_128461_(ISB_ENHANCE)) : SpellRegistry.none());
    }
}
