// Stand-in for Minecraft's Registry: SKELETON, members to be added.
package net.minecraft.core;

public interface Registry<T> {
}
