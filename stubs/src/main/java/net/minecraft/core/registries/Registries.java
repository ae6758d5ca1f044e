// Stand-in for Minecraft's Registries: SKELETON, members to be added.
package net.minecraft.core.registries;

public final class Registries {
}
