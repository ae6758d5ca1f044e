/*
 * Draws and drives an allied wizard's inventory screen from one 298 by 244 texture, with
 * scaled-down section labels and buttons that forward their clicks as numbered requests through
 * f_96541_.f_91072_, together with the open menu's f_38840_. Button labels and the bag button's
 * active flag are read from the wizard the menu returns. They are set once when m_7856_ builds the
 * buttons and again on every m_181908_ call, so they follow the wizard's current modes. m_88315_
 * draws in a fixed order: m_280273_, the superclass pass, the bag item icon, m_280072_, then five
 * hover tooltips, each returning early unless its own button is under the cursor.
 */
package org.lantenor.client.screen;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

import org.lantenor.entity.AlliedWizardEntity;
import org.lantenor.menu.WizardInventoryMenu;
import org.lantenor.registry.ModItems;

public class WizardInventoryScreen extends AbstractContainerScreen<WizardInventoryMenu> {

    private static final ResourceLocation TEXTURE =
            new ResourceLocation("lantenor", "textures/gui/wizard_inventory.png");
    /**
     * These sizes also become the panel size in the constructor, so m_7286_ draws the texture
     * one-to-one with no stretching.
     */
    private static final int TEXTURE_WIDTH = 298;
    private static final int TEXTURE_HEIGHT = 244;

    /**
     * Horizontal start of the main panel inside the texture; every button x and the title x add
     * it, leaving the 68 pixels to its left for the curios column.
     */
    private static final int MAIN_PANEL_X = 68;

    private Button modeCycleButton;
    private Button aggressionCycleButton;
    private Button pickupCycleButton;
    private Button bagButton;
    /**
     * EnumMap iterates in EquipmentSlot declaration order, so both the label loop and the tooltip
     * loop visit the armor slots in a fixed order.
     */
    private final Map<EquipmentSlot, Button> armorVisibilityButtons = new EnumMap<>(EquipmentSlot.class);

    /**
     * Shared by both small-text helpers; text measuring 40 pixels wide at normal size shows as 30.
     */
    private static final float LABEL_SCALE = 0.75f;

    public WizardInventoryScreen(WizardInventoryMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        this.f_97726_ = TEXTURE_WIDTH;
        this.f_97727_ = TEXTURE_HEIGHT;
        // Places the title 8 pixels into the main panel, at texture x 76, instead of over the
        // curios column.
        this.f_97728_ = 8 + MAIN_PANEL_X;
        this.f_97729_ = 10;
        this.f_97730_ = 102;
        this.f_97731_ = 153;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // The map is rebuilt from empty so that, if this runs again, it holds only buttons created
        // in this pass and no stale references.
        armorVisibilityButtons.clear();

        // Mode cycling button
        modeCycleButton = Button.m_253074_(Component.m_237119_(), b -> this.requestMenuButton(WizardInventoryMenu.MODE_CYCLE_BUTTON_ID))
                .m_252987_(this.f_97735_ + MAIN_PANEL_X + 8, this.f_97736_ + 116, 68, 20)
                .m_253136_();
        this.m_142416_(modeCycleButton);

        // The three cycle buttons share y 116 and are 68 wide at panel x 8, 81 and 154, so they
        // span 8 to 76, 81 to 149 and 154 to 222 with 5-pixel gaps.
        pickupCycleButton = Button.m_253074_(Component.m_237119_(), b -> this.requestMenuButton(WizardInventoryMenu.PICKUP_CYCLE_BUTTON_ID))
                .m_252987_(this.f_97735_ + MAIN_PANEL_X + 81, this.f_97736_ + 116, 68, 20)
                .m_253136_();
        this.m_142416_(pickupCycleButton);

        aggressionCycleButton = Button.m_253074_(Component.m_237119_(), b -> this.requestMenuButton(WizardInventoryMenu.AGGRESSION_CYCLE_BUTTON_ID))
                .m_252987_(this.f_97735_ + MAIN_PANEL_X + 154, this.f_97736_ + 116, 68, 20)
                .m_253136_();
        this.m_142416_(aggressionCycleButton);

        // A 12 by 12 button at texture x 97; it shows no text and gets its item icon from
        // renderBagButtonIcon.
        bagButton = Button.m_253074_(Component.m_237119_(), b -> this.requestMenuButton(WizardInventoryMenu.OPEN_BAG_BUTTON_ID))
                .m_252987_(this.f_97735_ + MAIN_PANEL_X + 29, this.f_97736_ + 16, 12, 12)
                .m_253136_();
        this.m_142416_(bagButton);

        // The armor buttons stack at texture x 253, 18 pixels apart, so each 16-pixel-tall button
        // leaves a 2-pixel gap below it.
        addArmorVisibilityButton(EquipmentSlot.HEAD, WizardInventoryMenu.TOGGLE_HELMET_BUTTON_ID, 28);
        addArmorVisibilityButton(EquipmentSlot.CHEST, WizardInventoryMenu.TOGGLE_CHEST_BUTTON_ID, 46);
        addArmorVisibilityButton(EquipmentSlot.LEGS, WizardInventoryMenu.TOGGLE_LEGS_BUTTON_ID, 64);
        addArmorVisibilityButton(EquipmentSlot.FEET, WizardInventoryMenu.TOGGLE_BOOTS_BUTTON_ID, 82);

        // Runs last because it reads every button field assigned above.
        updateButtons();
    }

