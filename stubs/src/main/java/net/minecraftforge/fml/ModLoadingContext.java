// Stand-in for Forge's ModLoadingContext: SKELETON, members to be added.
package net.minecraftforge.fml;

public class ModLoadingContext {
}
