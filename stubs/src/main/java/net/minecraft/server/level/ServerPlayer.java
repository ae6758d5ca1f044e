// Stand-in for Minecraft's ServerPlayer: SKELETON, members to be added.
package net.minecraft.server.level;

public class ServerPlayer extends net.minecraft.world.entity.player.Player {
}
