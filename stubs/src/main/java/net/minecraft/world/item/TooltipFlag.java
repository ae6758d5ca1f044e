// Stand-in for Minecraft's TooltipFlag: SKELETON, members to be added.
package net.minecraft.world.item;

public interface TooltipFlag {
}
