// Stand-in for Minecraft's TamableAnimal: SKELETON, members to be added.
package net.minecraft.world.entity;

public abstract class TamableAnimal extends net.minecraft.world.entity.PathfinderMob implements net.minecraft.world.entity.OwnableEntity {
}
