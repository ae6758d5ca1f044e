// Stand-in for Minecraft's WorldBorder: SKELETON, members to be added.
package net.minecraft.world.level.border;

public class WorldBorder {
}
