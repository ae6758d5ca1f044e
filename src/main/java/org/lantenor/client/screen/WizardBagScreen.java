/*
 * Screen for the wizard bag menu: it draws one background texture, two small-scale labels, and a
 * back button that shows a scaled bag upgrade icon and asks the server, through a menu button id,
 * to return to the wizard inventory.
 */
package org.lantenor.client.screen;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

import org.lantenor.Lantenor;
import org.lantenor.menu.WizardBagMenu;
import org.lantenor.registry.ModItems;

public class WizardBagScreen extends AbstractContainerScreen<WizardBagMenu> {
    private static final ResourceLocation TEXTURE = new ResourceLocation(Lantenor.MODID, "textures/gui/wizard_bag.png");
    private Button backButton;
    /**
     * A label drawn with this factor appears at three quarters of normal size.
     */
    private static final float LABEL_SCALE = 0.75F;

    public WizardBagScreen(WizardBagMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        // Fixed layout numbers: f_97726_ and f_97727_ are the size passed for the background draw,
        // while the pairs f_97728_/f_97729_ and f_97730_/f_97731_ are the label positions read in
        // m_280003_.
        this.f_97726_ = 176;
        this.f_97727_ = 222;
        this.f_97728_ = 8;
        this.f_97729_ = 6;
        this.f_97730_ = 8;
        this.f_97731_ = 128;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // The button is made without text, since its icon is drawn separately in m_88315_.
        this.backButton = Button.m_253074_(Component.m_237119_(), button -> this.requestBack())
                .m_252987_(this.f_97735_ + 157, this.f_97736_ + 4, 12, 12)
                .m_253136_();
        m_142416_(this.backButton);
    }

    private void requestBack() {
        // Both the game handle and f_91072_ can be missing, and in that case the click does
        // nothing.
        if (this.f_96541_ != null && this.f_96541_.f_91072_ != null) {
            // Only the menu's id and BACK_TO_INVENTORY_BUTTON_ID are sent; WizardBagMenu decides
            // what the button does.
            this.f_96541_.f_91072_.m_105208_(this.f_97732_.f_38840_, WizardBagMenu.BACK_TO_INVENTORY_BUTTON_ID);
        }
    }

    @Override
    protected void m_7286_(GuiGraphics graphics, float partialTicks, int mouseX, int mouseY) {
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        // The region given by f_97726_ by f_97727_ is drawn from the top left of a 256 by 256
        // sheet.
        graphics.m_280163_(TEXTURE, this.f_97735_, this.f_97736_, 0.0F, 0.0F, this.f_97726_, this.f_97727_, 256, 256);
    }

    private void drawSmallText(GuiGraphics graphics, Component text, float x, float y, int color) {
        // x, y and LABEL_SCALE go to the m_280168_() object before the text is drawn at 0, 0, and
        // the paired calls around this keep those changes out of later drawing.
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_252880_(x, y, 0.0F);
        graphics.m_280168_().m_85841_(LABEL_SCALE, LABEL_SCALE, 1.0F);
        graphics.m_280614_(this.f_96547_, text, 0, 0, color, false);
        graphics.m_280168_().m_85849_();
    }

    @Override
    protected void m_280003_(GuiGraphics graphics, int mouseX, int mouseY) {
        // The title and the f_169604_ label get separate colors.
        drawSmallText(graphics, this.f_96539_, this.f_97728_, this.f_97729_, 0xE8D9FF);
        drawSmallText(graphics, this.f_169604_, this.f_97730_, this.f_97731_, 0xC8A8E8);
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
        // Drawn before super so everything the container draws stays on top of it.
        m_280273_(graphics);
        super.m_88315_(graphics, mouseX, mouseY, partialTicks);
        if (this.backButton != null) {
            graphics.m_280168_().m_85836_();
            // The item is drawn one pixel in from the button corner and at depth 200, so it shows
            // over the button face.
            graphics.m_280168_().m_252880_(this.backButton.m_252754_() + 1.0F, this.backButton.m_252907_() + 1.0F, 200.0F);
            // At 0.625 scale a 16 pixel item comes out at 10 pixels, inside the 12 pixel button.
            graphics.m_280168_().m_85841_(0.625F, 0.625F, 1.0F);
            graphics.m_280480_(new ItemStack(ModItems.BAG_UPGRADE.get()), 0, 0);
            graphics.m_280168_().m_85849_();
        }
        // Slot tooltips come before the back button's own tooltip, which is shown only while the
        // mouse is over the button.
        m_280072_(graphics, mouseX, mouseY);
        if (this.backButton != null && this.backButton.m_5953_(mouseX, mouseY)) {
            graphics.m_280557_(this.f_96547_, Component.m_237115_("container.lantenor.back_to_inventory"), mouseX, mouseY);
        }
    }
}
