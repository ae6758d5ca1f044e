// Stand-in for Minecraft's CompoundTag: SKELETON, members to be added.
package net.minecraft.nbt;

public class CompoundTag implements net.minecraft.nbt.Tag {
}
