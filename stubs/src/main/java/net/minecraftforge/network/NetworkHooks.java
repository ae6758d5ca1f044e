// Stand-in for Forge's NetworkHooks: opens a menu on the server and builds its client twin from the extra data.
package net.minecraftforge.network;

import java.util.function.Consumer;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

public class NetworkHooks {
    /** Host: the client-side menu made by the last openScreen, or null. */
    public static AbstractContainerMenu lastClientMenu;
    /** Host: the title of the last opened menu, or null. */
    public static net.minecraft.network.chat.Component lastClientTitle;

    public static void openScreen(ServerPlayer player, MenuProvider containerSupplier, Consumer<FriendlyByteBuf> extraDataWriter) {
        if (player.f_36096_ != player.f_36095_) {
            player.closeMenu();
        }
        int containerId = player.m_9217_();
        AbstractContainerMenu menu = containerSupplier.m_7208_(containerId, player.m_150109_(), player);
        if (menu == null) {
            return;
        }
        FriendlyByteBuf extraData = new FriendlyByteBuf();
        extraDataWriter.accept(extraData);
        player.f_36096_ = menu;

        MenuType<?> type = menu.getType();
        lastClientTitle = containerSupplier.m_5446_();
        // Forge sends this data in a packet and rejects oversized data, and the client then builds
        // the menu.
        lastClientMenu = type.create(containerId, player.m_150109_(), extraData);
    }
}
