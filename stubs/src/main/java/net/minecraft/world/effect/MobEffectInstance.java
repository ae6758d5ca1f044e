// Stand-in for Minecraft's MobEffectInstance: SKELETON, members to be added.
package net.minecraft.world.effect;

public class MobEffectInstance {
}
