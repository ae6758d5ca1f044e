/*
 * Stores the companion AI's spell-to-role assignments as twelve string lists in the spell_roles
 * section of the common config and feeds them into CompanionSpellRoles. define must run once while
 * the spec is being built, since it fills ROLE_CONFIGS, which every editing and cleanup loop
 * walks. load migrates old placeholder IDs, drops unknown or duplicate spells, and rebuilds the
 * role table only when a snapshot of all lists plus the default role differs from the last one
 * applied. setSpellRole and clearSpellRoleOverride edit the lists, save, and force that rebuild
 * through saveAndReload.
 */
package org.lantenor.config;

import io.redspace.ironsspellbooks.api.registry.SpellRegistry;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.common.ForgeConfigSpec;

import org.lantenor.Lantenor;
import org.lantenor.spell.CompanionSpellRole;
import org.lantenor.spell.CompanionSpellRoles;

public final class CompanionSpellRoleConfig {
    /**
     * IDs from an earlier default set; load strips them from every list, matching without regard
     * to case.
     */
    private static final List<String> LEGACY_PLACEHOLDER_SPELL_IDS = List.of(
        "other_magic_mod:self_heal",
        "other_magic_mod:heal_friend",
        "other_magic_mod:regen_field",
        "other_magic_mod:shadow_bolt",
        "other_magic_mod:meteor",
        "other_magic_mod:home");

    /**
     * Each of these fields stays null until define runs, and readRole and buildSnapshot tolerate
     * that.
     */
    private static ForgeConfigSpec.ConfigValue<List<? extends String>> SELF_HEAL;
    private static ForgeConfigSpec.ConfigValue<List<? extends String>> SELF_BUFF;
    private static ForgeConfigSpec.ConfigValue<List<? extends String>> SELF_ESCAPE;
    private static ForgeConfigSpec.ConfigValue<List<? extends String>> ALLY_HEAL;
    private static ForgeConfigSpec.ConfigValue<List<? extends String>> ALLY_BUFF;
    private static ForgeConfigSpec.ConfigValue<List<? extends String>> ENEMY;
    private static ForgeConfigSpec.ConfigValue<List<? extends String>> TARGET_ENEMY;
    private static ForgeConfigSpec.ConfigValue<List<? extends String>> ENEMY_CLOSE;
    private static ForgeConfigSpec.ConfigValue<List<? extends String>> SUMMON;
    private static ForgeConfigSpec.ConfigValue<List<? extends String>> SUMMON_CONTROL;
    private static ForgeConfigSpec.ConfigValue<List<? extends String>> COUNTER;
    private static ForgeConfigSpec.ConfigValue<List<? extends String>> IGNORE;

    /**
     * Maps each role to its list so the edit, migration and cleanup loops cover all twelve lists
     * without naming them.
     */
    private static final Map<CompanionSpellRole, ForgeConfigSpec.ConfigValue<List<? extends String>>> ROLE_CONFIGS =
        new EnumMap<>(CompanionSpellRole.class);

    /**
     * Guards against defining the keys twice on the builder if define is called again.
     */
    private static boolean defined;
    /**
     * Text form of the lists as last applied. A null value forces the next load to rebuild, and it
     * is also the state before the first load.
     */
    private static String lastLoadedSnapshot;

    private CompanionSpellRoleConfig() {
    }

