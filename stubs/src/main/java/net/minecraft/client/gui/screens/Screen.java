// Stand-in for Minecraft's Screen: a titled GUI with widgets, laid out by init and drawn into a GuiGraphics.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;

public abstract class Screen implements net.minecraft.client.gui.components.Renderable, net.minecraft.client.gui.components.events.GuiEventListener {
    /** title */
    protected final Component f_96539_;
    /** minecraft */
    protected Minecraft f_96541_;
    /** font */
    protected Font f_96547_;
    /** width */
    public int f_96543_;
    /** height */
    public int f_96544_;
    private final List<Renderable> renderables = new ArrayList<>();

    protected Screen(Component title) {
        this.f_96539_ = title;
    }

    /** Host (Minecraft.setScreen calls it): sizes the screen, drops old widgets, runs {@link #m_7856_}. */
    public void init(Minecraft minecraft, int width, int height) {
        this.f_96541_ = minecraft;
        this.f_96547_ = minecraft.font;
        this.f_96543_ = width;
        this.f_96544_ = height;
        this.renderables.clear();
        m_7856_();
    }

    /** init: adds the screen's widgets. */
    protected void m_7856_() {
    }

    /** addRenderableWidget */
    protected <T extends GuiEventListener & Renderable> T m_142416_(T widget) {
        this.renderables.add(widget);
        return widget;
    }

    /** Host: the widgets added since the last init, in order. */
    public List<Renderable> getRenderables() {
        return Collections.unmodifiableList(this.renderables);
    }

    /** Host: one client tick of the open screen. */
    public void tick() {
    }

    /** renderBackground: draws nothing. */
    public void m_280273_(GuiGraphics graphics) {
    }

    /** render: renders every widget. */
    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        for (Renderable renderable : this.renderables) {
            renderable.m_88315_(graphics, mouseX, mouseY, partialTick);
        }
    }
}
