// Stand-in for Minecraft's ItemEntity: SKELETON, members to be added.
package net.minecraft.world.entity.item;

public class ItemEntity extends net.minecraft.world.entity.Entity implements net.minecraft.world.entity.TraceableEntity {
}
