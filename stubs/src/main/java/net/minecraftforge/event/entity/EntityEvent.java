// Stand-in for Forge's EntityEvent: SKELETON, members to be added.
package net.minecraftforge.event.entity;

public class EntityEvent extends net.minecraftforge.eventbus.api.Event {
}
