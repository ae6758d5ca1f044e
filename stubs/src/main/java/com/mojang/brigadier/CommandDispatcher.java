// Stand-in for Brigadier's CommandDispatcher: SKELETON, members to be added.
package com.mojang.brigadier;

public class CommandDispatcher<S> {
}
