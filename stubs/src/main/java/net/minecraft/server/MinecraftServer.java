// Stand-in for Minecraft's MinecraftServer: SKELETON, members to be added.
package net.minecraft.server;

public class MinecraftServer {
}
