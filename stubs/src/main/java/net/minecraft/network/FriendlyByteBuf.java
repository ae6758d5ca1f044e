// Stand-in for Minecraft's FriendlyByteBuf: SKELETON, members to be added.
package net.minecraft.network;

public class FriendlyByteBuf {
}
