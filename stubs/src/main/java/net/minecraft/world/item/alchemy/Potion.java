// Stand-in for Minecraft's Potion: SKELETON, members to be added.
package net.minecraft.world.item.alchemy;

public class Potion {
}
