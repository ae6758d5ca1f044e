// Stand-in for Minecraft's Commands: SKELETON, members to be added.
package net.minecraft.commands;

public class Commands {
}