    private void addArmorVisibilityButton(EquipmentSlot slot, int buttonId, int relativeY) {
        // The lambda captures buttonId, so each armor button sends its own id rather than a shared
        // one.
        Button button = Button.m_253074_(Component.m_237119_(), b -> this.requestMenuButton(buttonId))
                .m_252987_(this.f_97735_ + MAIN_PANEL_X + 185, this.f_97736_ + relativeY, 15, 16)
                .m_253136_();
        armorVisibilityButtons.put(slot, button);
        this.m_142416_(button);
    }

    private void requestMenuButton(int buttonId) {
        // Without both objects the click is dropped silently; nothing is queued or retried.
        if (this.f_96541_ != null && this.f_96541_.f_91072_ != null) {
            this.f_96541_.f_91072_.m_105208_(this.f_97732_.f_38840_, buttonId);
        }
    }

    @Override
    protected void m_181908_() {
        super.m_181908_();
        // Refreshing after every call keeps labels in step with mode changes that follow a click.
        updateButtons();
    }

    private void updateButtons() {
        AlliedWizardEntity wizard = this.f_97732_.getWizard();
        // With no wizard the labels keep whatever they last held, which is the empty text they
        // were built with if no wizard was ever present.
        if (wizard == null) {
            return;
        }

        if (modeCycleButton != null) {
            // The translated mode name is nested as the argument of the container key, so the full
            // label comes from the language file.
            modeCycleButton.m_93666_(Component.m_237110_("container.lantenor.mode",
                    Component.m_237115_(wizard.getCompanionMode().getTranslationKey())));
        }

        if (aggressionCycleButton != null) {
            aggressionCycleButton.m_93666_(Component.m_237110_("container.lantenor.aggression_mode",
                    Component.m_237115_(wizard.getAggressionMode().getTranslationKey())));
        }

        if (pickupCycleButton != null) {
            pickupCycleButton.m_93666_(Component.m_237110_("container.lantenor.pickup_mode",
                    Component.m_237115_(wizard.getItemPickupMode().getTranslationKey())));
        }

        if (bagButton != null) {
            // Clearing this flag is what makes the existing bag tooltip rely on hover rather than
            // m_5953_.
            bagButton.f_93623_ = wizard.hasBagUpgrade();
        }

        for (Map.Entry<EquipmentSlot, Button> entry : armorVisibilityButtons.entrySet()) {
            boolean visible = wizard.isArmorVisible(entry.getKey());
            // Single letters keep the label inside the 15-pixel-wide button.
            entry.getValue().m_93666_(Component.m_237113_(visible ? "V" : "X"));
        }
    }

    @Override
    protected void m_7286_(GuiGraphics guiGraphics, float partialTicks, int mouseX, int mouseY) {
        // Resets the colour to opaque white so a tint left by earlier drawing cannot carry into
        // the background blit.
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        // Centres the panel: with f_96543_ at 480, left is (480 - 298) / 2 = 91; integer division
        // drops any odd pixel.
        int left = (this.f_96543_ - this.f_97726_) / 2;
        int top = (this.f_96544_ - this.f_97727_) / 2;
        guiGraphics.m_280163_(TEXTURE, left, top, 0, 0, this.f_97726_, this.f_97727_, TEXTURE_WIDTH, TEXTURE_HEIGHT);
    }

