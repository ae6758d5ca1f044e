// Stand-in for Minecraft's LevelWriter: SKELETON, members to be added.
package net.minecraft.world.level;

public interface LevelWriter {
}
