// Stand-in for Forge's ITeleporter: SKELETON, members to be added.
package net.minecraftforge.common.util;

public interface ITeleporter {
}
