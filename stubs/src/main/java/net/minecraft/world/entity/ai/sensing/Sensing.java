// Stand-in for Minecraft's Sensing: SKELETON, members to be added.
package net.minecraft.world.entity.ai.sensing;

public class Sensing {
}
