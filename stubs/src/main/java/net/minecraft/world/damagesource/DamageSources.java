// Stand-in for Minecraft's DamageSources: SKELETON, members to be added.
package net.minecraft.world.damagesource;

public class DamageSources {
}
