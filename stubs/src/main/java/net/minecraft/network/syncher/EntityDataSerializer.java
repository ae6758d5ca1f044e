// Stand-in for Minecraft's EntityDataSerializer: SKELETON, members to be added.
package net.minecraft.network.syncher;

public interface EntityDataSerializer<T> {
}
