// Stand-in for Forge's RegisterCommandsEvent: SKELETON, members to be added.
package net.minecraftforge.event;

public class RegisterCommandsEvent extends net.minecraftforge.eventbus.api.Event {
}
