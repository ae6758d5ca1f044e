// Stand-in for Brigadier's CommandContext: SKELETON, members to be added.
package com.mojang.brigadier.context;

public class CommandContext<S> {
}
