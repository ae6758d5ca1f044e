// Stand-in for Minecraft's MobEffectCategory: SKELETON, members to be added.
package net.minecraft.world.effect;

public enum MobEffectCategory {
}
