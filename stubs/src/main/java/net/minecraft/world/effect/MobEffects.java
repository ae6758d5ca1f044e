// Stand-in for Minecraft's MobEffects: SKELETON, members to be added.
package net.minecraft.world.effect;

public class MobEffects {
}
