// Stand-in for Forge's ForgeConfigSpec: SKELETON, members to be added.
package net.minecraftforge.common;

public class ForgeConfigSpec {
}
