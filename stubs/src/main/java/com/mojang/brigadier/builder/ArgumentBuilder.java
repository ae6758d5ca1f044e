// Stand-in for Brigadier's ArgumentBuilder: SKELETON, members to be added.
package com.mojang.brigadier.builder;

public abstract class ArgumentBuilder<S, T extends com.mojang.brigadier.builder.ArgumentBuilder<S, T>> {
}
