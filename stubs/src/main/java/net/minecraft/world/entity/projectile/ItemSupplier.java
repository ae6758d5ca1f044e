// Stand-in for Minecraft's ItemSupplier: SKELETON, members to be added.
package net.minecraft.world.entity.projectile;

public interface ItemSupplier {
}
