// Stand-in for Minecraft's MenuType: SKELETON, members to be added.
package net.minecraft.world.inventory;

public class MenuType<T extends net.minecraft.world.inventory.AbstractContainerMenu> {
}
