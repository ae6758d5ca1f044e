// Stand-in for Minecraft's HitResult: SKELETON, members to be added.
package net.minecraft.world.phys;

public abstract class HitResult {
}
