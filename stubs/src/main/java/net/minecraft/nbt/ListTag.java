// Stand-in for Minecraft's ListTag: SKELETON, members to be added.
package net.minecraft.nbt;

public class ListTag extends java.util.AbstractList<net.minecraft.nbt.Tag> implements net.minecraft.nbt.Tag {
    public net.minecraft.nbt.Tag get(int index) {
        return null;
    }

    public int size() {
        return 0;
    }
}
