// Stand-in for Minecraft's CommandSourceStack: SKELETON, members to be added.
package net.minecraft.commands;

public class CommandSourceStack implements net.minecraft.commands.SharedSuggestionProvider {
}
