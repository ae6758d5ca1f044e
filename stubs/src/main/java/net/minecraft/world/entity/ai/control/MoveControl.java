// Stand-in for Minecraft's MoveControl: SKELETON, members to be added.
package net.minecraft.world.entity.ai.control;

public class MoveControl {
}
