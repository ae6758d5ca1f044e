/*
 * Registers the two menu types the wizard screens use, each built through IForgeMenuType.create so
 * the menu constructor can receive extra data sent with the open request.
 */
package org.lantenor.registry;

import net.minecraft.world.inventory.MenuType;
import net.minecraftforge.common.extensions.IForgeMenuType;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

import org.lantenor.menu.WizardBagMenu;
import org.lantenor.menu.WizardInventoryMenu;

public final class ModMenuTypes {
    public static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create(ForgeRegistries.MENU_TYPES, "lantenor");

    /**
     * WizardInventoryMenu::new must fit the factory shape IForgeMenuType.create expects: window
     * id, player inventory and an extra-data buffer.
     */
    public static final RegistryObject<MenuType<WizardInventoryMenu>> WIZARD_INVENTORY =
            MENUS.register("wizard_inventory", () -> IForgeMenuType.create(WizardInventoryMenu::new));
    public static final RegistryObject<MenuType<WizardBagMenu>> WIZARD_BAG =
            MENUS.register("wizard_bag", () -> IForgeMenuType.create(WizardBagMenu::new));

    private ModMenuTypes() {
    }

    public static void register(IEventBus eventBus) {
        MENUS.register(eventBus);
    }
}
