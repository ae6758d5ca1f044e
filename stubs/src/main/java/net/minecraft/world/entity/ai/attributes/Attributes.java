// Stand-in for Minecraft's Attributes: SKELETON, members to be added.
package net.minecraft.world.entity.ai.attributes;

public class Attributes {
}
