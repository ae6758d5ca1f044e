// Stand-in for Minecraft's SharedSuggestionProvider: SKELETON, members to be added.
package net.minecraft.commands;

public interface SharedSuggestionProvider {
}
