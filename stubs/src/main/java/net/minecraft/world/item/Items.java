// Stand-in for Minecraft's Items: SKELETON, members to be added.
package net.minecraft.world.item;

public class Items {
}
