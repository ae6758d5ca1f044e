// Stand-in for Minecraft's GuiGraphics: SKELETON, members to be added.
package net.minecraft.client.gui;

public class GuiGraphics {
}
