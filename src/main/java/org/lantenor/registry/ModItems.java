/*
 * Declares six item ids on one deferred register, each backed by its own Item subclass that a
 * supplier builds lazily when the item registry fires. Other classes, such as ModCreativeTabs,
 * reach these items through the RegistryObject fields, whose get() works only after registration
 * has run.
 */
package org.lantenor.registry;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

import org.lantenor.item.BagUpgradeItem;
import org.lantenor.item.MeleeUpgradeItem;
import org.lantenor.item.PotionUpgradeItem;
import org.lantenor.item.SummonWizardStaffItem;
import org.lantenor.item.WizardCarrierItem;
import org.lantenor.item.WizardUpgradeCrystalItem;

public class ModItems {
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "lantenor");

    public static final RegistryObject<Item> SUMMON_WIZARD_STAFF = ITEMS.register("summon_wizard_staff",
            () -> new SummonWizardStaffItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.RARE)));

    public static final RegistryObject<Item> WIZARD_UPGRADE_CRYSTAL = ITEMS.register("wizard_upgrade_crystal",
            () -> new WizardUpgradeCrystalItem(new Item.Properties()
                    .m_41487_(16)
                    .m_41497_(Rarity.EPIC)));

    public static final RegistryObject<Item> POTION_UPGRADE = ITEMS.register("potion_upgrade",
            () -> new PotionUpgradeItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC)));

    /**
     * The field name says combat, but the registered path is melee_upgrade and MeleeUpgradeItem
     * backs it; changing the string would change the item id that data and saved stacks refer to.
     */
    public static final RegistryObject<Item> COMBAT_UPGRADE = ITEMS.register("melee_upgrade",
            () -> new MeleeUpgradeItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC)));
    // Alias of COMBAT_UPGRADE; both refer to the same registered item.
    public static final RegistryObject<Item> MELEE_UPGRADE = COMBAT_UPGRADE;

    public static final RegistryObject<Item> BAG_UPGRADE = ITEMS.register("bag_upgrade",
            () -> new BagUpgradeItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC)));

    public static final RegistryObject<Item> WIZARD_CARRIER = ITEMS.register("wizard_carrier",
            () -> new WizardCarrierItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.RARE)));

    /**
     * Must be called with the mod event bus before registration begins, or none of the item
     * suppliers above ever run.
     */
    public static void register(IEventBus eventBus) {
        ITEMS.register(eventBus);
    }
}
