// Stand-in for Minecraft's InteractionResultHolder: SKELETON, members to be added.
package net.minecraft.world;

public class InteractionResultHolder<T> {
}
