// Stand-in for Minecraft's ParticleTypes: SKELETON, members to be added.
package net.minecraft.core.particles;

public class ParticleTypes {
}
