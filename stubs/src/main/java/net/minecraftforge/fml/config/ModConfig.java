// Stand-in for Forge's ModConfig: SKELETON, members to be added.
package net.minecraftforge.fml.config;

public class ModConfig {
}
