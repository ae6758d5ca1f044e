// Stand-in for Minecraft's SoundEvent: SKELETON, members to be added.
package net.minecraft.sounds;

public class SoundEvent {
}
