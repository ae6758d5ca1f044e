/*
 * Defines one creative-inventory tab on a deferred register that only takes effect once register
 * attaches it to the mod event bus. The tab builder runs lazily when the registry fires, so the
 * ModItems entries it reads are resolved only at that point.
 */
package org.lantenor.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

public class ModCreativeTabs {
    /**
     * All tabs are registered under the "lantenor" namespace, so this tab's id is
     * lantenor:main.
     */
    public static final DeferredRegister<CreativeModeTab> CREATIVE_TABS =
            DeferredRegister.create(Registries.f_279569_, "lantenor");

    /**
     * The icon and the display callback both call get() on item RegistryObjects, which only works
     * after items are registered; keeping those calls inside lambdas defers the lookup until then.
     */
    public static final RegistryObject<CreativeModeTab> MAIN = CREATIVE_TABS.register("main", () ->
            CreativeModeTab.builder()
                    .m_257941_(Component.m_237115_("creativetab.lantenor.main"))
                    .m_257737_(() -> new ItemStack(ModItems.SUMMON_WIZARD_STAFF.get()))
                    .m_257501_((params, output) -> {
                        // Entries appear in the tab in this listed order, and an item left out of
                        // this callback is absent from the tab.
                        output.m_246326_(ModItems.SUMMON_WIZARD_STAFF.get());
                        output.m_246326_(ModItems.WIZARD_UPGRADE_CRYSTAL.get());
                        output.m_246326_(ModItems.POTION_UPGRADE.get());
                        output.m_246326_(ModItems.MELEE_UPGRADE.get());
                        output.m_246326_(ModItems.BAG_UPGRADE.get());
                        output.m_246326_(ModItems.WIZARD_CARRIER.get());
                    })
                    .m_257652_()
    );

    public static void register(IEventBus eventBus) {
        CREATIVE_TABS.register(eventBus);
    }
}
