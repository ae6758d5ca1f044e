/*
 * Boots one shared TestWorld so that the common TOML file exists, then reads and rewrites that
 * file with NightConfig to check both directions. The first test reflects over the static
 * ConfigValue fields of three holder classes and compares each default with the file. It then
 * edits the file and reloads through ModLoader to see clamping, cleanup of unknown spell ids and
 * new spell roles take effect. The second test writes out-of-range or wrongly typed values and
 * checks that they become defaults, both in memory and in the file the host saves back.
 */
package org.lantenor.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;

import io.redspace.ironsspellbooks.api.registry.SpellRegistry;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.ModLoader;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lantenor.TestWorld;
import org.lantenor.spell.CompanionSpellRole;
import org.lantenor.spell.CompanionSpellRoles;

/** J2: the common config file written at boot, and an edited file read again on a reload. */
class CommonConfigTest {
    @TempDir
    static Path runDir;

    @BeforeAll
    static void start() {
        // The world is only built for its side effect of writing the config file under
        // runDir/config.
        new TestWorld(runDir);
    }

    private static Path file() {
        return runDir.resolve("config/lantenor-common.toml");
    }

    /** Writes the given path = value pairs into the file, then lets the host reload it. */
    private static CommentedFileConfig editAndReload(Map<String, Object> edits) {
        // sync() makes save write to disk before the call returns, so the reload below reads the
        // edited text.
        try (CommentedFileConfig toml = CommentedFileConfig.builder(file()).sync().build()) {
            toml.load();
            // Keys are dotted paths such as follow.follow_stop_distance, which set places in
            // nested tables.
            edits.forEach(toml::set);
            toml.save();
        }
        ModLoader.reloadConfigs();
        // The file is opened again after the reload because the host may have rewritten values
        // while correcting them; these corrected values are what the callers check.
        CommentedFileConfig reread = CommentedFileConfig.builder(file()).sync().build();
        reread.load();
        return reread;
    }

    private static Object plain(Object value) {
        // Numbers are compared as doubles, so an int default of 2 equals a 2.0 or a long read from
        // the TOML; other values pass through unchanged.
        return value instanceof Number number ? number.doubleValue() : value;
    }

    private static CompanionSpellRole role(String spellId) {
        return CompanionSpellRoles.getRole(SpellRegistry.getSpell(spellId));
    }

    @Test
    void bootWritesEveryDefaultAndReloadSanitizesSavesAndAppliesRoles() throws Exception {
        try (CommentedFileConfig toml = CommentedFileConfig.builder(file()).sync().build()) {
            toml.load();
            int checked = 0;
            for (Class<?> holder : List.of(WizardGameplayConfig.class, WizardSummonConfig.class, CompanionSpellRoleConfig.class)) {
                for (Field field : holder.getDeclaredFields()) {
                    // Only static fields typed as ConfigValue or a subtype count, so other static
                    // fields such as a spec object are skipped.
                    if (Modifier.isStatic(field.getModifiers()) && ForgeConfigSpec.ConfigValue.class.isAssignableFrom(field.getType())) {
                        field.setAccessible(true);
                        ForgeConfigSpec.ConfigValue<?> value = (ForgeConfigSpec.ConfigValue<?>) field.get(null);
                        // The dotted path is the failure message, which names the key whose saved
                        // value differs from its default.
                        assertEquals(plain(value.getDefault()), plain(toml.get(value.getPath())), String.join(".", value.getPath()));
                        checked++;
                    }
                }
            }
            // The lower bound fails the test if the reflection loop finds too few values, instead
            // of passing on an empty scan.
            assertTrue(checked > 150, "values checked: " + checked);
        }

        CommentedFileConfig saved = editAndReload(Map.of(
                "follow.follow_start_distance", 6.0D,
                "follow.follow_stop_distance", 9.0D,
                "guard_stay.guard_patrol_radius", 20.0D,
                "spell_roles.ally_heal", List.of("irons_spellbooks:fireball"),
                "spell_roles.counter", List.of("irons_spellbooks:lightning_bolt", "foo:unknown_spell")));

        // With a start distance of 6.0, a stop distance of 9.0 comes back as 5.9, just below the
        // start, both in memory and in the saved file.
        assertEquals(5.9D, WizardGameplayConfig.FOLLOW_STOP_DISTANCE.get(), 1.0E-9);
        assertEquals(5.9D, saved.<Double>get("follow.follow_stop_distance"), 1.0E-9);
        // A patrol radius of 20 is saved as 16.
        assertEquals(16.0D, saved.<Double>get("guard_stay.guard_patrol_radius"));
        assertEquals(CompanionSpellRole.ALLY_HEAL, role("irons_spellbooks:fireball"));
        assertEquals(CompanionSpellRole.COUNTER, role("irons_spellbooks:lightning_bolt"));
        // The unknown foo:unknown_spell is dropped from the saved counter list, and the registered
        // lightning bolt stays.
        assertEquals(List.of("irons_spellbooks:lightning_bolt"), saved.get("spell_roles.counter"));

        // The wall_of_fire exception wins over a list in the file.
        editAndReload(Map.of("spell_roles.enemy", List.of("irons_spellbooks:wall_of_fire")));
        // The spell is listed under enemy in the file, yet it still resolves to IGNORE.
        assertEquals(CompanionSpellRole.IGNORE, role("irons_spellbooks:wall_of_fire"));
    }

    @Test
    void invalidValuesFallBackToTheirDefaults() {
        // The four edits are an out-of-range permission level, an unknown role word, text in a
        // numeric key and a spell id that cannot be parsed.
        CommentedFileConfig saved = editAndReload(Map.of(
                "commands.spellrole_command_permission_level", 9,
                "combat_targeting.unknown_spell_default_role", "sometimes",
                "follow.follow_speed", "fast",
                "spell_roles.summon_control", List.of("Not A Spell!")));

        // Level 9 falls back to 2 in memory and in the file.
        assertEquals(2, WizardGameplayConfig.SPELLROLE_COMMAND_PERMISSION_LEVEL.get());
        assertEquals(2, saved.<Integer>get("commands.spellrole_command_permission_level"));
        assertEquals("ignore", saved.get("combat_targeting.unknown_spell_default_role"));
        assertEquals(WizardGameplayConfig.FOLLOW_SPEED.getDefault(), saved.get("follow.follow_speed"));
        // The malformed list is replaced by its default, which holds only the sacrifice spell.
        assertEquals(List.of("irons_spellbooks:sacrifice"), saved.get("spell_roles.summon_control"));
        // A spell id that is not in the registry resolves to IGNORE.
        assertEquals(CompanionSpellRole.IGNORE, role("irons_spellbooks:not_registered"));
    }
}
