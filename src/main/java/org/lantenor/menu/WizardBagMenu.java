/*
 * Builds a 90-slot menu over an allied wizard's 54-slot bag plus the player's inventory and
 * hotbar, and moves stacks between these areas on quick move. Both constructors end in the second
 * one, which uses the wizard's bag handler, or a fresh empty 54-slot handler when no wizard was
 * found. Slots are added bag first, then the three inventory rows, then the hotbar, and both the
 * index constants and m_7648_ rely on that order. m_6875_ and m_6366_ each recheck the wizard's
 * liveness, the player's management rights and the distance on every call.
 */
package org.lantenor.menu;

import javax.annotation.Nullable;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.ItemStackHandler;
import net.minecraftforge.items.SlotItemHandler;

import org.lantenor.entity.AlliedWizardEntity;
import org.lantenor.registry.ModMenuTypes;

/**
 * Bag slots of an allied wizard, backed by the wizard's bag inventory.
 */
public class WizardBagMenu extends AbstractContainerMenu {
    public static final int BACK_TO_INVENTORY_BUTTON_ID = 120;

    /**
     * Menu index layout: bag 0–53, player inventory rows 54–80, hotbar 81–89. The END constants
     * are exclusive, so HOTBAR_END is 90.
     */
    private static final int BAG_SLOT_COUNT = 54;
    private static final int PLAYER_INVENTORY_START = BAG_SLOT_COUNT;
    private static final int PLAYER_INVENTORY_END = PLAYER_INVENTORY_START + 27;
    private static final int HOTBAR_END = PLAYER_INVENTORY_END + 9;

    @Nullable
    private final AlliedWizardEntity wizard;
    private final IItemHandler bagInventory;

    /**
     * Client-side constructor: the wizard's entity id is read from the open-menu data.
     */
    public WizardBagMenu(int id, Inventory playerInventory, FriendlyByteBuf data) {
        // The int read here must be the first value written into the open data. An id that does
        // not resolve to an AlliedWizardEntity gives a null wizard, and the menu still opens.
        this(id, playerInventory, findWizard(playerInventory, data.readInt()));
    }

    public WizardBagMenu(int id, Inventory playerInventory, @Nullable AlliedWizardEntity wizard) {
        super(ModMenuTypes.WIZARD_BAG.get(), id);
        this.wizard = wizard;

        // Keep menu opening robust even if the entity/data disappears while the open packet is in flight.
        this.bagInventory = wizard != null ? wizard.getBagInventory() : new ItemStackHandler(BAG_SLOT_COUNT);

        addBagSlots();
        addPlayerInventory(playerInventory);
        addPlayerHotbar(playerInventory);
    }

    @Nullable
    private static AlliedWizardEntity findWizard(Inventory playerInventory, int entityId) {
        // The id is looked up in the player's own level. Because instanceof is false for null, a
        // missing entity also returns null.
        Entity entity = playerInventory.f_35978_.m_9236_().m_6815_(entityId);
        return entity instanceof AlliedWizardEntity alliedWizard ? alliedWizard : null;
    }

    private void addBagSlots() {
        for (int row = 0; row < 6; row++) {
            for (int col = 0; col < 9; col++) {
                // Handler indices run row by row: row 2, column 3 is bag slot 21, drawn at x 62, y
                // 54.
                m_38897_(new SlotItemHandler(bagInventory, col + row * 9, 8 + col * 18, 18 + row * 18));
            }
        }
    }

    private void addPlayerInventory(Inventory playerInventory) {
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // The +9 skips player inventory indices 0–8, which addPlayerHotbar uses, so
                // inventory row 0 starts at index 9.
                m_38897_(new Slot(playerInventory, col + row * 9 + 9, 8 + col * 18, 140 + row * 18));
            }
        }
    }

    private void addPlayerHotbar(Inventory playerInventory) {
        for (int col = 0; col < 9; col++) {
            m_38897_(new Slot(playerInventory, col, 8 + col * 18, 198));
        }
    }

    @Nullable
    public AlliedWizardEntity getWizard() {
        return wizard;
    }

    @Override
    public boolean m_6875_(Player player) {
        // Close once the wizard is gone, out of reach, or loses its bag upgrade.
        return wizard != null
                && wizard.m_6084_()
                && wizard.canPlayerManage(player)
                && wizard.hasBagUpgrade()
                && player.m_20280_(wizard) <= 64.0D;
    }

    /**
     * The back button returns to the wizard's main inventory menu.
     */
    @Override
    public boolean m_6366_(Player player, int button) {
        // Unlike m_6875_, this path does not require hasBagUpgrade. Returning to the main
        // inventory only needs a live, manageable wizard within range and a ServerPlayer; every
        // other button returns false.
        if (button == BACK_TO_INVENTORY_BUTTON_ID
                && wizard != null
                && wizard.m_6084_()
                && wizard.canPlayerManage(player)
                && player.m_20280_(wizard) <= 64.0D
                && player instanceof ServerPlayer serverPlayer) {
            wizard.openWizardInventory(serverPlayer);
            return true;
        }
        return false;
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        // Out-of-range indices, and slots whose m_6657_ is false, return the empty stack without
        // touching anything.
        if (index < 0 || index >= f_38839_.size()) {
            return ItemStack.f_41583_;
        }

        Slot slot = f_38839_.get(index);
        if (!slot.m_6657_()) {
            return ItemStack.f_41583_;
        }

        ItemStack stack = slot.m_7993_();
        ItemStack copy = stack.m_41777_();

        // Bag slots move to the player; player slots move into the bag, else between inventory and hotbar.
        if (index < BAG_SLOT_COUNT) {
            // Bag stacks go to menu range 54–90 with the reverse flag set. When m_38903_ reports
            // false, the method returns empty and skips the slot update below.
            if (!m_38903_(stack, PLAYER_INVENTORY_START, HOTBAR_END, true)) {
                return ItemStack.f_41583_;
            }
        } else if (!m_38903_(stack, 0, BAG_SLOT_COUNT, false)) {
            // If the bag refuses the stack, stacks from the inventory rows (54–80) fall back to
            // the hotbar, and stacks from the hotbar (81–89) fall back to the inventory rows.
            if (index < PLAYER_INVENTORY_END) {
                if (!m_38903_(stack, PLAYER_INVENTORY_END, HOTBAR_END, false)) {
                    return ItemStack.f_41583_;
                }
            } else if (!m_38903_(stack, PLAYER_INVENTORY_START, PLAYER_INVENTORY_END, false)) {
                return ItemStack.f_41583_;
            }
        }

        if (stack.m_41619_()) {
            slot.m_5852_(ItemStack.f_41583_);
        } else {
            slot.m_6654_();
        }

        // An unchanged count returns empty. Otherwise m_142406_ runs with the remaining stack, and
        // the copy taken before the move is returned.
        if (stack.m_41613_() == copy.m_41613_()) {
            return ItemStack.f_41583_;
        }

        slot.m_142406_(player, stack);
        return copy;
    }
}
