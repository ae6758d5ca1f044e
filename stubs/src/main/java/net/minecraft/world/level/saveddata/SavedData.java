// Stand-in for Minecraft's SavedData: SKELETON, members to be added.
package net.minecraft.world.level.saveddata;

public abstract class SavedData {
}
