// Stand-in for Minecraft's Entity: SKELETON, members to be added.
package net.minecraft.world.entity;

public abstract class Entity implements net.minecraft.world.Nameable {
}
