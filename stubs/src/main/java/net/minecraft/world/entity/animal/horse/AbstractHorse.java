// Stand-in for Minecraft's AbstractHorse: SKELETON, members to be added.
package net.minecraft.world.entity.animal.horse;

public abstract class AbstractHorse extends net.minecraft.world.entity.PathfinderMob implements net.minecraft.world.entity.OwnableEntity {
}
