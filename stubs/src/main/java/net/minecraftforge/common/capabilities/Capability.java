// Stand-in for Forge's Capability: SKELETON, members to be added.
package net.minecraftforge.common.capabilities;

public class Capability<T> {
}
