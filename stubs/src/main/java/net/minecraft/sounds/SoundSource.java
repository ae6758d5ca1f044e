// Stand-in for Minecraft's SoundSource: SKELETON, members to be added.
package net.minecraft.sounds;

public enum SoundSource {
}
