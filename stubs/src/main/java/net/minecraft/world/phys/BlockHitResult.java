// Stand-in for Minecraft's BlockHitResult: SKELETON, members to be added.
package net.minecraft.world.phys;

public class BlockHitResult extends net.minecraft.world.phys.HitResult {
}
