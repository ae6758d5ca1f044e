// Stand-in for Minecraft's ParticleOptions: a particle kind that can be sent (nothing is drawn).
package net.minecraft.core.particles;

public interface ParticleOptions {
}
