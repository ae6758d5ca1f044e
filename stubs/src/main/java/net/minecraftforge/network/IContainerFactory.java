// Stand-in for Forge's IContainerFactory: builds the client-side menu from the extra data the server wrote.
package net.minecraftforge.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;

@FunctionalInterface
public interface IContainerFactory<T extends net.minecraft.world.inventory.AbstractContainerMenu> {
    T create(int windowId, Inventory inv, FriendlyByteBuf data);
}
