// Stand-in for Minecraft's SoundSource: the sound category a sound plays under.
package net.minecraft.sounds;

public enum SoundSource {
    /**
     * Only two of Minecraft's categories, so ordinals differ.
     */
    PLAYERS,
    NEUTRAL
}
