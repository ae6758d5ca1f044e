// Stand-in for Minecraft's MenuProvider: SKELETON, members to be added.
package net.minecraft.world;

public interface MenuProvider {
}
