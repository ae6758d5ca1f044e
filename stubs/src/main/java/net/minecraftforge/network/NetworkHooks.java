// Stand-in for Forge's NetworkHooks: SKELETON, members to be added.
package net.minecraftforge.network;

public class NetworkHooks {
}
