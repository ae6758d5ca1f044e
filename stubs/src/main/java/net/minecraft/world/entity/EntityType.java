// Stand-in for Minecraft's EntityType: SKELETON, members to be added.
package net.minecraft.world.entity;

public class EntityType<T extends net.minecraft.world.entity.Entity> {
}
