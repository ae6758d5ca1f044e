// Stand-in for Minecraft's Minecraft: the client singleton holding the player, game mode, font and open screen.
package net.minecraft.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.world.entity.player.Player;

public class Minecraft {
    private static Minecraft instance;

    /** gameMode */
    public MultiPlayerGameMode f_91072_;
    /** player; set by the host (in tests a server player stands in for the client player). */
    public Player f_91074_;
    /** Host: the font screens measure text with. */
    public final Font font = new Font();
    /** Host: the open screen, or null. */
    public Screen screen;
    /** Host: the scaled GUI size screens are laid out in. */
    public int guiWidth = 427;
    public int guiHeight = 240;

    public Minecraft() {
        this.f_91072_ = new MultiPlayerGameMode(this);
    }

    /** getInstance */
    public static synchronized Minecraft m_91087_() {
        if (instance == null) {
            instance = new Minecraft();
        }
        return instance;
    }

    /** setScreen: opens the screen (running its init at the GUI size), or closes it with null. */
    public void m_91152_(Screen screen) {
        this.screen = screen;
        if (screen != null) {
            // Uses a fixed GUI size here; Minecraft takes it from the window and GUI scale.
            screen.init(this, this.guiWidth, this.guiHeight);
        }
    }
}
