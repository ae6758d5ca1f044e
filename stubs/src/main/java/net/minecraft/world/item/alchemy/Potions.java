// Stand-in for Minecraft's Potions: SKELETON, members to be added.
package net.minecraft.world.item.alchemy;

public class Potions {
}
