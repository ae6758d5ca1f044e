// Stand-in for Forge's FMLJavaModLoadingContext: SKELETON, members to be added.
package net.minecraftforge.fml.javafmlmod;

public class FMLJavaModLoadingContext {
}
