// Stand-in for Forge's IForgeMenuType: makes a MenuType whose client menu is built from extra data.
package net.minecraftforge.common.extensions;

import net.minecraft.world.inventory.MenuType;
import net.minecraftforge.network.IContainerFactory;

public interface IForgeMenuType<T extends net.minecraft.world.inventory.AbstractContainerMenu> {
    static <T extends net.minecraft.world.inventory.AbstractContainerMenu> MenuType<T> create(IContainerFactory<T> factory) {
        return new MenuType<>(factory::create);
    }
}
