// Stand-in for Minecraft's ThrowableItemProjectile: SKELETON, members to be added.
package net.minecraft.world.entity.projectile;

public abstract class ThrowableItemProjectile extends net.minecraft.world.entity.projectile.Projectile implements net.minecraft.world.entity.projectile.ItemSupplier {
}
