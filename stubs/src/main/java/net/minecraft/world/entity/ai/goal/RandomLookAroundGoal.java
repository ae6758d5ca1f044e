// Stand-in for Minecraft's RandomLookAroundGoal: SKELETON, members to be added.
package net.minecraft.world.entity.ai.goal;

public class RandomLookAroundGoal extends net.minecraft.world.entity.ai.goal.Goal {
}