    /**
     * Pushing, then translating before scaling, keeps the anchor at x and y in unscaled units
     * while only the glyphs shrink.
     */
    private void drawSmallText(GuiGraphics graphics, Component text, float x, float y, int color) {
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_252880_(x, y, 0);
        graphics.m_280168_().m_85841_(LABEL_SCALE, LABEL_SCALE, 1.0F);
        graphics.m_280614_(this.f_96547_, text, 0, 0, color, false);
        // The pop undoes the translate and scale so later drawing is unaffected.
        graphics.m_280168_().m_85849_();
    }

    private void drawSmallCenteredText(GuiGraphics graphics, Component text, float centerX, float y, int color) {
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_252880_(centerX, y, 0);
        graphics.m_280168_().m_85841_(LABEL_SCALE, LABEL_SCALE, 1.0F);
        // The offset is applied in scaled space, so centring stays correct after scaling: a
        // 41-pixel-wide text gives -20, which is 15 pixels left of centreX on screen.
        graphics.m_280614_(this.f_96547_, text, -this.f_96547_.m_92852_(text) / 2, 0, color, false);
        graphics.m_280168_().m_85849_();
    }

    @Override
    protected void m_280003_(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        // Positions here are texture offsets with no f_97735_ added, matching the fields set in
        // the constructor.
        drawSmallText(guiGraphics, this.f_96539_, this.f_97728_, this.f_97729_, 0xE8D9FF);
        drawSmallText(guiGraphics, this.f_169604_, this.f_97730_, this.f_97731_, 0xC8A8E8);

        Component spellbookLabel = Component.m_237115_("container.lantenor.spellbook");
        // Label centres (156, 168, 216, 276 and 29) are hand-placed over their texture sections
        // and must move with any texture change.
        drawSmallCenteredText(guiGraphics, spellbookLabel, 156, 18, 0xC8A8E8);

        Component handsLabel = Component.m_237115_("container.lantenor.hands");
        drawSmallCenteredText(guiGraphics, handsLabel, 168, 55, 0xC8A8E8);

        drawSmallCenteredText(guiGraphics, Component.m_237115_("container.lantenor.armor"), 276, 18, 0xC8A8E8);
        drawSmallCenteredText(guiGraphics, Component.m_237115_("container.lantenor.upgrades"), 216, 18, 0xC8A8E8);
        drawSmallCenteredText(guiGraphics, Component.m_237115_("container.lantenor.curios"), 29, 10, 0xE8D9FF);

        AlliedWizardEntity wizard = this.f_97732_.getWizard();
        if (wizard != null) {
            Component levelText = Component.m_237110_(
                    "container.lantenor.level",
                    wizard.getWizardLevel(),
                    wizard.getMaxWizardLevel()
            );
            // The current and maximum levels are passed as arguments to a single translated
            // string.
            drawSmallCenteredText(guiGraphics, levelText, 209, 100, 0xE5D6F5);
        }
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTicks) {
        this.m_280273_(guiGraphics);
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTicks);
        // Drawn after the superclass pass so the icon lands on top of the bag button instead of
        // under it.
        renderBagButtonIcon(guiGraphics);
        this.m_280072_(guiGraphics, mouseX, mouseY);