    static synchronized void define(ForgeConfigSpec.Builder builder) {
        if (defined) {
            return;
        }
        defined = true;

        builder.push("spell_roles");

        SELF_HEAL = defineSpellList(builder, "self_heal", List.of(),
            "Spells the companion should use to heal itself.");
        SELF_BUFF = defineSpellList(builder, "self_buff", List.of(),
            "Spells the companion should use to buff itself.");
        SELF_ESCAPE = defineSpellList(builder, "self_escape", List.of(),
            "Defensive or escape spells the companion should cast on itself.");
        ALLY_HEAL = defineSpellList(builder, "ally_heal", List.of(),
            "Healing or support spells the companion should cast on allies.");
        ALLY_BUFF = defineSpellList(builder, "ally_buff", List.of(),
            "Buff spells cast on an ally first, or on the companion if no ally is available.");
        ENEMY = defineSpellList(builder, "enemy", List.of(),
            "Standard offensive spells used against enemies.");
        TARGET_ENEMY = defineSpellList(builder, "target_enemy", List.of(),
            "Targeted enemy spells that are not cast when an ally blocks the path.");
        ENEMY_CLOSE = defineSpellList(builder, "enemy_close", List.of(),
            "Offensive spells intended for close-range enemies.");
        SUMMON = defineSpellList(builder, "summon", List.of(),
            "Spells that summon creatures during combat.");
        // SUMMON_CONTROL is the only list with a non-empty default.
        SUMMON_CONTROL = defineSpellList(builder, "summon_control", List.of("irons_spellbooks:sacrifice"),
            "Spells cast only on creatures summoned by this companion. Additional spells may be added here.");
        COUNTER = defineSpellList(builder, "counter", List.of(),
            "Spells such as Counterspell that are used while an enemy is casting.");
        IGNORE = defineSpellList(builder, "ignore", List.of(),
            "Spells that the companion AI must never use.");

        builder.pop();

        ROLE_CONFIGS.put(CompanionSpellRole.SELF_HEAL, SELF_HEAL);
        ROLE_CONFIGS.put(CompanionSpellRole.SELF_BUFF, SELF_BUFF);
        ROLE_CONFIGS.put(CompanionSpellRole.SELF_ESCAPE, SELF_ESCAPE);
        ROLE_CONFIGS.put(CompanionSpellRole.ALLY_HEAL, ALLY_HEAL);
        ROLE_CONFIGS.put(CompanionSpellRole.ALLY_BUFF, ALLY_BUFF);
        ROLE_CONFIGS.put(CompanionSpellRole.ENEMY, ENEMY);
        ROLE_CONFIGS.put(CompanionSpellRole.TARGET_ENEMY, TARGET_ENEMY);
        ROLE_CONFIGS.put(CompanionSpellRole.ENEMY_CLOSE, ENEMY_CLOSE);
        ROLE_CONFIGS.put(CompanionSpellRole.SUMMON, SUMMON);
        ROLE_CONFIGS.put(CompanionSpellRole.SUMMON_CONTROL, SUMMON_CONTROL);
        ROLE_CONFIGS.put(CompanionSpellRole.COUNTER, COUNTER);
        ROLE_CONFIGS.put(CompanionSpellRole.IGNORE, IGNORE);
    }

    private static ForgeConfigSpec.ConfigValue<List<? extends String>> defineSpellList(
        ForgeConfigSpec.Builder builder,
        String name,
        List<String> defaults,
        String comment) {
        return builder
            .comment(comment, "Format: modid:spell_id")
            .defineList(name, defaults, CompanionSpellRoleConfig::isValidSpellId);
    }

    /**
     * The validator receives raw Objects from the config file, so non-strings are rejected, and
     * strings are checked after the same trim and lower-casing that normalizeSpellId uses.
     */
    private static boolean isValidSpellId(Object value) {
        if (!(value instanceof String spellId)) {
            return false;
        }
        return ResourceLocation.m_135820_(spellId.trim().toLowerCase(Locale.ROOT)) != null;
    }

    public static synchronized void load() {
        boolean migratedLegacyDefaults = removeLegacyPlaceholderDefaults();
        boolean removedInvalidSpellIds = sanitizeConfiguredSpellIds();
        // Example: an older config whose enemy list still held other_magic_mod:meteor and whose
        // unknown-spell default was 'enemy' loses the placeholder and has the default switched to
        // 'ignore'; a default set to anything else is kept.
        if (migratedLegacyDefaults && "enemy".equalsIgnoreCase(WizardGameplayConfig.UNKNOWN_SPELL_DEFAULT_ROLE.get())) {
            WizardGameplayConfig.UNKNOWN_SPELL_DEFAULT_ROLE.set("ignore");
        }

        boolean needsSave = migratedLegacyDefaults || removedInvalidSpellIds;
        // The snapshot is taken after migration and cleanup, so edits made by those steps count as
        // changes.
        String snapshot = buildSnapshot();
        if (snapshot.equals(lastLoadedSnapshot)) {
            // Even when the roles need no rebuild, edits made by migration or cleanup are still
            // written out.
            if (needsSave) {
                WizardGameplayConfig.SPEC.save();
            }
            return;
        }
        lastLoadedSnapshot = snapshot;

        // Roles are rebuilt from scratch so that spells removed from a list lose their role. When
        // a spell appears in several lists, the role read last wins in putConfigRole.
        CompanionSpellRoles.clearConfigRoles();

        readRole(SELF_HEAL, CompanionSpellRole.SELF_HEAL);
        readRole(SELF_BUFF, CompanionSpellRole.SELF_BUFF);
        readRole(SELF_ESCAPE, CompanionSpellRole.SELF_ESCAPE);
        readRole(ALLY_HEAL, CompanionSpellRole.ALLY_HEAL);
        readRole(ALLY_BUFF, CompanionSpellRole.ALLY_BUFF);
        readRole(ENEMY, CompanionSpellRole.ENEMY);
        readRole(TARGET_ENEMY, CompanionSpellRole.TARGET_ENEMY);
        readRole(ENEMY_CLOSE, CompanionSpellRole.ENEMY_CLOSE);
        // IGNORE is read before SUMMON, SUMMON_CONTROL and COUNTER, so by the last-read rule a
        // spell in both IGNORE and COUNTER ends up as COUNTER, while one in both ENEMY and IGNORE
        // ends up as IGNORE.
        readRole(IGNORE, CompanionSpellRole.IGNORE);
        readRole(SUMMON, CompanionSpellRole.SUMMON);
        readRole(SUMMON_CONTROL, CompanionSpellRole.SUMMON_CONTROL);
        readRole(COUNTER, CompanionSpellRole.COUNTER);

        Lantenor.LOGGER.info("Loaded companion spell roles from common config.");

        if (needsSave) {
            WizardGameplayConfig.SPEC.save();
        }
    }

