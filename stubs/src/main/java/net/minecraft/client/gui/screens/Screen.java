// Stand-in for Minecraft's Screen: SKELETON, members to be added.
package net.minecraft.client.gui.screens;

public abstract class Screen implements net.minecraft.client.gui.components.Renderable, net.minecraft.client.gui.components.events.GuiEventListener {
}
