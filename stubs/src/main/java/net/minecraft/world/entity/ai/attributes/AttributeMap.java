// Stand-in for Minecraft's AttributeMap: SKELETON, members to be added.
package net.minecraft.world.entity.ai.attributes;

public class AttributeMap {
}
