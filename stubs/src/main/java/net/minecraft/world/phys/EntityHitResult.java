// Stand-in for Minecraft's EntityHitResult: SKELETON, members to be added.
package net.minecraft.world.phys;

public class EntityHitResult extends net.minecraft.world.phys.HitResult {
}