        // The button rectangles do not overlap, so one cursor position can trigger at most one of
        // these tooltips.
        renderCompanionModeTooltip(guiGraphics, mouseX, mouseY);
        renderAggressionModeTooltip(guiGraphics, mouseX, mouseY);
        renderArmorVisibilityTooltip(guiGraphics, mouseX, mouseY);
        renderPickupModeTooltip(guiGraphics, mouseX, mouseY);
        renderBagButtonTooltip(guiGraphics, mouseX, mouseY);
    }

    private void renderBagButtonIcon(GuiGraphics guiGraphics) {
        if (bagButton == null) {
            return;
        }

        guiGraphics.m_280168_().m_85836_();
        // The z offset of 200 lifts the item above the button, and the 1-pixel shift pairs with
        // the scale below to centre it.
        guiGraphics.m_280168_().m_252880_(bagButton.m_252754_() + 1, bagButton.m_252907_() + 1, 200);
        // Scaling a 16-pixel item by 0.625 gives 10 pixels, which with the 1-pixel inset on each
        // side fills the 12-pixel button exactly.
        guiGraphics.m_280168_().m_85841_(0.625F, 0.625F, 1.0F);
        guiGraphics.m_280480_(new ItemStack(ModItems.BAG_UPGRADE.get()), 0, 0);
        guiGraphics.m_280168_().m_85849_();
    }

    private void renderCompanionModeTooltip(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        if (modeCycleButton == null || !modeCycleButton.m_5953_(mouseX, mouseY)) {
            return;
        }

        AlliedWizardEntity wizard = this.f_97732_.getWizard();
        if (wizard == null) {
            return;
        }

        // A switch expression over an enum with no default must be exhaustive, so adding a mode
        // constant without a case here stops compilation.
        String key = switch (wizard.getCompanionMode()) {
            case FOLLOWING -> "container.lantenor.mode_following_tooltip";
            case STAYING -> "container.lantenor.mode_staying_tooltip";
            case GUARDING -> "container.lantenor.mode_guarding_tooltip";
            case WANDERING -> "container.lantenor.mode_wandering_tooltip";
        };

        guiGraphics.m_280557_(this.f_96547_, Component.m_237115_(key), mouseX, mouseY);
    }

    private void renderAggressionModeTooltip(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        if (aggressionCycleButton == null || !aggressionCycleButton.m_5953_(mouseX, mouseY)) {
            return;
        }

        AlliedWizardEntity wizard = this.f_97732_.getWizard();
        if (wizard == null) {
            return;
        }

        String key = switch (wizard.getAggressionMode()) {
            case PASSIVE -> "container.lantenor.aggression_passive_tooltip";
            case NEUTRAL -> "container.lantenor.aggression_neutral_tooltip";
            case AGGRESSIVE -> "container.lantenor.aggression_aggressive_tooltip";
            case RAID -> "container.lantenor.aggression_raid_tooltip";
        };

        guiGraphics.m_280557_(this.f_96547_, Component.m_237115_(key), mouseX, mouseY);
    }

    private void renderPickupModeTooltip(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        if (pickupCycleButton == null || !pickupCycleButton.m_5953_(mouseX, mouseY)) {
            return;
        }

        AlliedWizardEntity wizard = this.f_97732_.getWizard();
        if (wizard == null) {
            return;
        }

        String key = switch (wizard.getItemPickupMode()) {
            case NEARBY -> "container.lantenor.pickup_nearby_tooltip";
            case DISABLED -> "container.lantenor.pickup_disabled_tooltip";
            case SEEK -> "container.lantenor.pickup_seek_tooltip";
        };

        guiGraphics.m_280557_(this.f_96547_, Component.m_237115_(key), mouseX, mouseY);
    }

    private void renderBagButtonTooltip(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        // Hover, not isMouseOver: the button is inactive without the bag upgrade.
        if (bagButton == null || !bagButton.m_274382_()) {
            return;
        }

        AlliedWizardEntity wizard = this.f_97732_.getWizard();
        // With no wizard the required-upgrade text is shown, so this tooltip, unlike the others,
        // does not skip a null wizard.
        String key = wizard != null && wizard.hasBagUpgrade()
                ? "container.lantenor.open_bag"
                : "container.lantenor.bag_upgrade_required";
        guiGraphics.m_280557_(this.f_96547_, Component.m_237115_(key), mouseX, mouseY);
    }

    private void renderArmorVisibilityTooltip(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        AlliedWizardEntity wizard = this.f_97732_.getWizard();
        if (wizard == null) {
            return;
        }

        // Returns after the first hovered button so only one armor tooltip is drawn per frame.
        for (Map.Entry<EquipmentSlot, Button> entry : armorVisibilityButtons.entrySet()) {
            if (!entry.getValue().m_5953_(mouseX, mouseY)) {
                continue;
            }

            Component slotName = Component.m_237115_(getArmorSlotTranslationKey(entry.getKey()));
            String stateKey = wizard.isArmorVisible(entry.getKey())
                    ? "container.lantenor.armor_piece_visible"
                    : "container.lantenor.armor_piece_hidden";
            guiGraphics.m_280557_(this.f_96547_, Component.m_237110_(stateKey, slotName), mouseX, mouseY);
            return;
        }
    }

    private static String getArmorSlotTranslationKey(EquipmentSlot slot) {
        return switch (slot) {
            case HEAD -> "container.lantenor.helmet";
            case CHEST -> "container.lantenor.chestplate";
            case LEGS -> "container.lantenor.leggings";
            case FEET -> "container.lantenor.boots";
            // Only the four armor slots are ever put into the map, so this generic key applies
            // only to other slots.
            default -> "container.lantenor.armor";
        };
    }

}
