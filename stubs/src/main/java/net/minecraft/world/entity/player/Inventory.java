// Stand-in for Minecraft's Inventory: SKELETON, members to be added.
package net.minecraft.world.entity.player;

public class Inventory implements net.minecraft.world.Container, net.minecraft.world.Nameable {
}
