// Stand-in for Minecraft's Nameable: SKELETON, members to be added.
package net.minecraft.world;

public interface Nameable {
}
