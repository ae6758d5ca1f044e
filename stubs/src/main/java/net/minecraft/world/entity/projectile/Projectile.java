// Stand-in for Minecraft's Projectile: SKELETON, members to be added.
package net.minecraft.world.entity.projectile;

public abstract class Projectile extends net.minecraft.world.entity.Entity implements net.minecraft.world.entity.TraceableEntity {
}
