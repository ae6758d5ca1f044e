// Stand-in for Forge's LazyOptional: SKELETON, members to be added.
package net.minecraftforge.common.util;

public class LazyOptional<T> {
}
