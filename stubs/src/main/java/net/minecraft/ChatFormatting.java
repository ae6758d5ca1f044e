// Stand-in for Minecraft's ChatFormatting: SKELETON, members to be added.
package net.minecraft;

public enum ChatFormatting {
}
