// Stand-in for Minecraft's AttributeModifier: SKELETON, members to be added.
package net.minecraft.world.entity.ai.attributes;

public class AttributeModifier {
}
