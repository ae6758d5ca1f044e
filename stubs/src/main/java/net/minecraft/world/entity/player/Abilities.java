// Stand-in for Minecraft's Abilities: SKELETON, members to be added.
package net.minecraft.world.entity.player;

public class Abilities {
}
