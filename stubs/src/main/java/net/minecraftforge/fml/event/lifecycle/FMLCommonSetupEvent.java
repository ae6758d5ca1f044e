// Stand-in for Forge's FMLCommonSetupEvent: posted on the mod bus after registries are filled.
package net.minecraftforge.fml.event.lifecycle;

public class FMLCommonSetupEvent extends net.minecraftforge.eventbus.api.Event {
    public FMLCommonSetupEvent() {
    }
}
