// Stand-in for Minecraft's ResourceLocationArgument: SKELETON, members to be added.
package net.minecraft.commands.arguments;

public class ResourceLocationArgument implements com.mojang.brigadier.arguments.ArgumentType<net.minecraft.resources.ResourceLocation> {
}
