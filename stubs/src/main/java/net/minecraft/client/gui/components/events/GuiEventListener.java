// Stand-in for Minecraft's GuiEventListener: SKELETON, members to be added.
package net.minecraft.client.gui.components.events;

public interface GuiEventListener {
}
