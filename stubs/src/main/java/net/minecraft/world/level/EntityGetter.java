// Stand-in for Minecraft's EntityGetter: SKELETON, members to be added.
package net.minecraft.world.level;

public interface EntityGetter {
}
