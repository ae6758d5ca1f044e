// Stand-in for Minecraft's FluidTags: SKELETON, members to be added.
package net.minecraft.tags;

public final class FluidTags {
}
