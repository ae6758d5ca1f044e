// Stand-in for Minecraft's EntityDataAccessor: SKELETON, members to be added.
package net.minecraft.network.syncher;

public class EntityDataAccessor<T> {
}
