// Stand-in for Minecraft's GoalSelector: SKELETON, members to be added.
package net.minecraft.world.entity.ai.goal;

public class GoalSelector {
}
