// Stand-in for Minecraft's ClampedItemPropertyFunction: SKELETON, members to be added.
package net.minecraft.client.renderer.item;

public interface ClampedItemPropertyFunction {
}
