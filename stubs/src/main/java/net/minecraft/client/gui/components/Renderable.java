// Stand-in for Minecraft's Renderable: SKELETON, members to be added.
package net.minecraft.client.gui.components;

public interface Renderable {
}
