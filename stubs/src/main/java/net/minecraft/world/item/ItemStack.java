// Stand-in for Minecraft's ItemStack: SKELETON, members to be added.
package net.minecraft.world.item;

public final class ItemStack {
}
