// Stand-in for Forge's Mod: SKELETON, members to be added.
package net.minecraftforge.fml.common;

public @interface Mod {
}
