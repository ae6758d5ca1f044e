// Stand-in for Minecraft's DimensionDataStorage: SKELETON, members to be added.
package net.minecraft.world.level.storage;

public class DimensionDataStorage {
}
