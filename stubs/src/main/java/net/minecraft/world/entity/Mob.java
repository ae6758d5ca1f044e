// Stand-in for Minecraft's Mob: SKELETON, members to be added.
package net.minecraft.world.entity;

public abstract class Mob extends net.minecraft.world.entity.LivingEntity {
}
