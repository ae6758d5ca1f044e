// Stand-in for Minecraft's LookControl: SKELETON, members to be added.
package net.minecraft.world.entity.ai.control;

public class LookControl {
}
