// Stand-in for Minecraft's AttributeSupplier: SKELETON, members to be added.
package net.minecraft.world.entity.ai.attributes;

public class AttributeSupplier {
}
