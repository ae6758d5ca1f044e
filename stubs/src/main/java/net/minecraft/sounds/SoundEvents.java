// Stand-in for Minecraft's SoundEvents: SKELETON, members to be added.
package net.minecraft.sounds;

public class SoundEvents {
}
