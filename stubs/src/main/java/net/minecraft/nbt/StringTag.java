// Stand-in for Minecraft's StringTag: SKELETON, members to be added.
package net.minecraft.nbt;

public class StringTag implements net.minecraft.nbt.Tag {
}
