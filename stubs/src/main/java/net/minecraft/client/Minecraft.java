// Stand-in for Minecraft's Minecraft: SKELETON, members to be added.
package net.minecraft.client;

public class Minecraft {
}
