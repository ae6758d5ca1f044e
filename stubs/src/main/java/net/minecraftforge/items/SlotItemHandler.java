// Stand-in for Forge's SlotItemHandler: SKELETON, members to be added.
package net.minecraftforge.items;

public class SlotItemHandler extends net.minecraft.world.inventory.Slot {
}
