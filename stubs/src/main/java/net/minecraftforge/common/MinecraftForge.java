// Stand-in for Forge's MinecraftForge: SKELETON, members to be added.
package net.minecraftforge.common;

public class MinecraftForge {
}
