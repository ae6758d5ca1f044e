/*
 * Boots the client side, then a server world with one player and a wizard, and checks what client
 * setup registered. It covers the wizard renderer and the texture it picks for the default wizard,
 * levels 2 and 3, and a configured fixed skin. It also checks the screens built for the two menu
 * types, the carrier's bound item property before and after binding, and the contents and order of
 * the mod's creative tab. Rendering is driven directly and the chosen texture is read back from
 * the renderer.
 */
package org.lantenor.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import java.nio.file.Path;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.network.NetworkHooks;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lantenor.TestWorld;
import org.lantenor.client.screen.WizardBagScreen;
import org.lantenor.client.screen.WizardInventoryScreen;
import org.lantenor.config.WizardGameplayConfig;
import org.lantenor.entity.AlliedWizardEntity;
import org.lantenor.menu.WizardBagMenu;
import org.lantenor.registry.ModEntities;
import org.lantenor.registry.ModItems;
import org.lantenor.registry.ModMenuTypes;

/** J26: a client boot registers the renderer, screens, carrier property and creative tab. */
class ClientRegistrationTest {
    /**
     * Not static, so each test gets its own temporary directory.
     */
    @TempDir
    Path runDir;

    /**
     * Renders once with a new pose stack and returns the path of the texture the renderer last
     * used, so each call reflects the wizard's current state.
     */
    private static String texture(AlliedWizardRenderer renderer, AlliedWizardEntity wizard) {
        renderer.m_7392_(wizard, 0.0F, 0.0F, new PoseStack(), null, 0);
        return renderer.getLastTexture().m_135815_();
    }

    @Test
    void clientSetupRegistersRendererScreensPropertyAndTab() {
        // The client boot runs first so the client-side registrations this test looks up are in
        // place.
        ModLoader.boot(Dist.CLIENT, runDir);
        TestWorld world = new TestWorld(runDir);
        ServerPlayer alice = world.player("alice");
        AlliedWizardEntity wizard = world.wizard(alice, 2, 64, 0);
        world.tick(1);

        // The renderer comes from the factory registered for the wizard type, and the test fails
        // unless it is an AlliedWizardRenderer.
        AlliedWizardRenderer renderer = assertInstanceOf(AlliedWizardRenderer.class,
                EntityRenderersEvent.getRenderer(ModEntities.ALLIED_WIZARD.get()).create(new EntityRendererProvider.Context()));
        // A helmet is equipped and then hidden. After the render the helmet must still be in its
        // slot, since hiding only lasts for that render.
        wizard.m_8061_(EquipmentSlot.HEAD, new ItemStack(Items.IRON_HELMET));
        wizard.setArmorVisible(EquipmentSlot.HEAD, false);
        assertEquals("textures/entity/allied_wizard.png", texture(renderer, wizard));
        assertEquals(Items.IRON_HELMET, wizard.m_6844_(EquipmentSlot.HEAD).m_41720_(), "armour flag cleared after render");
        // Each level picks its own texture file, with the level number in the file name.
        wizard.setWizardLevel(2);
        assertEquals("textures/entity/allied_wizard_level_2.png", texture(renderer, wizard));
        wizard.setWizardLevel(3);
        assertEquals("textures/entity/allied_wizard_level_3.png", texture(renderer, wizard));
        // With level skins off and the fixed level set to 2, a level-3 wizard still renders with
        // the level-2 texture.
        WizardGameplayConfig.LEVEL_SKINS_ENABLED.set(false);
        WizardGameplayConfig.FIXED_SKIN_LEVEL.set(2);
        assertEquals("textures/entity/allied_wizard_level_2.png", texture(renderer, wizard));

        // A plain interaction opens the inventory menu, and the screen is built from the menu and
        // title the network hook last captured.
        alice.interactOn(wizard, InteractionHand.MAIN_HAND);
        assertInstanceOf(WizardInventoryScreen.class, MenuScreens.create(ModMenuTypes.WIZARD_INVENTORY.get(),
                NetworkHooks.lastClientMenu, alice.m_150109_(), NetworkHooks.lastClientTitle));
        // The bag screen is built from a menu made directly for the wizard, with window id 1 and
        // an empty title.
        assertInstanceOf(WizardBagScreen.class, MenuScreens.create(ModMenuTypes.WIZARD_BAG.get(),
                new WizardBagMenu(1, alice.m_150109_(), wizard), alice.m_150109_(), Component.m_237119_()));

        ResourceLocation bound = new ResourceLocation("lantenor", "bound");
        Item carrier = ModItems.WIZARD_CARRIER.get();
        // An unbound carrier reports 0 for the lantenor:bound property, and after a sneaking
        // interaction with the wizard the held one reports 1.
        assertEquals(0.0F, ItemProperties.get(carrier, bound, new ItemStack(carrier)));
        alice.closeMenu();
        alice.setShiftKeyDown(true);
        alice.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(carrier));
        alice.interactOn(wizard, InteractionHand.MAIN_HAND);
        assertEquals(1.0F, ItemProperties.get(carrier, bound, alice.m_21120_(InteractionHand.MAIN_HAND)));

        // The tab must list the six mod items in exactly this order, so any reordering fails the
        // equality.
        CreativeModeTab tab = (CreativeModeTab) ForgeRegistries.byKey(Registries.f_279569_).getValue(new ResourceLocation("lantenor", "main"));
        assertEquals(List.of(ModItems.SUMMON_WIZARD_STAFF.get(), ModItems.WIZARD_UPGRADE_CRYSTAL.get(),
                ModItems.POTION_UPGRADE.get(), ModItems.MELEE_UPGRADE.get(), ModItems.BAG_UPGRADE.get(), carrier),
                tab.buildDisplayItems().stream().map(ItemStack::m_41720_).toList());
    }
}
