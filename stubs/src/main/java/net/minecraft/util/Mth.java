// Stand-in for Minecraft's Mth: SKELETON, members to be added.
package net.minecraft.util;

public class Mth {
}
