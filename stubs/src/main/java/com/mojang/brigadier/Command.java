// Stand-in for Brigadier's Command: SKELETON, members to be added.
package com.mojang.brigadier;

public interface Command<S> {
}
