/*
 * Builds the main menu for an allied wizard. Its slots are 19 wizard slots (a 3x3 storage grid,
 * spellbook, two hands, four armor and three upgrades), then 12 curio positions, then the player's
 * 27 inventory and 9 hotbar slots. A curio position binds to the wizard's Curios stack handler
 * when a matching slot exists, and otherwise to a locked placeholder over a private 12-slot
 * handler, so each position always takes one menu index. m_6366_ turns client button ids into
 * wizard actions after m_6875_ rechecks the wizard. m_7648_ routes quick moves by item kind, and
 * the nested slot classes limit what each wizard slot accepts.
 */
package org.lantenor.menu;

import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.ItemStackHandler;
import net.minecraftforge.items.SlotItemHandler;

import org.lantenor.entity.AlliedWizardEntity;
import org.lantenor.entity.CompanionMode;
import org.lantenor.registry.ModItems;
import org.lantenor.registry.ModMenuTypes;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;
import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;
import top.theillusivec4.curios.api.type.inventory.IDynamicStackHandler;

/**
 * Container for an allied wizard's storage, equipment, upgrade and curio slots,
 * alongside the player's inventory.
 */
public class WizardInventoryMenu extends AbstractContainerMenu {
    /**
     * m_6366_ checks ids in a fixed order: the three cycle ids, the bag id 120, the four armor
     * toggles 110–113, then companion-mode ids. A mode whose id equals 100–102 or 110–113 can
     * therefore never be picked through this menu. Id 120 matches WizardBagMenu's back button, so
     * each menu uses the same id to switch to the other.
     */
    public static final int MODE_CYCLE_BUTTON_ID = 100;
    public static final int AGGRESSION_CYCLE_BUTTON_ID = 101;
    public static final int PICKUP_CYCLE_BUTTON_ID = 102;
    /** Opens the wizard's bag menu. */
    public static final int OPEN_BAG_BUTTON_ID = 120;
    public static final int TOGGLE_HELMET_BUTTON_ID = 110;
    public static final int TOGGLE_CHEST_BUTTON_ID = 111;
    public static final int TOGGLE_LEGS_BUTTON_ID = 112;
    public static final int TOGGLE_BOOTS_BUTTON_ID = 113;

    public static final int MAIN_PANEL_X = 68;
    public static final int GUI_WIDTH = 298;
    public static final int GUI_HEIGHT = 244;

    /**
     * Wizard slots come first, so CURIO_SLOT_START equals WIZARD_INVENTORY_SIZE and assumes
     * addWizardSlots adds exactly that many slots. With the 19 slots added below, curios take
     * 19–30, the player inventory 31–57 and the hotbar 58–66.
     */
    private static final int WIZARD_SLOT_COUNT = AlliedWizardEntity.WIZARD_INVENTORY_SIZE;
    private static final int CURIO_SLOT_COUNT = 12;
    private static final int CURIO_SLOT_START = WIZARD_SLOT_COUNT;
    private static final int CURIO_SLOT_END = CURIO_SLOT_START + CURIO_SLOT_COUNT;
    private static final int PLAYER_INVENTORY_START = CURIO_SLOT_END;
    private static final int PLAYER_INVENTORY_END = PLAYER_INVENTORY_START + 27;
    private static final int HOTBAR_END = PLAYER_INVENTORY_END + 9;

    @Nullable
    private final AlliedWizardEntity wizard;
    private final IItemHandler wizardInventory;
    /**
     * Holds one index per curio position and is used only by the placeholder slots, which accept
     * and yield nothing.
     */
    private final ItemStackHandler fallbackCurioInventory = new ItemStackHandler(CURIO_SLOT_COUNT);

    /**
     * Client-side constructor: the wizard's entity id is read from the open-menu data.
     */
    public WizardInventoryMenu(int id, Inventory playerInventory, FriendlyByteBuf data) {
        // As in the bag menu, the entity id must be the first value in the open data. An id that
        // does not resolve gives a null wizard and an empty handler.
        this(id, playerInventory, findWizard(playerInventory, data.readInt()));
    }

    public WizardInventoryMenu(int id, Inventory playerInventory, @Nullable AlliedWizardEntity wizard) {
        super(ModMenuTypes.WIZARD_INVENTORY.get(), id);
        this.wizard = wizard;

        // Keep menu opening robust even if the entity/data disappears while the open packet is in flight.
        this.wizardInventory = wizard != null ? wizard.getWizardInventory() : new ItemStackHandler(WIZARD_SLOT_COUNT);

        addWizardSlots();
        addCurioSlots();
        addPlayerInventory(playerInventory);
        addPlayerHotbar(playerInventory);
    }

