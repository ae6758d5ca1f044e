// Stand-in for Forge's EntityJoinLevelEvent: SKELETON, members to be added.
package net.minecraftforge.event.entity;

public class EntityJoinLevelEvent extends net.minecraftforge.event.entity.EntityEvent {
}
