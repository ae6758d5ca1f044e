// Stand-in for Minecraft's AbstractContainerMenu: the server/client menu with its slot list and stack moving.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    public final List<Slot> f_38839_ = new ArrayList<>();
    public final int f_38840_;
    @Nullable
    private final MenuType<?> menuType;

    protected AbstractContainerMenu(@Nullable MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.f_38840_ = containerId;
    }

    /** Host: the menu type this menu was created for. */
    @Nullable
    public MenuType<?> getType() {
        // A menu built without a type gives null here; Minecraft throws
        // UnsupportedOperationException instead.
        return this.menuType;
    }

    /** addSlot: appends the slot and gives it its menu index. */
    protected Slot m_38897_(Slot slot) {
        slot.index = this.f_38839_.size();
        this.f_38839_.add(slot);
        return slot;
    }

    /** clickMenuButton: nothing happens unless a menu overrides it. */
    public boolean m_6366_(Player player, int id) {
        return false;
    }

    /** quickMoveStack (shift-click). */
    public abstract ItemStack m_7648_(Player player, int index);

    /** stillValid */
    public abstract boolean m_6875_(Player player);

    /** broadcastChanges: there is no client connection to sync, so nothing to send. */
    public void m_38946_() {
    }

    /**
     * moveItemStackTo: first tops up slots in [start, end) holding the same item and tags, then
     * puts the rest into the first empty slot that accepts it; walks backwards when
     * {@code reverse}. The stack shrinks by what moved; true if anything moved.
     */
    protected boolean m_38903_(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        int i = reverse ? end - 1 : start;
        if (stack.m_41741_() > 1) {
            while (!stack.m_41619_() && (reverse ? i >= start : i < end)) {
                Slot slot = this.f_38839_.get(i);
                ItemStack existing = slot.m_7993_();
                if (!existing.m_41619_() && ItemStack.m_150942_(stack, existing)) {
                    int total = existing.m_41613_() + stack.m_41613_();
                    int max = Math.min(slot.m_6641_(), stack.m_41741_());
                    if (total <= max) {
                        stack.m_41764_(0);
                        existing.m_41764_(total);
                        slot.m_6654_();
                        moved = true;
                    } else if (existing.m_41613_() < max) {
                        stack.m_41774_(max - existing.m_41613_());
                        existing.m_41764_(max);
                        slot.m_6654_();
                        moved = true;
                    }
                }
                i += reverse ? -1 : 1;
            }
        }
        if (!stack.m_41619_()) {
            i = reverse ? end - 1 : start;
            while (reverse ? i >= start : i < end) {
                Slot slot = this.f_38839_.get(i);
                if (slot.m_7993_().m_41619_() && slot.m_5857_(stack)) {
                    int count = Math.min(stack.m_41613_(), slot.m_6641_());
                    slot.m_5852_(stack.m_41620_(count));
                    slot.m_6654_();
                    moved = true;
                    break;
                }
                i += reverse ? -1 : 1;
            }
        }
        return moved;
    }
}
