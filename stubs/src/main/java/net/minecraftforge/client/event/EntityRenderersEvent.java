// Stand-in for Forge's EntityRenderersEvent: SKELETON, members to be added.
package net.minecraftforge.client.event;

public abstract class EntityRenderersEvent extends net.minecraftforge.eventbus.api.Event {
}
