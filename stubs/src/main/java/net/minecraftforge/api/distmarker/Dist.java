// Stand-in for Forge's Dist: SKELETON, members to be added.
package net.minecraftforge.api.distmarker;

public enum Dist {
}
