// Stand-in for Minecraft's InteractionHand: the main or off hand an action uses.
package net.minecraft.world;

public enum InteractionHand {
    MAIN_HAND,
    OFF_HAND
}
