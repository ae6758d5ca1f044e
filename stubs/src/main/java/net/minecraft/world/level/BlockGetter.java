// Stand-in for Minecraft's BlockGetter: SKELETON, members to be added.
package net.minecraft.world.level;

public interface BlockGetter {
}
