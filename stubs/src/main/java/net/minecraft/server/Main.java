// Stand-in for Minecraft's Main: SKELETON, members to be added.
package net.minecraft.server;

public class Main {
}
