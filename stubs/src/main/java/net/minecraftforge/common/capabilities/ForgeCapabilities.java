// Stand-in for Forge's ForgeCapabilities: SKELETON, members to be added.
package net.minecraftforge.common.capabilities;

public class ForgeCapabilities {
}
