// Stand-in for Forge's EntityAttributeCreationEvent: SKELETON, members to be added.
package net.minecraftforge.event.entity;

public class EntityAttributeCreationEvent extends net.minecraftforge.eventbus.api.Event {
}
