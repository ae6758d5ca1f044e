// Stand-in for Minecraft's ItemProperties: SKELETON, members to be added.
package net.minecraft.client.renderer.item;

public class ItemProperties {
}