    public static synchronized void setSpellRole(String spellId, CompanionSpellRole role) {
        String normalizedSpellId = normalizeSpellId(spellId);
        if (normalizedSpellId == null) {
            throw new IllegalArgumentException("Invalid spell ID: " + spellId);
        }
        if (role == null) {
            throw new IllegalArgumentException("Spell role cannot be null.");
        }
        // An empty spell registry lets any well-formed ID through here; see isRegisteredSpell.
        if (!isRegisteredSpell(normalizedSpellId)) {
            throw new IllegalArgumentException("Unknown spell ID: " + normalizedSpellId);
        }

        // Clearing every list first leaves the spell in only the target list.
        removeSpellFromEveryRole(normalizedSpellId);
        ForgeConfigSpec.ConfigValue<List<? extends String>> targetConfig = ROLE_CONFIGS.get(role);
        if (targetConfig == null) {
            throw new IllegalArgumentException("Unsupported spell role: " + role);
        }

        List<String> updated = copySpellList(targetConfig);
        updated.add(normalizedSpellId);
        targetConfig.set(updated);
        saveAndReload();
    }

    public static synchronized boolean clearSpellRoleOverride(String spellId) {
        String normalizedSpellId = normalizeSpellId(spellId);
        if (normalizedSpellId == null) {
            throw new IllegalArgumentException("Invalid spell ID: " + spellId);
        }

        // Returns false without saving when no list held the spell.
        boolean removed = removeSpellFromEveryRole(normalizedSpellId);
        if (removed) {
            saveAndReload();
        }
        return removed;
    }

    private static boolean removeSpellFromEveryRole(String spellId) {
        boolean removedAny = false;
        for (ForgeConfigSpec.ConfigValue<List<? extends String>> configValue : ROLE_CONFIGS.values()) {
            List<String> updated = copySpellList(configValue);
            // Matching is case-insensitive on the trimmed entry, so a stored 'Mod:Spell ' is
            // removed by a request for 'mod:spell'.
            boolean removed = updated.removeIf(existing -> spellId.equalsIgnoreCase(existing.trim()));
            if (removed) {
                configValue.set(updated);
                removedAny = true;
            }
        }
        return removedAny;
    }

    private static List<String> copySpellList(ForgeConfigSpec.ConfigValue<List<? extends String>> configValue) {
        List<String> copy = new ArrayList<>();
        for (String spellId : configValue.get()) {
            // Null and blank entries are dropped and the rest trimmed, so a list rewritten from
            // this copy loses blank lines.
            if (spellId != null && !spellId.isBlank()) {
                copy.add(spellId.trim());
            }
        }
        return copy;
    }

    private static String normalizeSpellId(String spellId) {
        if (spellId == null) {
            return null;
        }

        String normalized = spellId.trim().toLowerCase(Locale.ROOT);
        return isValidSpellId(normalized) ? normalized : null;
    }

