// Stand-in for Minecraft's Inventory: a player's 36 main slots, 4 armour slots and off-hand slot.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public class Inventory implements net.minecraft.world.Container, net.minecraft.world.Nameable {
    /** items: main slots 0-35 (0-8 are the hotbar). */
    public final List<ItemStack> f_35974_ = new ArrayList<>(Collections.nCopies(36, ItemStack.f_41583_));
    /** armor: slots 36-39, feet, legs, chest, head. */
    public final List<ItemStack> f_35975_ = new ArrayList<>(Collections.nCopies(4, ItemStack.f_41583_));
    /** offhand: slot 40. */
    public final List<ItemStack> f_35976_ = new ArrayList<>(Collections.nCopies(1, ItemStack.f_41583_));
    /** selected: the hotbar slot in use, 0-8. */
    public int f_35977_;
    public final Player f_35978_;

    public Inventory(Player player) {
        this.f_35978_ = player;
    }

    @Override
    public int m_6643_() {
        return 41;
    }

    private List<ItemStack> listFor(int slot) {
        if (slot < 36) {
            return this.f_35974_;
        }
        return slot < 40 ? this.f_35975_ : this.f_35976_;
    }

    private static int offsetFor(int slot) {
        return slot < 36 ? slot : slot < 40 ? slot - 36 : slot - 40;
    }

    @Override
    public ItemStack m_8020_(int slot) {
        // A negative slot gives empty here, while Minecraft's Inventory would index its main list
        // with it and throw.
        if (slot < 0 || slot >= m_6643_()) {
            return ItemStack.f_41583_;
        }
        return listFor(slot).get(offsetFor(slot));
    }

    @Override
    public void m_6836_(int slot, ItemStack stack) {
        if (slot >= 0 && slot < m_6643_()) {
            // A null stack is stored here, while Minecraft's NonNullList-backed slots reject it.
            listFor(slot).set(offsetFor(slot), stack);
        }
    }

    @Override
    public void m_6596_() {
        // No client to sync the change to.
    }

    /**
     * add: merges the stack into matching stacks (selected slot, off-hand, then main slots), then
     * into empty main slots; the given stack shrinks by what fit. True when all of it fit (a
     * creative player also keeps nothing back).
     */
    public boolean m_36054_(ItemStack stack) {
        if (stack.m_41619_()) {
            return false;
        }
        int before;
        do {
            before = stack.m_41613_();
            int slot = findSlotWithSpace(stack);
            if (slot < 0) {
                slot = findFreeSlot();
            }
            if (slot < 0) {
                break;
            }
            ItemStack existing = m_8020_(slot);
            int limit = Math.min(stack.m_41741_(), m_6893_());
            if (existing.m_41619_()) {
                int moved = Math.min(limit, stack.m_41613_());
                ItemStack placed = stack.m_41777_();
                placed.m_41764_(moved);
                m_6836_(slot, placed);
                stack.m_41774_(moved);
            } else {
                int moved = Math.min(limit - existing.m_41613_(), stack.m_41613_());
                existing.m_41764_(existing.m_41613_() + moved);
                stack.m_41774_(moved);
            }
        } while (!stack.m_41619_() && stack.m_41613_() < before);
        m_6596_();
        if (!stack.m_41619_() && this.f_35978_ != null && this.f_35978_.m_150110_().f_35937_) {
            stack.m_41764_(0);
            return true;
        }
        return stack.m_41619_();
    }

    private boolean hasSpaceFor(ItemStack existing, ItemStack stack) {
        return !existing.m_41619_()
                && ItemStack.m_150942_(existing, stack)
                && existing.m_41613_() < Math.min(existing.m_41741_(), m_6893_());
    }

    private int findSlotWithSpace(ItemStack stack) {
        if (hasSpaceFor(m_8020_(this.f_35977_), stack)) {
            return this.f_35977_;
        }
        if (hasSpaceFor(m_8020_(40), stack)) {
            return 40;
        }
        for (int i = 0; i < 36; i++) {
            if (hasSpaceFor(this.f_35974_.get(i), stack)) {
                return i;
            }
        }
        return -1;
    }

    private int findFreeSlot() {
        for (int i = 0; i < 36; i++) {
            if (this.f_35974_.get(i).m_41619_()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Host: one inventory tick: Item.m_6883_ (inventoryTick) for every stack, with the index
     * inside its part (main, armour, off-hand) and whether that index is the selected one.
     */
    public void tick() {
        for (List<ItemStack> part : List.of(this.f_35974_, this.f_35975_, this.f_35976_)) {
            for (int i = 0; i < part.size(); i++) {
                ItemStack stack = part.get(i);
                if (!stack.m_41619_()) {
                    stack.m_41720_().m_6883_(stack, this.f_35978_.m_9236_(), this.f_35978_, i, this.f_35977_ == i);
                }
            }
        }
    }

    @Override
    public Component m_5446_() {
        return Component.m_237115_("container.inventory");
    }
}
