// Stand-in for Brigadier's SuggestionProvider: SKELETON, members to be added.
package com.mojang.brigadier.suggestion;

public interface SuggestionProvider<S> {
}
