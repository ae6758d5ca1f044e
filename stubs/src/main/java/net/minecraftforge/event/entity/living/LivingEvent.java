// Stand-in for Forge's LivingEvent: SKELETON, members to be added.
package net.minecraftforge.event.entity.living;

public class LivingEvent extends net.minecraftforge.event.entity.EntityEvent {
}
