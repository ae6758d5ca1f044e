// Stand-in for Forge's Event: SKELETON, members to be added.
package net.minecraftforge.eventbus.api;

public class Event {
}
