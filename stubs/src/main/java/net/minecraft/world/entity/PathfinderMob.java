// Stand-in for Minecraft's PathfinderMob: SKELETON, members to be added.
package net.minecraft.world.entity;

public abstract class PathfinderMob extends net.minecraft.world.entity.Mob {
}
