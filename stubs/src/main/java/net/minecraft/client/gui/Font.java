// Stand-in for Minecraft's Font: SKELETON, members to be added.
package net.minecraft.client.gui;

public class Font {
}
