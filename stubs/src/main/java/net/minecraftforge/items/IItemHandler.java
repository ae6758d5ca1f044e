// Stand-in for Forge's IItemHandler: slot-based item storage with simulated insert and extract.
package net.minecraftforge.items;

import net.minecraft.world.item.ItemStack;

public interface IItemHandler {
    int getSlots();

    /** The stack in a slot; callers must not modify it. */
    ItemStack getStackInSlot(int slot);

    /** Inserts as much as fits; returns the remainder (EMPTY when all went in). */
    ItemStack insertItem(int slot, ItemStack stack, boolean simulate);

    /** Takes up to amount items; returns what was (or would be) taken. */
    ItemStack extractItem(int slot, int amount, boolean simulate);

    int getSlotLimit(int slot);

    boolean isItemValid(int slot, ItemStack stack);
}
