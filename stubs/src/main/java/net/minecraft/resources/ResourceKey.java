// Stand-in for Minecraft's ResourceKey: SKELETON, members to be added.
package net.minecraft.resources;

public class ResourceKey<T> {
}
