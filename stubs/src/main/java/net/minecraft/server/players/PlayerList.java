// Stand-in for Minecraft's PlayerList: the players on the server, found by UUID.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    /** getPlayer: the online player with this UUID, or null. */
    public ServerPlayer m_11259_(UUID id) {
        for (ServerPlayer player : players) {
            if (player.m_20148_().equals(id)) {
                return player;
            }
        }
        return null;
    }

    /** Host: a new player in the overworld at (0.5, 64, 0.5), added to that level. */
    public ServerPlayer addNewPlayer(String name) {
        ServerLevel overworld = server.m_129783_();
        ServerPlayer player = new ServerPlayer(server, overworld, name);
        player.m_7678_(0.5, 64.0, 0.5, 0.0F, 0.0F);
        players.add(player);
        // No Forge login event is posted, unlike a real join.
        overworld.m_7967_(player);
        return player;
    }
}
