// Stand-in for Minecraft's Goal: SKELETON, members to be added.
package net.minecraft.world.entity.ai.goal;

public abstract class Goal {
}
