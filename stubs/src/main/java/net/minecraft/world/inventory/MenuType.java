// Stand-in for Minecraft's MenuType: a registered menu kind that builds menus from a factory.
package net.minecraft.world.inventory;

import javax.annotation.Nullable;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;

public class MenuType<T extends net.minecraft.world.inventory.AbstractContainerMenu> {
    /** Host: builds a menu from its id, the player's inventory and the open-menu data (may be null). */
    @FunctionalInterface
    public interface Factory<T extends AbstractContainerMenu> {
        T create(int containerId, Inventory inventory, @Nullable FriendlyByteBuf data);
    }

    private final Factory<T> factory;

    /** Host ctor (IForgeMenuType.create uses it). */
    public MenuType(Factory<T> factory) {
        this.factory = factory;
    }

    /** Host: creates a menu of this type. */
    public T create(int containerId, Inventory inventory, @Nullable FriendlyByteBuf data) {
        return this.factory.create(containerId, inventory, data);
    }
}
