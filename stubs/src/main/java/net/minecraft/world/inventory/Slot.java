// Stand-in for Minecraft's Slot: SKELETON, members to be added.
package net.minecraft.world.inventory;

public class Slot {
}
