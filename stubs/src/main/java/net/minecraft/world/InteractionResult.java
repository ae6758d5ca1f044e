// Stand-in for Minecraft's InteractionResult: SKELETON, members to be added.
package net.minecraft.world;

public enum InteractionResult {
}
