// Stand-in for Minecraft's ParticleOptions: SKELETON, members to be added.
package net.minecraft.core.particles;

public interface ParticleOptions {
}
