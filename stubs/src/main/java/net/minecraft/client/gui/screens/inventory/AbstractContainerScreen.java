// Stand-in for Minecraft's AbstractContainerScreen: a screen for a menu, centred panel, background then labels.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

public abstract class AbstractContainerScreen<T extends net.minecraft.world.inventory.AbstractContainerMenu> extends net.minecraft.client.gui.screens.Screen {
    /** imageWidth */
    protected int f_97726_ = 176;
    /** imageHeight */
    protected int f_97727_ = 166;
    /** titleLabelX, titleLabelY */
    protected int f_97728_;
    protected int f_97729_;
    /** inventoryLabelX, inventoryLabelY */
    protected int f_97730_;
    protected int f_97731_;
    /** menu */
    protected final T f_97732_;
    /** playerInventoryTitle */
    protected final Component f_169604_;
    /** leftPos, topPos */
    protected int f_97735_;
    protected int f_97736_;

    public AbstractContainerScreen(T menu, Inventory playerInventory, Component title) {
        super(title);
        this.f_97732_ = menu;
        this.f_169604_ = Component.m_237115_("container.inventory");
        this.f_97728_ = 8;
        this.f_97729_ = 6;
        this.f_97730_ = 8;
        this.f_97731_ = this.f_97727_ - 94;
    }

    /** init: centres the panel. */
    @Override
    protected void m_7856_() {
        this.f_97735_ = (this.f_96543_ - this.f_97726_) / 2;
        this.f_97736_ = (this.f_96544_ - this.f_97727_) / 2;
    }

    /** Host tick: runs {@link #m_181908_}. */
    @Override
    public void tick() {
        super.tick();
        // Runs even for a dead player, unlike Minecraft, which closes the container instead.
        m_181908_();
    }

    /** containerTick */
    protected void m_181908_() {
    }

    /** render: background, widgets, then the labels in panel coordinates. */
    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        m_7286_(graphics, partialTick, mouseX, mouseY);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        // Minecraft also draws the slots and carried item in this translated pass.
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_252880_(this.f_97735_, this.f_97736_, 0.0F);
        m_280003_(graphics, mouseX, mouseY);
        graphics.m_280168_().m_85849_();
    }

    /** renderBg */
    protected abstract void m_7286_(GuiGraphics graphics, float partialTick, int mouseX, int mouseY);

    /** renderLabels: the title and the player inventory title. */
    protected void m_280003_(GuiGraphics graphics, int mouseX, int mouseY) {
        graphics.m_280614_(this.f_96547_, this.f_96539_, this.f_97728_, this.f_97729_, 0x404040, false);
        graphics.m_280614_(this.f_96547_, this.f_169604_, this.f_97730_, this.f_97731_, 0x404040, false);
    }

    /** renderTooltip: the hovered slot's tooltip; nothing is drawn here. */
    protected void m_280072_(GuiGraphics graphics, int mouseX, int mouseY) {
    }
}
