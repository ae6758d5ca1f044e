// Stand-in for Forge's FMLCommonSetupEvent: SKELETON, members to be added.
package net.minecraftforge.fml.event.lifecycle;

public class FMLCommonSetupEvent extends net.minecraftforge.eventbus.api.Event {
}
