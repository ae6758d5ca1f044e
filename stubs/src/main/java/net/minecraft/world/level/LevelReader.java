// Stand-in for Minecraft's LevelReader: SKELETON, members to be added.
package net.minecraft.world.level;

public interface LevelReader extends net.minecraft.world.level.CollisionGetter {
}
