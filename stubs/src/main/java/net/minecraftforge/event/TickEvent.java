// Stand-in for Forge's TickEvent: SKELETON, members to be added.
package net.minecraftforge.event;

public class TickEvent extends net.minecraftforge.eventbus.api.Event {
}
