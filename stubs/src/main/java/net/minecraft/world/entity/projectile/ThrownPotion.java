// Stand-in for Minecraft's ThrownPotion: SKELETON, members to be added.
package net.minecraft.world.entity.projectile;

public class ThrownPotion extends net.minecraft.world.entity.projectile.ThrowableItemProjectile {
}
