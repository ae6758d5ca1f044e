// Stand-in for Minecraft's EquipmentSlot: SKELETON, members to be added.
package net.minecraft.world.entity;

public enum EquipmentSlot {
}
