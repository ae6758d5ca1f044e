// Stand-in for Minecraft's GroundPathNavigation: SKELETON, members to be added.
package net.minecraft.world.entity.ai.navigation;

public class GroundPathNavigation extends net.minecraft.world.entity.ai.navigation.PathNavigation {
}
