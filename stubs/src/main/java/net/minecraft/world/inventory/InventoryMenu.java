// Stand-in for Minecraft's InventoryMenu: SKELETON, members to be added.
package net.minecraft.world.inventory;

public class InventoryMenu extends net.minecraft.world.inventory.AbstractContainerMenu {
}
