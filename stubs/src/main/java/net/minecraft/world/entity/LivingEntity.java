// Stand-in for Minecraft's LivingEntity: SKELETON, members to be added.
package net.minecraft.world.entity;

public abstract class LivingEntity extends net.minecraft.world.entity.Entity {
}
