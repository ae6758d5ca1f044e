// Stand-in for Minecraft's TooltipFlag: whether advanced tooltips are shown (the host shows no tooltips).
package net.minecraft.world.item;

/**
 * Unlike Minecraft's, this declares no isAdvanced() and no NORMAL or ADVANCED flags.
 */
public interface TooltipFlag {
}
