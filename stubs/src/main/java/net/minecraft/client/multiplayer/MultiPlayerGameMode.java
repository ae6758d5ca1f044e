// Stand-in for Minecraft's MultiPlayerGameMode: SKELETON, members to be added.
package net.minecraft.client.multiplayer;

public class MultiPlayerGameMode {
}
