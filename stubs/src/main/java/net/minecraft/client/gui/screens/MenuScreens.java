// Stand-in for Minecraft's MenuScreens: SKELETON, members to be added.
package net.minecraft.client.gui.screens;

public class MenuScreens {
}
