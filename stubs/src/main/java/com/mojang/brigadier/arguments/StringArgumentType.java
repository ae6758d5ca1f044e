// Stand-in for Brigadier's StringArgumentType: SKELETON, members to be added.
package com.mojang.brigadier.arguments;

public class StringArgumentType implements com.mojang.brigadier.arguments.ArgumentType<String> {
}
