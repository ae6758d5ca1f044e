// Stand-in for Minecraft's SimpleParticleType: SKELETON, members to be added.
package net.minecraft.core.particles;

public class SimpleParticleType implements net.minecraft.core.particles.ParticleOptions {
}
