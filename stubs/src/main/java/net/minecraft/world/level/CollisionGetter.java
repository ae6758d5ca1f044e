// Stand-in for Minecraft's CollisionGetter: SKELETON, members to be added.
package net.minecraft.world.level;

public interface CollisionGetter extends net.minecraft.world.level.BlockGetter {
}
