// Stand-in for Minecraft's InteractionHand: SKELETON, members to be added.
package net.minecraft.world;

public enum InteractionHand {
}
