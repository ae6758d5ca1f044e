// Stand-in for Forge's IContainerFactory: SKELETON, members to be added.
package net.minecraftforge.network;

public interface IContainerFactory<T extends net.minecraft.world.inventory.AbstractContainerMenu> {
}