    private static boolean isRegisteredSpell(String spellId) {
        ResourceLocation parsed = ResourceLocation.m_135820_(spellId);
        if (parsed == null) {
            return false;
        }

        Set<ResourceLocation> keys = SpellRegistry.REGISTRY.get().getKeys();

        // An empty registry means spells are not registered yet, so any valid ID is accepted.
        return keys.isEmpty() || keys.contains(parsed);
    }

    private static boolean sanitizeConfiguredSpellIds() {
        Set<ResourceLocation> registered = SpellRegistry.REGISTRY.get().getKeys();

        // With no spells registered every entry would look unknown, so cleanup is skipped rather
        // than emptying the lists.
        if (registered.isEmpty()) {
            return false;
        }

        boolean changed = false;
        for (ForgeConfigSpec.ConfigValue<List<? extends String>> configValue : ROLE_CONFIGS.values()) {
            List<String> cleaned = new ArrayList<>();
            // Holds the normalized IDs already kept for this list, so later duplicates are
            // dropped.
            Set<String> seen = new LinkedHashSet<>();
            for (String rawSpellId : configValue.get()) {
                String normalized = normalizeSpellId(rawSpellId);
                ResourceLocation parsed = normalized == null ? null : ResourceLocation.m_135820_(normalized);
                // Unparsable IDs and IDs missing from the registry are both removed, and blank
                // entries are removed without a warning.
                if (parsed == null || !registered.contains(parsed)) {
                    if (rawSpellId != null && !rawSpellId.isBlank()) {
                        Lantenor.LOGGER.warn("Removed invalid or unknown spell ID '{}' from companion spell-role config.", rawSpellId);
                    }
                    changed = true;
                    continue;
                }

                // Example: ['Mod:Spell', 'mod:spell'] with that spell registered keeps one
                // lower-case entry and reports a change.
                if (seen.add(normalized)) {
                    cleaned.add(normalized);
                } else {
                    changed = true;
                }
            }

            // Comparing against the trimmed copy also catches lists where nothing was removed but
            // entries changed case, such as a single 'Mod:Spell' becoming 'mod:spell'.
            if (!cleaned.equals(copySpellList(configValue))) {
                configValue.set(cleaned);
                changed = true;
            }
        }

        return changed;
    }

    private static String buildSnapshot() {
        // Each list is written in config order, followed by the default role, so reordering a list
        // or changing the default also counts as a change.
        StringBuilder builder = new StringBuilder();
        for (CompanionSpellRole role : CompanionSpellRole.values()) {
            ForgeConfigSpec.ConfigValue<List<? extends String>> configValue = ROLE_CONFIGS.get(role);
            builder.append(role.name()).append('=');

            if (configValue != null) {
                for (String spellId : configValue.get()) {
                    builder.append(spellId).append(',');
                }
            }
            builder.append(';');
        }

        builder.append("default=").append(WizardGameplayConfig.UNKNOWN_SPELL_DEFAULT_ROLE.get());
        return builder.toString();
    }

    private static void saveAndReload() {
        // Clearing the snapshot makes load rebuild the roles even when the lists match what was
        // last applied.
        lastLoadedSnapshot = null;
        WizardGameplayConfig.SPEC.save();
        load();
    }

    private static boolean removeLegacyPlaceholderDefaults() {
        boolean changed = false;
        for (ForgeConfigSpec.ConfigValue<List<? extends String>> configValue : ROLE_CONFIGS.values()) {
            List<String> updated = copySpellList(configValue);
            // Entries are already trimmed by copySpellList, and the placeholder match ignores
            // case.
            boolean removed = updated.removeIf(existing ->
                LEGACY_PLACEHOLDER_SPELL_IDS.stream().anyMatch(placeholder ->
                    placeholder.equalsIgnoreCase(existing)));
            if (removed) {
                configValue.set(updated);
                changed = true;
            }
        }
        return changed;
    }

    private static void readRole(ForgeConfigSpec.ConfigValue<List<? extends String>> configValue,
                                 CompanionSpellRole role) {
        if (configValue == null) {
            return;
        }

        for (String spellId : configValue.get()) {
            String normalized = normalizeSpellId(spellId);
            // Entries that fail to parse, or that are missing from a non-empty spell registry, are
            // skipped here rather than removed; sanitizeConfiguredSpellIds handles removal.
            if (normalized != null && isRegisteredSpell(normalized)) {
                CompanionSpellRoles.putConfigRole(normalized, role);
            }
        }
    }
}
