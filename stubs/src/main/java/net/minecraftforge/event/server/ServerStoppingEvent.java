// Stand-in for Forge's ServerStoppingEvent: SKELETON, members to be added.
package net.minecraftforge.event.server;

public class ServerStoppingEvent extends net.minecraftforge.eventbus.api.Event {
}
