// Stand-in for Brigadier's ArgumentType: SKELETON, members to be added.
package com.mojang.brigadier.arguments;

public interface ArgumentType<T> {
}
