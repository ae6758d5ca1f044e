// Stand-in for Minecraft's DamageSource: SKELETON, members to be added.
package net.minecraft.world.damagesource;

public class DamageSource {
}
