// Stand-in for Minecraft's Abilities: a player's ability flags (instabuild = creative).
package net.minecraft.world.entity.player;

public class Abilities {
    /**
     * Only instabuild exists here; Minecraft's flight and other flags are absent.
     */
    public boolean f_35937_;
}
