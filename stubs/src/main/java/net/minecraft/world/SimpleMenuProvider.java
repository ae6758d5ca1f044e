// Stand-in for Minecraft's SimpleMenuProvider: SKELETON, members to be added.
package net.minecraft.world;

public final class SimpleMenuProvider implements net.minecraft.world.MenuProvider {
}
