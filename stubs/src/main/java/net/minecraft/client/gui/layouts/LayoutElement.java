// Stand-in for Minecraft's LayoutElement: a GUI element with a screen position.
package net.minecraft.client.gui.layouts;

public interface LayoutElement {
    /** getX */
    int m_252754_();

    /** getY */
    int m_252907_();
}
