// Stand-in for Minecraft's MultiPlayerGameMode: hands menu button clicks to the player's open menu.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;

public class MultiPlayerGameMode {
    private final Minecraft minecraft;

    public MultiPlayerGameMode(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** handleInventoryButtonClick: clicks the button on the open menu when the container id matches. */
    public void m_105208_(int containerId, int buttonId) {
        Player player = this.minecraft.f_91074_;
        if (player == null) {
            return;
        }
        AbstractContainerMenu menu = player.f_36096_;
        if (menu != null && menu.f_38840_ == containerId) {
            // Minecraft sends this click to the server instead.
            menu.m_6366_(player, buttonId);
        }
    }
}
