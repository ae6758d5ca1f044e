// Stand-in for Minecraft's Component: SKELETON, members to be added.
package net.minecraft.network.chat;

public interface Component {
}
