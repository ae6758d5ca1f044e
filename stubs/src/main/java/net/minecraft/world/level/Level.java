// Stand-in for Minecraft's Level: SKELETON, members to be added.
package net.minecraft.world.level;

public abstract class Level implements net.minecraft.world.level.LevelAccessor {
}
