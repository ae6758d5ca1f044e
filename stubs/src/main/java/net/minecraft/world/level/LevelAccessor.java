// Stand-in for Minecraft's LevelAccessor: SKELETON, members to be added.
package net.minecraft.world.level;

public interface LevelAccessor extends net.minecraft.world.level.LevelReader, net.minecraft.world.level.LevelWriter, net.minecraft.world.level.EntityGetter {
}
