// Stand-in for Minecraft's CreativeModeTab: SKELETON, members to be added.
package net.minecraft.world.item;

public class CreativeModeTab {
}
