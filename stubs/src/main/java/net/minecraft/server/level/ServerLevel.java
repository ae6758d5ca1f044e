// Stand-in for Minecraft's ServerLevel: SKELETON, members to be added.
package net.minecraft.server.level;

public class ServerLevel extends net.minecraft.world.level.Level {
}
