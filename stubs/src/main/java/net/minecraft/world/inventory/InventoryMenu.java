// Stand-in for Minecraft's InventoryMenu: a player's own inventory menu (armour, main, hotbar, off-hand slots).
package net.minecraft.world.inventory;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * A player's 41-slot inventory menu; unlike Minecraft's, it has no crafting grid or result slot,
 * so armour starts at index 0, and the active flag is ignored.
 */
public class InventoryMenu extends net.minecraft.world.inventory.AbstractContainerMenu {
    public static final ResourceLocation f_39692_ = new ResourceLocation("minecraft", "textures/atlas/blocks.png");

    private final Player owner;

    /** Slots: armour 0-3 (head to feet), main 4-30, hotbar 31-39, off-hand 40. */
    public InventoryMenu(Inventory inventory, boolean active, Player owner) {
        super(null, 0);
        this.owner = owner;
        for (int i = 0; i < 4; i++) {
            m_38897_(new Slot(inventory, 39 - i, 8, 8 + i * 18));
        }
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                m_38897_(new Slot(inventory, col + (row + 1) * 9, 8 + col * 18, 84 + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            m_38897_(new Slot(inventory, col, 8 + col * 18, 142));
        }
        m_38897_(new Slot(inventory, 40, 77, 62));
    }

    /** Shift-click: main <-> hotbar; armour and off-hand go to main then hotbar. */
    @Override
    public ItemStack m_7648_(Player player, int index) {
        if (index < 0 || index >= this.f_38839_.size()) {
            return ItemStack.f_41583_;
        }
        Slot slot = this.f_38839_.get(index);
        if (!slot.m_6657_()) {
            return ItemStack.f_41583_;
        }
        ItemStack stack = slot.m_7993_();
        ItemStack copy = stack.m_41777_();
        boolean moved;
        if (index >= 4 && index < 31) {
            moved = m_38903_(stack, 31, 40, false);
        } else if (index >= 31 && index < 40) {
            moved = m_38903_(stack, 4, 31, false);
        } else {
            moved = m_38903_(stack, 4, 40, false);
        }
        if (!moved) {
            return ItemStack.f_41583_;
        }
        if (stack.m_41619_()) {
            slot.m_5852_(ItemStack.f_41583_);
        } else {
            slot.m_6654_();
        }
        return copy;
    }

    @Override
    public boolean m_6875_(Player player) {
        // Minecraft's InventoryMenu always answers true, but this stub accepts only the owner.
        return player == this.owner;
    }
}
