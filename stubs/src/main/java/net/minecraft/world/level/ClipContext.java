// Stand-in for Minecraft's ClipContext: SKELETON, members to be added.
package net.minecraft.world.level;

public class ClipContext {
}
