// Stand-in for Minecraft's InteractionResult: outcome of using an item or interacting.
package net.minecraft.world;

public enum InteractionResult {
    SUCCESS,
    /**
     * Minecraft also has CONSUME_PARTIAL.
     */
    CONSUME,
    PASS,
    FAIL;

    /** Success on the client, consume on the server, as Minecraft reports it. */
    public static InteractionResult m_19078_(boolean clientSide) {
        return clientSide ? SUCCESS : CONSUME;
    }
}
