// Stand-in for Minecraft's OwnableEntity: SKELETON, members to be added.
package net.minecraft.world.entity;

public interface OwnableEntity {
}
