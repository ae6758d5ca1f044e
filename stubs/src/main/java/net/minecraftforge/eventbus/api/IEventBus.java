// Stand-in for Forge's IEventBus: SKELETON, members to be added.
package net.minecraftforge.eventbus.api;

public interface IEventBus {
}
