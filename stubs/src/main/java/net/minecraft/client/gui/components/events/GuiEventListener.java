// Stand-in for Minecraft's GuiEventListener: a GUI element that can be under the mouse.
package net.minecraft.client.gui.components.events;

public interface GuiEventListener {
    /** isMouseOver */
    default boolean m_5953_(double mouseX, double mouseY) {
        return false;
    }
}
