// Stand-in for Minecraft's SharedSuggestionProvider: what a command source offers to requirements and suggestions.
package net.minecraft.commands;

public interface SharedSuggestionProvider {
    /** hasPermission: true when the source's permission level is at least the given one. */
    boolean m_6761_(int level);
}
