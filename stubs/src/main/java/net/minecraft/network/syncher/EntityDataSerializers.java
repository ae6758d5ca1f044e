// Stand-in for Minecraft's EntityDataSerializers: SKELETON, members to be added.
package net.minecraft.network.syncher;

public class EntityDataSerializers {
}
