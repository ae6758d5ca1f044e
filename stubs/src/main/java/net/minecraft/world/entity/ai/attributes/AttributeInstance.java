// Stand-in for Minecraft's AttributeInstance: SKELETON, members to be added.
package net.minecraft.world.entity.ai.attributes;

public class AttributeInstance {
}
