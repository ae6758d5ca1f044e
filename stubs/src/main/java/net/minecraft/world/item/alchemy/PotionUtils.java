// Stand-in for Minecraft's PotionUtils: SKELETON, members to be added.
package net.minecraft.world.item.alchemy;

public class PotionUtils {
}
