// Stand-in for Minecraft's Item: SKELETON, members to be added.
package net.minecraft.world.item;

public class Item implements net.minecraft.world.level.ItemLike {
}
