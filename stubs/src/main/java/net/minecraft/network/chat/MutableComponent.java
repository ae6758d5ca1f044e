// Stand-in for Minecraft's MutableComponent: SKELETON, members to be added.
package net.minecraft.network.chat;

public class MutableComponent implements net.minecraft.network.chat.Component {
}
