// Stand-in for Minecraft's ResourceLocation: SKELETON, members to be added.
package net.minecraft.resources;

public class ResourceLocation implements Comparable<net.minecraft.resources.ResourceLocation> {
    public int compareTo(net.minecraft.resources.ResourceLocation other) {
        return 0;
    }
}
