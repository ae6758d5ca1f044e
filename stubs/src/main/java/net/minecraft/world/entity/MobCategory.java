// Stand-in for Minecraft's MobCategory: SKELETON, members to be added.
package net.minecraft.world.entity;

public enum MobCategory {
}
