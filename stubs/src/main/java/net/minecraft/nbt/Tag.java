// Stand-in for Minecraft's Tag: SKELETON, members to be added.
package net.minecraft.nbt;

public interface Tag {
}
