// Stand-in for Brigadier's SuggestionsBuilder: SKELETON, members to be added.
package com.mojang.brigadier.suggestion;

public class SuggestionsBuilder {
}
