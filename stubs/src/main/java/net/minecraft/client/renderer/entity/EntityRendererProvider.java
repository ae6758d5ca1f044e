// Stand-in for Minecraft's EntityRendererProvider: SKELETON, members to be added.
package net.minecraft.client.renderer.entity;

public interface EntityRendererProvider<T extends net.minecraft.world.entity.Entity> {
}
