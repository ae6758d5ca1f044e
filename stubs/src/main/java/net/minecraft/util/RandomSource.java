// Stand-in for Minecraft's RandomSource: SKELETON, members to be added.
package net.minecraft.util;

public interface RandomSource {
}
