/*
 * Client-only setup on the mod bus: it ties the wizard entity type to its renderer, binds both
 * wizard menu types to their screens, and gives the carrier item a "bound" model property.
 */
package org.lantenor.client;

import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

import org.lantenor.Lantenor;
import org.lantenor.client.screen.WizardBagScreen;
import org.lantenor.client.screen.WizardInventoryScreen;
import org.lantenor.item.WizardCarrierItem;
import org.lantenor.menu.WizardBagMenu;
import org.lantenor.menu.WizardInventoryMenu;
import org.lantenor.registry.ModEntities;
import org.lantenor.registry.ModItems;
import org.lantenor.registry.ModMenuTypes;

@Mod.EventBusSubscriber(modid = Lantenor.MODID, bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class ClientModEvents {
    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // The constructor reference lets the game build a renderer with its own context whenever
        // renderers are created.
        event.registerEntityRenderer(ModEntities.ALLIED_WIZARD.get(), AlliedWizardRenderer::new);
    }

    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {
        // enqueueWork defers these registrations to the main thread, since the setup event can run
        // in parallel with other mods.
        event.enqueueWork(() -> {
            MenuScreens.m_96206_(
                    ModMenuTypes.WIZARD_INVENTORY.get(),
                    (menu, playerInventory, title) -> new WizardInventoryScreen((WizardInventoryMenu) menu, playerInventory, title));
            MenuScreens.m_96206_(
                    ModMenuTypes.WIZARD_BAG.get(),
                    (menu, playerInventory, title) -> new WizardBagScreen((WizardBagMenu) menu, playerInventory, title));
            ItemProperties.register(
                    ModItems.WIZARD_CARRIER.get(),
                    new ResourceLocation(Lantenor.MODID, "bound"),
                    (stack, level, entity, seed) -> WizardCarrierItem.isFilled(stack) ? 1.0F : 0.0F);
        });
    }
}
