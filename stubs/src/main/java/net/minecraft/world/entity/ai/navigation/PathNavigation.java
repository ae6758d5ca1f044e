// Stand-in for Minecraft's PathNavigation: SKELETON, members to be added.
package net.minecraft.world.entity.ai.navigation;

public abstract class PathNavigation {
}
