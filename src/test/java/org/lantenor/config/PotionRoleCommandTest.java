/*
 * Drives /lantenor potionrole as the console of a shared TestWorld and checks three places after
 * each command. These are the result and last message, the static effect lists cached in
 * WizardPotionSystem (read by reflection), and the thrown_potion lists in the saved TOML. Running
 * commands, completing and reading the file all use helpers from SpellRoleCommandTest. The second
 * test checks that commands which fail leave the heal cache and the heal list in the file as they
 * were.
 */
package org.lantenor.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lantenor.TestWorld;
import org.lantenor.potion.WizardPotionSystem;

/** J4: /lantenor potionrole moves effects between the heal/buff/harm lists and refreshes the potion caches. */
class PotionRoleCommandTest {
    @TempDir
    static Path runDir;
    static TestWorld world;

    @BeforeAll
    static void start() {
        world = new TestWorld(runDir);
    }

    /** The potion system's cached effects of one role (allowedHealEffects, ...). */
    static List<?> cache(String role) throws Exception {
        // The field name is built as "allowed" + role + "Effects", so the role must be capitalised
        // exactly: "Buff" reads allowedBuffEffects, and any other spelling throws
        // NoSuchFieldException.
        Field field = WizardPotionSystem.class.getDeclaredField("allowed" + role + "Effects");
        field.setAccessible(true);
        return (List<?>) field.get(null);
    }

    static Object[] run(CommandSourceStack source, String line) {
        return SpellRoleCommandTest.run(source, line);
    }

    @Test
    void setGetListResetAndCompletePotionRoles() throws Exception {
        CommandSourceStack console = world.server.m_129893_();
        MobEffect speed = ForgeRegistries.MOB_EFFECTS.getValue(new ResourceLocation("minecraft", "speed"));
        // By default speed is in the buff list, so the set below is a move from buff to harm.
        assertTrue(cache("Buff").contains(speed));

        // Comparing a list of result and message checks both at once; 1 is the success result.
        assertEquals(List.of(1, "Set minecraft:speed to harm."), List.of(run(console, "lantenor potionrole set minecraft:speed harm")));
        assertTrue(cache("Harm").contains(speed));
        assertFalse(cache("Buff").contains(speed));
        // The move shows in the cache and in the file, and in both the effect leaves buff, so it
        // keeps only one role.
        assertTrue(SpellRoleCommandTest.fileList("thrown_potion.allowed_harm_effects").contains("minecraft:speed"));
        assertFalse(SpellRoleCommandTest.fileList("thrown_potion.allowed_buff_effects").contains("minecraft:speed"));
        assertEquals(List.of(1, "minecraft:speed potion role: harm."), List.of(run(console, "lantenor potionrole get minecraft:speed")));
        Object[] list = run(console, "lantenor potionrole list harm");
        // The result of list is the number of harm effects, 11 once speed is added, and the
        // message repeats that count before the ids.
        assertEquals(11, list[0]);
        assertTrue(((String) list[1]).startsWith("harm potion effects (11): minecraft:blindness, "), (String) list[1]);

        // Reset clears the effect from every list instead of putting it back in buff, so get then
        // reports it as unassigned.
        assertEquals(List.of(1, "Removed minecraft:speed from all potion-role lists."),
                List.of(run(console, "lantenor potionrole reset minecraft:speed")));
        assertFalse(cache("Harm").contains(speed));
        assertEquals(List.of(1, "minecraft:speed is not assigned to heal, buff or harm."),
                List.of(run(console, "lantenor potionrole get minecraft:speed")));

        // Suggestions are full namespaced ids in sorted order; the partial text spe yields these
        // two.
        assertEquals(List.of("irons_spellbooks:spider_aspect", "minecraft:speed"), SpellRoleCommandTest.complete("lantenor potionrole set spe"));
        // Role suggestions are filtered by the typed prefix, so h leaves harm and heal.
        assertEquals(List.of("harm", "heal"), SpellRoleCommandTest.complete("lantenor potionrole set minecraft:speed h"));
    }

    @Test
    void invalidEffectIdUnknownEffectAndInvalidRoleChangeNothing() throws Exception {
        CommandSourceStack console = world.server.m_129893_();
        List<?> heal = cache("Heal");
        // a:b:c fails while the argument is parsed, so the message checked is the parser's
        // "Invalid ID", not one from the command.
        world.server.runCommand(console, "lantenor potionrole set a:b:c heal");
        assertEquals("Invalid ID", console.getMessages().get(0).getString());
        // An id that parses but names no registered effect fails only at the save step, with
        // result 0.
        assertEquals(List.of(0, "Could not save the potion role: Unknown effect ID: minecraft:nope"),
                List.of(run(console, "lantenor potionrole set minecraft:nope heal")));
        assertEquals(List.of(0, "Invalid potion role. Available roles: heal, buff, harm"),
                List.of(run(console, "lantenor potionrole set minecraft:speed cure")));
        // After all three failures the heal cache equals the one read before them, and the file
        // still holds only the two default heal effects.
        assertEquals(heal, cache("Heal"));
        assertEquals(List.of("minecraft:instant_health", "minecraft:regeneration"),
                SpellRoleCommandTest.fileList("thrown_potion.allowed_heal_effects"));
    }
}
