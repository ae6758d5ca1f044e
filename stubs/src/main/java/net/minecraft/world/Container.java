// Stand-in for Minecraft's Container: SKELETON, members to be added.
package net.minecraft.world;

public interface Container {
}
