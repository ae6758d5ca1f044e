// Stand-in for Minecraft's TraceableEntity: SKELETON, members to be added.
package net.minecraft.world.entity;

public interface TraceableEntity {
}
