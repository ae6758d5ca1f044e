// Stand-in for Minecraft's Button: SKELETON, members to be added.
package net.minecraft.client.gui.components;

public class Button extends net.minecraft.client.gui.components.AbstractWidget {
}
