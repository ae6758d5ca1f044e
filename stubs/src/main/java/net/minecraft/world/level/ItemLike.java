// Stand-in for Minecraft's ItemLike: SKELETON, members to be added.
package net.minecraft.world.level;

public interface ItemLike {
}
