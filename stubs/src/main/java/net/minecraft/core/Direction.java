// Stand-in for Minecraft's Direction: SKELETON, members to be added.
package net.minecraft.core;

public enum Direction {
}
