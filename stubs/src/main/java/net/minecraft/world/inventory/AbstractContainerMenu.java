// Stand-in for Minecraft's AbstractContainerMenu: SKELETON, members to be added.
package net.minecraft.world.inventory;

public abstract class AbstractContainerMenu {
}
