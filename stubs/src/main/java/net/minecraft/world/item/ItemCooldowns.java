// Stand-in for Minecraft's ItemCooldowns: SKELETON, members to be added.
package net.minecraft.world.item;

public class ItemCooldowns {
}
