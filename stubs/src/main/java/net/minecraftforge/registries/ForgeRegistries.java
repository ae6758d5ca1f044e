// Stand-in for Forge's ForgeRegistries: SKELETON, members to be added.
package net.minecraftforge.registries;

public class ForgeRegistries {
}
