// Stand-in for Brigadier's Suggestions: SKELETON, members to be added.
package com.mojang.brigadier.suggestion;

public class Suggestions {
}
