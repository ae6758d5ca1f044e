/*
 * Boots a server into a temporary run directory and checks that the mod's registrations took
 * effect. The wizard entity type, six items, two menu types, a loot modifier serializer and a
 * registry entry named main must all resolve under the mod's namespace. It then reads the default
 * attribute supplier for the wizard type and checks two base values, 20 and 36. Finally it asks
 * the server's command dispatcher for root completions of an empty input and expects lantenor
 * among them.
 */
package org.lantenor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import com.mojang.brigadier.suggestion.Suggestion;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J1: booting as the start does registers the mod's content and its command. */
class ModLoadTest {
    /**
     * Static, so JUnit makes one temporary directory that every test in the class shares.
     */
    @TempDir
    static Path runDir;

    /**
     * Builds ids in the mod's namespace, so each lookup below hits the mod's own entries and not
     * vanilla ones.
     */
    private static ResourceLocation id(String path) {
        return new ResourceLocation(Lantenor.MODID, path);
    }

    @Test
    void bootRegistersContentAttributesAndCommand() throws Exception {
        MinecraftServer server = ModLoader.startServer(runDir);

        EntityType<?> wizardType = ForgeRegistries.ENTITY_TYPES.getValue(id("allied_wizard"));
        assertNotNull(wizardType);
        // The item path is passed as the assertion message, so a failure names the missing item.
        for (String item : List.of("summon_wizard_staff", "wizard_upgrade_crystal", "potion_upgrade",
                "melee_upgrade", "bag_upgrade", "wizard_carrier")) {
            assertNotNull(ForgeRegistries.ITEMS.getValue(id(item)), item);
        }
        assertNotNull(ForgeRegistries.MENU_TYPES.getValue(id("wizard_inventory")));
        assertNotNull(ForgeRegistries.MENU_TYPES.getValue(id("wizard_bag")));
        assertNotNull(ForgeRegistries.byKey(ForgeRegistries.Keys.GLOBAL_LOOT_MODIFIER_SERIALIZERS).getValue(id("fire_boss_sigil")));
        assertNotNull(ForgeRegistries.byKey(Registries.f_279569_).getValue(id("main")));

        AttributeSupplier attributes = DefaultAttributes.getSupplier(wizardType);
        assertEquals(20.0D, attributes.getBaseValues().get(Attributes.f_22276_));
        assertEquals(36.0D, attributes.getBaseValues().get(Attributes.f_22277_));

        // Completing the empty string lists the root command literals, and get waits on the
        // Brigadier future before its list is read.
        List<Suggestion> roots = server.m_129892_().m_82094_()
                .getCompletionSuggestions("", server.m_129893_()).get().getList();
        assertTrue(roots.stream().anyMatch(suggestion -> suggestion.getText().equals("lantenor")));
    }
}
