// Stand-in for Forge's SlotItemHandler: a menu slot backed by one slot of an IItemHandler.
package net.minecraftforge.items;

import net.minecraft.world.item.ItemStack;

public class SlotItemHandler extends net.minecraft.world.inventory.Slot {
    private final IItemHandler itemHandler;
    private final int handlerSlot;

    public SlotItemHandler(IItemHandler itemHandler, int index, int xPosition, int yPosition) {
        // The slot has no vanilla Container; every read and write goes through the handler.
        super(null, index, xPosition, yPosition);
        // Forge passes an empty container to super here, not null.
        this.itemHandler = itemHandler;
        this.handlerSlot = index;
    }

    /** mayPlace */
    public boolean m_5857_(ItemStack stack) {
        if (stack.m_41619_()) {
            return false;
        }
        return itemHandler.isItemValid(handlerSlot, stack);
    }

    /** getItem */
    public ItemStack m_7993_() {
        return itemHandler.getStackInSlot(handlerSlot);
    }

    /** set */
    public void m_5852_(ItemStack stack) {
        ((IItemHandlerModifiable) itemHandler).setStackInSlot(handlerSlot, stack);
        m_6654_();
    }

    /** setChanged: the handler reports its own changes. */
    public void m_6654_() {
    }

    /** getMaxStackSize */
    public int m_6641_() {
        return itemHandler.getSlotLimit(handlerSlot);
    }

    /** Host (Forge's getMaxStackSize(ItemStack)): how many of this stack the handler slot would hold. */
    public int getMaxStackSize(ItemStack stack) {
        ItemStack maxAdd = stack.m_41777_();
        int maxInput = stack.m_41741_();
        maxAdd.m_41764_(maxInput);
        ItemStack current = itemHandler.getStackInSlot(handlerSlot);
        if (!current.m_41619_() && !ItemStack.m_150942_(current, stack)) {
            return Math.min(itemHandler.getSlotLimit(handlerSlot), maxInput);
        }
        // For a modifiable handler Forge empties the slot before this simulation and does not add
        // the current count.
        ItemStack remainder = itemHandler.insertItem(handlerSlot, maxAdd, true);
        return current.m_41613_() + maxInput - remainder.m_41613_();
    }
}