    @Nullable
    private static AlliedWizardEntity findWizard(Inventory playerInventory, int entityId) {
        // A missing entity or one of another type gives null, because instanceof is false for
        // both.
        Entity entity = playerInventory.f_35978_.m_9236_().m_6815_(entityId);
        return entity instanceof AlliedWizardEntity alliedWizard ? alliedWizard : null;
    }

    private void addWizardSlots() {
        // 3x3 storage grid.
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) {
                // Storage slot 4 (row 1, column 1) maps to handler index STORAGE_START_SLOT + 4 at
                // x 95, y 47. m_7648_ reads menu slots by these same handler constants, so the
                // order of slots added here must match the handler's index order.
                int slot = col + row * 3;
                m_38897_(new SlotItemHandler(wizardInventory, AlliedWizardEntity.STORAGE_START_SLOT + slot, 77 + col * 18, 29 + row * 18));
            }
        }

        // The spellbook and main-hand slots inherit the single-item limit. The off-hand slot is a
        // plain handler slot with no filter of its own.
        m_38897_(new SpellbookSlot(wizardInventory, AlliedWizardEntity.SPELLBOOK_SLOT, 148, 29));
        m_38897_(new SingleItemSlot(wizardInventory, AlliedWizardEntity.MAIN_HAND_SLOT, 148, 69));
        m_38897_(new SlotItemHandler(wizardInventory, AlliedWizardEntity.OFF_HAND_SLOT, 172, 69));

        // Armor slots.
        m_38897_(new ArmorSlot(wizardInventory, AlliedWizardEntity.HEAD_SLOT, 273, 29, EquipmentSlot.HEAD));
        // Each armor slot accepts only stacks whose equipment slot matches the one passed in here.
        m_38897_(new ArmorSlot(wizardInventory, AlliedWizardEntity.CHEST_SLOT, 273, 47, EquipmentSlot.CHEST));
        m_38897_(new ArmorSlot(wizardInventory, AlliedWizardEntity.LEGS_SLOT, 273, 65, EquipmentSlot.LEGS));
        m_38897_(new ArmorSlot(wizardInventory, AlliedWizardEntity.FEET_SLOT, 273, 83, EquipmentSlot.FEET));

        // Upgrade slots.
        m_38897_(new PotionUpgradeSlot(wizardInventory, AlliedWizardEntity.POTION_UPGRADE_SLOT, 184, 29));
        // Each upgrade slot takes only its own upgrade item, and MELEE_UPGRADE belongs to the
        // combat slot.
        m_38897_(new CombatUpgradeSlot(wizardInventory, AlliedWizardEntity.COMBAT_UPGRADE_SLOT, 208, 29));
        m_38897_(new BagUpgradeSlot(wizardInventory, AlliedWizardEntity.BAG_UPGRADE_SLOT, 232, 29));
    }

    private void addCurioSlots() {
        // Each curio slot has a fixed index in the fallback inventory for when Curios has no such slot.
        addCurioSlot("head", 0, 15, 29, 0);
        addCurioSlot("necklace", 0, 35, 29, 1);
        addCurioSlot("back", 0, 15, 49, 2);
        addCurioSlot("body", 0, 35, 49, 3);
        addCurioSlot("belt", 0, 15, 69, 4);
        addCurioSlot("charm", 0, 35, 69, 5);
        addCurioSlot("ring", 0, 15, 89, 6);
        // The second ring position uses index 1 of the ring handler, so it is live only when the
        // wizard has at least two ring slots; otherwise fallback index 7 becomes a locked
        // placeholder.
        addCurioSlot("ring", 1, 35, 89, 7);
        addCurioSlot("bracelet", 0, 15, 109, 8);
        addCurioSlot("hands", 0, 35, 109, 9);
        addCurioSlot("feet", 0, 15, 129, 10);
        addCurioSlot("curio", 0, 35, 129, 11);
    }

    /**
     * Every call adds exactly one slot, live or placeholder, so the curio block always spans
     * CURIO_SLOT_COUNT indices and the player slots after it keep their fixed indices.
     */
    private void addCurioSlot(String identifier, int curioIndex, int x, int y, int fallbackIndex) {
        // Without a matching Curios slot on the wizard, a disabled placeholder slot takes its place.
        if (wizard != null) {
            // Any one of these leads to the placeholder below: a null wizard, a wizard with no
            // Curios inventory, an unknown identifier, or an index outside the handler.
            ICuriosItemHandler curios = CuriosApi.getCuriosInventory(wizard).orElse(null);
            if (curios != null) {
                Optional<ICurioStacksHandler> stacksHandler = curios.getStacksHandler(identifier);
                if (stacksHandler.isPresent()) {
                    IDynamicStackHandler stacks = stacksHandler.get().getStacks();
                    if (curioIndex >= 0 && curioIndex < stacks.getSlots()) {
                        m_38897_(new WizardCurioSlot(wizard, stacks, curioIndex, identifier, x, y));
                        return;
                    }
                }
            }
        }

        m_38897_(new DisabledFallbackCurioSlot(fallbackCurioInventory, fallbackIndex, x, y));
    }

    private void addPlayerInventory(Inventory playerInventory) {
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // The +9 skips the hotbar indices 0–8, and the grid sits to the right of the curio
                // column, starting at x 103.
                m_38897_(new Slot(playerInventory, col + row * 9 + 9, 103 + col * 18, 165 + row * 18));
            }
        }
    }

    private void addPlayerHotbar(Inventory playerInventory) {
        for (int col = 0; col < 9; col++) {
            // Hotbar indices 0–8 form one row at y 223, below the three inventory rows.
            m_38897_(new Slot(playerInventory, col, 103 + col * 18, 223));
        }
    }

    @Nullable
    public AlliedWizardEntity getWizard() {
        return wizard;
    }

    @Override
    public boolean m_6875_(Player player) {
        // Ownership rules live in the wizard; the menu closes once the wizard is gone or out of reach.
        return wizard != null
                && wizard.m_6084_()
                && wizard.canPlayerManage(player)
                && player.m_20280_(wizard) <= 64.0D;
    }

    @Override
    public boolean m_6366_(Player player, int button) {
        // Every button first passes m_6875_, so a dead, unmanageable or out-of-range wizard
        // ignores all ids.
        if (wizard == null || !m_6875_(player)) {
            return false;
        }

        if (button == MODE_CYCLE_BUTTON_ID) {
            wizard.cycleCompanionMode(player);
            return true;
        }
        if (button == AGGRESSION_CYCLE_BUTTON_ID) {
            wizard.cycleAggressionMode(player);
            return true;
        }
        if (button == PICKUP_CYCLE_BUTTON_ID) {
            wizard.cycleItemPickupMode(player);
            return true;
        }
        // Without a bag upgrade, or for a player that is not a ServerPlayer, id 120 is not handled
        // here and continues to the armor and mode checks.
        if (button == OPEN_BAG_BUTTON_ID
                && wizard.hasBagUpgrade()
                && player instanceof ServerPlayer serverPlayer) {
            wizard.openWizardBagInventory(serverPlayer);
            return true;
        }

        // A null result means the id is not one of 110–113, so the mode check comes next.
        EquipmentSlot armorSlot = getArmorSlotForButton(button);
        if (armorSlot != null) {
            wizard.toggleArmorVisibility(armorSlot);
            return true;
        }

        // Button ids come from the client; only valid companion-mode ids select a mode.
        if (!CompanionMode.isValidId(button)) {
            return false;
        }

        CompanionMode mode = CompanionMode.byId(button);

        if (!wizard.canPlayerManage(player)) {
            return false;
        }

        wizard.setCompanionMode(mode);
        // The chat message uses the mode_changed key, with the new mode's translation key as its
        // argument.
        player.m_5661_(Component.m_237110_("message.lantenor.mode_changed", Component.m_237115_(mode.getTranslationKey())), true);
        return true;
    }

    /**
     * Maps the armor-visibility toggle buttons to their equipment slots.
     */
    @Nullable
    private static EquipmentSlot getArmorSlotForButton(int button) {
        return switch (button) {
            case TOGGLE_HELMET_BUTTON_ID -> EquipmentSlot.HEAD;
            case TOGGLE_CHEST_BUTTON_ID -> EquipmentSlot.CHEST;
            case TOGGLE_LEGS_BUTTON_ID -> EquipmentSlot.LEGS;
            case TOGGLE_BOOTS_BUTTON_ID -> EquipmentSlot.FEET;
            // Any other id maps to null, which m_6366_ treats as not being an armor toggle.
            default -> null;
        };
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        // Ignore out-of-range slot indices.
        if (index < 0 || index >= f_38839_.size()) {
            return ItemStack.f_41583_;
        }

        Slot slot = this.f_38839_.get(index);

        if (!slot.m_6657_()) {
            return ItemStack.f_41583_;
        }

        ItemStack stack = slot.m_7993_();
        ItemStack result = stack.m_41777_();

        // Wizard and curio slots move to the player's inventory.
        if (index < PLAYER_INVENTORY_START) {
            if (!m_38903_(stack, PLAYER_INVENTORY_START, HOTBAR_END, true)) {
                return ItemStack.f_41583_;
            }
        } else {
            // Player items try their preferred wizard slot, then the curio slots, the spellbook slot
            // and the storage grid, before moving between inventory and hotbar.
            int preferredSlot = getPreferredWizardSlot(stack);
            // The preferred slot is tried only while it is empty. For example, a helmet goes to
            // HEAD_SLOT only if nothing is worn there; otherwise it falls through to the curio
            // slots, then the spellbook slot and storage.
            boolean moved = preferredSlot >= 0
                    && this.f_38839_.get(preferredSlot).m_7993_().m_41619_()
                    && m_38903_(stack, preferredSlot, preferredSlot + 1, false);

            if (!moved) {
                // Placeholder curio slots refuse every stack, so only live Curios slots whose slot
                // type accepts the item can take it.
                moved = m_38903_(stack, CURIO_SLOT_START, CURIO_SLOT_END, false);
            }

            // The spellbook slot is tried after the curios, and only when it is empty and the
            // stack passes isValidCompanionSpellbook.
            if (!moved && canUseSpellbookSlot(stack) && this.f_38839_.get(AlliedWizardEntity.SPELLBOOK_SLOT).m_7993_().m_41619_()) {
                moved = m_38903_(stack, AlliedWizardEntity.SPELLBOOK_SLOT, AlliedWizardEntity.SPELLBOOK_SLOT + 1, false);
            }

            if (!moved) {
                // The storage grid is the last wizard target. If it refuses too, the inventory
                // rows fall back to the hotbar and the hotbar to the inventory rows, as in the bag
                // menu.
                if (!m_38903_(stack, AlliedWizardEntity.STORAGE_START_SLOT, AlliedWizardEntity.STORAGE_START_SLOT + AlliedWizardEntity.STORAGE_SLOT_COUNT, false)) {
                    if (index < PLAYER_INVENTORY_END) {
                        if (!m_38903_(stack, PLAYER_INVENTORY_END, HOTBAR_END, false)) {
                            return ItemStack.f_41583_;
                        }
                    } else if (!m_38903_(stack, PLAYER_INVENTORY_START, PLAYER_INVENTORY_END, false)) {
                        return ItemStack.f_41583_;
                    }
                }
            }
        }

        if (stack.m_41619_()) {
            slot.m_5852_(ItemStack.f_41583_);
        } else {
            slot.m_6654_();
        }

        // Both branches share this rule: an unchanged count returns empty; otherwise m_142406_
        // runs and the copy taken before the move is returned.
        if (stack.m_41613_() == result.m_41613_()) {
            return ItemStack.f_41583_;
        }

        slot.m_142406_(player, stack);
        return result;
    }

    /** Upgrade items go to their own slots; other items to their equipment slot, if any. */
    private int getPreferredWizardSlot(ItemStack stack) {
        // Upgrade items are matched before the equipment lookup. For anything else
        // getPreferredEquipmentSlot decides, and its -1 makes m_7648_ skip the preferred-slot
        // attempt.
        if (stack.m_150930_(ModItems.POTION_UPGRADE.get())) {
            return AlliedWizardEntity.POTION_UPGRADE_SLOT;
        }

        if (stack.m_150930_(ModItems.MELEE_UPGRADE.get())) {
            return AlliedWizardEntity.COMBAT_UPGRADE_SLOT;
        }

        if (stack.m_150930_(ModItems.BAG_UPGRADE.get())) {
            return AlliedWizardEntity.BAG_UPGRADE_SLOT;
        }

        return getPreferredEquipmentSlot(stack);
    }

    /**
     * Only valid companion spellbooks fit the spellbook slot.
     */
    private static boolean canUseSpellbookSlot(ItemStack stack) {
        return AlliedWizardEntity.isValidCompanionSpellbook(stack);
    }

    /** Main-hand items with attack damage go to the weapon slot; armor to its matching armor slot. */
    private static int getPreferredEquipmentSlot(ItemStack stack) {
        EquipmentSlot equipmentSlot = Mob.m_147233_(stack);
        return switch (equipmentSlot) {
            // A main-hand item without Attributes.f_22281_ in its main-hand modifiers gets -1 and
            // moves on to curios, spellbook or storage. Off-hand items also get -1, so
            // OFF_HAND_SLOT is never a preferred target.
            case MAINHAND -> stack.m_41638_(EquipmentSlot.MAINHAND).containsKey(Attributes.f_22281_) ? AlliedWizardEntity.MAIN_HAND_SLOT : -1;
            case OFFHAND -> -1;
            case HEAD -> AlliedWizardEntity.HEAD_SLOT;
            case CHEST -> AlliedWizardEntity.CHEST_SLOT;
            case LEGS -> AlliedWizardEntity.LEGS_SLOT;
            case FEET -> AlliedWizardEntity.FEET_SLOT;
            default -> -1;
        };
    }

    /**
     * Returns 1 from m_6641_, and the spellbook, upgrade and armor slots below all inherit that
     * value.
     */
    private static class SingleItemSlot extends SlotItemHandler {
        private SingleItemSlot(IItemHandler itemHandler, int index, int x, int y) {
            super(itemHandler, index, x, y);
        }

        @Override
        public int m_6641_() {
            return 1;
        }
    }

    private static final class SpellbookSlot extends SingleItemSlot {
        private SpellbookSlot(IItemHandler itemHandler, int index, int x, int y) {
            super(itemHandler, index, x, y);
        }

        @Override
        public boolean m_5857_(ItemStack stack) {
            return canUseSpellbookSlot(stack);
        }
    }

    private static final class PotionUpgradeSlot extends SingleItemSlot {
        private PotionUpgradeSlot(IItemHandler itemHandler, int index, int x, int y) {
            super(itemHandler, index, x, y);
        }

        @Override
        public boolean m_5857_(ItemStack stack) {
            // A stack must be the exact upgrade item and also pass the handler's own check through
            // super; the combat and bag slots below follow the same pattern.
            return stack.m_150930_(ModItems.POTION_UPGRADE.get()) && super.m_5857_(stack);
        }
    }

    private static final class CombatUpgradeSlot extends SingleItemSlot {
        private CombatUpgradeSlot(IItemHandler itemHandler, int index, int x, int y) {
            super(itemHandler, index, x, y);
        }

        @Override
        public boolean m_5857_(ItemStack stack) {
            return stack.m_150930_(ModItems.MELEE_UPGRADE.get()) && super.m_5857_(stack);
        }
    }

    private static final class BagUpgradeSlot extends SingleItemSlot {
        private BagUpgradeSlot(IItemHandler itemHandler, int index, int x, int y) {
            super(itemHandler, index, x, y);
        }

        @Override
        public boolean m_5857_(ItemStack stack) {
            return stack.m_150930_(ModItems.BAG_UPGRADE.get()) && super.m_5857_(stack);
        }
    }

    private static final class ArmorSlot extends SingleItemSlot {
        private final EquipmentSlot equipmentSlot;

        private ArmorSlot(IItemHandler itemHandler, int index, int x, int y, EquipmentSlot equipmentSlot) {
            super(itemHandler, index, x, y);
            this.equipmentSlot = equipmentSlot;
        }

        @Override
        public boolean m_5857_(ItemStack stack) {
            // Accepts a stack only when Mob.m_147233_ maps it to this slot's equipment slot; the
            // handler's own check is not consulted.
            return Mob.m_147233_(stack) == this.equipmentSlot;
        }
    }

    /**
     * Placeholder that keeps slot indices fixed when the wizard lacks a Curios slot;
     * it accepts and yields nothing.
     */
    private static final class DisabledFallbackCurioSlot extends SlotItemHandler {
        private DisabledFallbackCurioSlot(IItemHandler itemHandler, int index, int x, int y) {
            super(itemHandler, index, x, y);
        }

        @Override
        public boolean m_5857_(ItemStack stack) {
            // m_7648_ still offers stacks to this index as part of its curio range, and this
            // refusal keeps them out; m_8010_ and m_6641_ are likewise false and 0.
            return false;
        }

        @Override
        public boolean m_8010_(Player player) {
            return false;
        }

        @Override
        public int m_6641_() {
            return 0;
        }
    }

    private static final class WizardCurioSlot extends SlotItemHandler {
        private final SlotContext slotContext;

        private WizardCurioSlot(LivingEntity wearer, IDynamicStackHandler handler, int index, String identifier, int x, int y) {
            super(handler, index, x, y);
            // The context is built once per slot from the identifier, wearer and index, and is
            // reused for every placement check.
            this.slotContext = new SlotContext(identifier, wearer, index, false, true);

            // Show the Curios slot type's icon as the slot background.
            CuriosApi.getSlot(identifier, wearer.m_9236_())
                    .ifPresent(slotType -> setBackground(InventoryMenu.f_39692_, slotType.getIcon()));
        }

        @Override
        public boolean m_5857_(ItemStack stack) {
            // Curios' stack handler takes any item, so the slot type decides what fits.
            return CuriosApi.isStackValid(slotContext, stack) && super.m_5857_(stack);
        }
    }
}
