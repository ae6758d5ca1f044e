// Stand-in for Minecraft's MobEffect: SKELETON, members to be added.
package net.minecraft.world.effect;

public class MobEffect {
}
