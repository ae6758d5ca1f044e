// Stand-in for Minecraft's Rarity: SKELETON, members to be added.
package net.minecraft.world.item;

public enum Rarity {
}
