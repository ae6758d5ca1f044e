// Stand-in for Minecraft's FloatGoal: SKELETON, members to be added.
package net.minecraft.world.entity.ai.goal;

public class FloatGoal extends net.minecraft.world.entity.ai.goal.Goal {
}
