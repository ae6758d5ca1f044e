// Stand-in for Minecraft's TagKey: SKELETON, members to be added.
package net.minecraft.tags;

public class TagKey<T> {
}
