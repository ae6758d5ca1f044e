// Stand-in for Forge's ModConfigEvent: SKELETON, members to be added.
package net.minecraftforge.fml.event.config;

public abstract class ModConfigEvent extends net.minecraftforge.eventbus.api.Event {
}
