// Stand-in for Minecraft's Attribute: SKELETON, members to be added.
package net.minecraft.world.entity.ai.attributes;

public class Attribute {
}
