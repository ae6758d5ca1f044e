// Stand-in for Minecraft's OpenDoorGoal: SKELETON, members to be added.
package net.minecraft.world.entity.ai.goal;

public class OpenDoorGoal extends net.minecraft.world.entity.ai.goal.Goal {
}
