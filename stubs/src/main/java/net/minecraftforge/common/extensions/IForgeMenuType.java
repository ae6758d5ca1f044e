// Stand-in for Forge's IForgeMenuType: SKELETON, members to be added.
package net.minecraftforge.common.extensions;

public interface IForgeMenuType<T extends net.minecraft.world.inventory.AbstractContainerMenu> {
}
