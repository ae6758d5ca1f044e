// Stand-in for Minecraft's AbstractWidget: a rectangle with a message, active and visible flags.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public abstract class AbstractWidget implements net.minecraft.client.gui.components.Renderable, net.minecraft.client.gui.components.events.GuiEventListener, net.minecraft.client.gui.layouts.LayoutElement {
    /** active: an inactive widget ignores the mouse. */
    public boolean f_93623_ = true;
    /** visible */
    public boolean f_93624_ = true;
    private int x;
    private int y;
    protected int width;
    protected int height;
    private Component message;
    private boolean hovered;

    protected AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    @Override
    public int m_252754_() {
        return this.x;
    }

    @Override
    public int m_252907_() {
        return this.y;
    }

    /** Host: width and height. */
    public int getWidth() {
        return this.width;
    }

    public int getHeight() {
        return this.height;
    }

    /** setMessage */
    public void m_93666_(Component message) {
        this.message = message;
    }

    /** Host: the widget's label. */
    public Component getMessage() {
        return this.message;
    }

    /** isMouseOver: active, visible and inside the rectangle. */
    @Override
    public boolean m_5953_(double mouseX, double mouseY) {
        return this.f_93623_ && this.f_93624_ && inside(mouseX, mouseY);
    }

    private boolean inside(double mouseX, double mouseY) {
        return mouseX >= this.x && mouseY >= this.y && mouseX < this.x + this.width && mouseY < this.y + this.height;
    }

    /** isHovered: whether the mouse was inside the rectangle at the last render, active or not. */
    public boolean m_274382_() {
        return this.hovered;
    }

    /** render: draws nothing; records whether the mouse is inside the visible rectangle. */
    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        this.hovered = this.f_93624_ && inside(mouseX, mouseY);
    }
}
