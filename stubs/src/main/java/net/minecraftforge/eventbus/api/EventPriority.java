// Stand-in for Forge's EventPriority: SKELETON, members to be added.
package net.minecraftforge.eventbus.api;

public enum EventPriority {
}
