// Stand-in for Minecraft's PlayerList: SKELETON, members to be added.
package net.minecraft.server.players;

public class PlayerList {
}
