// Stand-in for Minecraft's LayoutElement: SKELETON, members to be added.
package net.minecraft.client.gui.layouts;

public interface LayoutElement {
}
