// Stand-in for Minecraft's Enemy: SKELETON, members to be added.
package net.minecraft.world.entity.monster;

public interface Enemy {
}
