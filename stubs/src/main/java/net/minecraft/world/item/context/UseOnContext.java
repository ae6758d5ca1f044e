// Stand-in for Minecraft's UseOnContext: SKELETON, members to be added.
package net.minecraft.world.item.context;

public class UseOnContext {
}
