// Stand-in for Minecraft's Fluid: SKELETON, members to be added.
package net.minecraft.world.level.material;

public class Fluid {
}
