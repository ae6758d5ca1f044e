// Stand-in for Forge's FMLClientSetupEvent: SKELETON, members to be added.
package net.minecraftforge.fml.event.lifecycle;

public class FMLClientSetupEvent extends net.minecraftforge.eventbus.api.Event {
}
