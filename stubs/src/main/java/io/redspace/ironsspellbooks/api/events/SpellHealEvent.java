// Stand-in for Iron's Spells's SpellHealEvent: SKELETON, members to be added.
package io.redspace.ironsspellbooks.api.events;

public class SpellHealEvent extends net.minecraftforge.event.entity.living.LivingEvent {
}
