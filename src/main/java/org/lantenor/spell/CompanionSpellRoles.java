/*
 * Maps Iron's Spellbooks spell ids to companion roles in three layers: roles set through
 * putConfigRole, a fixed built-in table filled once when the class loads, and a default read from
 * WizardGameplayConfig for ids that neither layer knows. getRole checks them in that order, after
 * one hard-coded exclusion. Config roles live in a concurrent map that clearConfigRoles empties,
 * so replacing the config layer means clearing it and then putting each entry again; clearing also
 * resets the set that limits unknown-spell warnings to one log line per id. The built-in summon
 * set is derived from the table alone and config never changes it.
 */
package org.lantenor.spell;

import io.redspace.ironsspellbooks.api.spells.AbstractSpell;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.lantenor.Lantenor;
import org.lantenor.config.WizardGameplayConfig;

public class CompanionSpellRoles {
    /**
     * Written only during class initialization; later calls only read it.
     */
    private static final Map<String, CompanionSpellRole> BUILTIN_ROLES = new HashMap<>();
    /**
     * Overrides from config, keyed by trimmed spell id; getRole looks up the spell's id as
     * returned, untrimmed, so only ids without surrounding spaces can match.
     */
    private static final Map<String, CompanionSpellRole> CONFIG_ROLES = new ConcurrentHashMap<>();
    /**
     * Ids whose built-in role is SUMMON, filled as a side effect of putBuiltin; config roles never
     * add to it, so a spell given SUMMON in config is still not a known summon spell.
     */
    private static final Set<String> BUILTIN_SUMMON_SPELLS = ConcurrentHashMap.newKeySet();
    /**
     * Ids already warned about by getRole; because Set.add returns true only on first insertion,
     * each id warns once until clearConfigRoles runs.
     */
    private static final Set<String> WARNED_UNKNOWN_SPELLS = ConcurrentHashMap.newKeySet();

    static {
        // Runs once on class load, before any static method can read the tables.
        registerBuiltinRoles();
    }

    /**
     * A repeated putBuiltin for the same id would replace the earlier role, and the summon set
     * would keep the id even if the later role is not SUMMON.
     */
    private static void registerBuiltinRoles() {
        putBuiltin("irons_spellbooks:acupuncture", CompanionSpellRole.TARGET_ENEMY);
        putBuiltin("irons_spellbooks:blood_needles", CompanionSpellRole.ENEMY);
        putBuiltin("irons_spellbooks:blood_step", CompanionSpellRole.SELF_ESCAPE);
        putBuiltin("irons_spellbooks:blood_slash", CompanionSpellRole.ENEMY);
        putBuiltin("irons_spellbooks:devour", CompanionSpellRole.TARGET_ENEMY);
        // Each SUMMON entry, like this one, also lands in BUILTIN_SUMMON_SPELLS, which
        // isKnownSummonSpell reads.
        putBuiltin("irons_spellbooks:raise_dead", CompanionSpellRole.SUMMON);
        putBuiltin("irons_spellbooks:ray_of_siphoning", CompanionSpellRole.ENEMY);

        putBuiltin("irons_spellbooks:heartstop", CompanionSpellRole.SELF_BUFF);
        putBuiltin("irons_spellbooks:wither_skull", CompanionSpellRole.ENEMY);
        // SUMMON_CONTROL is a separate role, so this id is not added to the summon set.
        putBuiltin("irons_spellbooks:sacrifice", CompanionSpellRole.SUMMON_CONTROL);

        putBuiltin("irons_spellbooks:counterspell", CompanionSpellRole.COUNTER);
        putBuiltin("irons_spellbooks:dragon_breath", CompanionSpellRole.ENEMY_CLOSE);
        putBuiltin("irons_spellbooks:evasion", CompanionSpellRole.SELF_BUFF);
        putBuiltin("irons_spellbooks:magic_arrow", CompanionSpellRole.ENEMY);
        putBuiltin("irons_spellbooks:magic_missile", CompanionSpellRole.ENEMY);
        putBuiltin("irons_spellbooks:starfall", CompanionSpellRole.ENEMY);
        putBuiltin("irons_spellbooks:teleport", CompanionSpellRole.SELF_ESCAPE);

        // IGNORE entries are listed explicitly so they resolve from the table instead of falling
        // to the configured default and logging a warning.
        putBuiltin("irons_spellbooks:summon_ender_chest", CompanionSpellRole.IGNORE);
        putBuiltin("irons_spellbooks:recall", CompanionSpellRole.IGNORE);
        putBuiltin("irons_spellbooks:portal", CompanionSpellRole.IGNORE);

        putBuiltin("irons_spellbooks:echoing_strikes", CompanionSpellRole.SELF_BUFF);
        putBuiltin("irons_spellbooks:black_hole", CompanionSpellRole.ENEMY);
        putBuiltin("irons_spellbooks:shadow_slash", CompanionSpellRole.ENEMY);
        putBuiltin("irons_spellbooks:summon_swords", CompanionSpellRole.SUMMON);

        putBuiltin("irons_spellbooks:arcane_shackle", CompanionSpellRole.ENEMY);
        putBuiltin("irons_spellbooks:gravity_fissure", CompanionSpellRole.ENEMY_CLOSE);

        putBuiltin("irons_spellbooks:chain_creeper", CompanionSpellRole.TARGET_ENEMY);
        putBuiltin("irons_spellbooks:fang_strike", CompanionSpellRole.ENEMY);
        putBuiltin("irons_spellbooks:fang_ward", CompanionSpellRole.ENEMY_CLOSE);
        putBuiltin("irons_spellbooks:firecracker", CompanionSpellRole.ENEMY);
        putBuiltin("irons_spellbooks:gust", CompanionSpellRole.ENEMY_CLOSE);
        putBuiltin("irons_spellbooks:invisibility", CompanionSpellRole.SELF_BUFF);
        putBuiltin("irons_spellbooks:lob_creeper", CompanionSpellRole.ENEMY);
        putBuiltin("irons_spellbooks:shield", CompanionSpellRole.COUNTER);
        putBuiltin("irons_spellbooks:spectral_hammer", CompanionSpellRole.IGNORE);
        putBuiltin("irons_spellbooks:summon_horse", CompanionSpellRole.SUMMON);
        putBuiltin("irons_spellbooks:summon_vex", CompanionSpellRole.SUMMON);

        putBuiltin("irons_spellbooks:slow", CompanionSpellRole.TARGET_ENEMY);
        putBuiltin("irons_spellbooks:arrow_volley", CompanionSpellRole.TARGET_ENEMY);
        putBuiltin("irons_spellbooks:wololo", CompanionSpellRole.IGNORE);
        putBuiltin("irons_spellbooks:throw", CompanionSpellRole.ENEMY);
        putBuiltin("irons_spellbooks:fang_swirl", CompanionSpellRole.TARGET_ENEMY);
        putBuiltin("irons_spellbooks:scapegoat", CompanionSpellRole.ENEMY);

        putBuiltin("irons_spellbooks:blaze_storm", CompanionSpellRole.ENEMY);
        putBuiltin("irons_spellbooks:burning_dash", CompanionSpellRole.SELF_ESCAPE);
        putBuiltin("irons_spellbooks:fireball", CompanionSpellRole.ENEMY);
        putBuiltin("irons_spellbooks:firebolt", CompanionSpellRole.ENEMY);
        putBuiltin("irons_spellbooks:fire_breath", CompanionSpellRole.ENEMY_CLOSE);
        putBuiltin("irons_spellbooks:magma_bomb", CompanionSpellRole.ENEMY);
        // Also forced to IGNORE in getRole, where, unlike this entry, config cannot override it.
        putBuiltin("irons_spellbooks:wall_of_fire", CompanionSpellRole.IGNORE);
        putBuiltin("irons_spellbooks:heat_surge", CompanionSpellRole.ENEMY_CLOSE);
        putBuiltin("irons_spellbooks:flaming_strike", CompanionSpellRole.ENEMY_CLOSE);
        putBuiltin("irons_spellbooks:scorch", CompanionSpellRole.TARGET_ENEMY);
        putBuiltin("irons_spellbooks:flaming_barrage", CompanionSpellRole.ENEMY);
        putBuiltin("irons_spellbooks:fire_arrow", CompanionSpellRole.ENEMY);
        putBuiltin("irons_spellbooks:raise_hell", CompanionSpellRole.ENEMY_CLOSE);

        putBuiltin("irons_spellbooks:angel_wings", CompanionSpellRole.IGNORE);
        putBuiltin("irons_spellbooks:blessing_of_life", CompanionSpellRole.ALLY_HEAL);
        putBuiltin("irons_spellbooks:fortify", CompanionSpellRole.ALLY_BUFF);
        putBuiltin("irons_spellbooks:greater_heal", CompanionSpellRole.SELF_HEAL);
        putBuiltin("irons_spellbooks:guiding_bolt", CompanionSpellRole.ENEMY);
        putBuiltin("irons_spellbooks:healing_circle", CompanionSpellRole.ALLY_HEAL);
        putBuiltin("irons_spellbooks:heal", CompanionSpellRole.SELF_HEAL);
        putBuiltin("irons_spellbooks:sunbeam", CompanionSpellRole.TARGET_ENEMY);
        putBuiltin("irons_spellbooks:wisp", CompanionSpellRole.TARGET_ENEMY);
        putBuiltin("irons_spellbooks:divine_smite", CompanionSpellRole.ENEMY_CLOSE);

        putBuiltin("irons_spellbooks:haste", CompanionSpellRole.ALLY_BUFF);
        putBuiltin("irons_spellbooks:cleanse", CompanionSpellRole.ALLY_BUFF);

        putBuiltin("irons_spellbooks:cone_of_cold", CompanionSpellRole.ENEMY_CLOSE);
        putBuiltin("irons_spellbooks:frost_step", CompanionSpellRole.SELF_ESCAPE);
        putBuiltin("irons_spellbooks:ice_block", CompanionSpellRole.TARGET_ENEMY);
        putBuiltin("irons_spellbooks:icicle", CompanionSpellRole.ENEMY);
        putBuiltin("irons_spellbooks:summon_polar_bear", CompanionSpellRole.SUMMON);
        putBuiltin("irons_spellbooks:ray_of_frost", CompanionSpellRole.TARGET_ENEMY);
        putBuiltin("irons_spellbooks:frostwave", CompanionSpellRole.ENEMY_CLOSE);
        putBuiltin("irons_spellbooks:ice_spikes", CompanionSpellRole.ENEMY);
        putBuiltin("irons_spellbooks:ice_tomb", CompanionSpellRole.SELF_HEAL);
        putBuiltin("irons_spellbooks:snowball", CompanionSpellRole.ENEMY);
        putBuiltin("irons_spellbooks:frostbite", CompanionSpellRole.SELF_BUFF);
        putBuiltin("irons_spellbooks:blizzard", CompanionSpellRole.ENEMY);

        putBuiltin("irons_spellbooks:ascension", CompanionSpellRole.SELF_ESCAPE);
        putBuiltin("irons_spellbooks:chain_lightning", CompanionSpellRole.ENEMY);
        putBuiltin("irons_spellbooks:charge", CompanionSpellRole.SELF_BUFF);
        putBuiltin("irons_spellbooks:electrocute", CompanionSpellRole.ENEMY_CLOSE);
        putBuiltin("irons_spellbooks:lightning_bolt", CompanionSpellRole.TARGET_ENEMY);
        putBuiltin("irons_spellbooks:lightning_lance", CompanionSpellRole.ENEMY);
        putBuiltin("irons_spellbooks:shockwave", CompanionSpellRole.ENEMY_CLOSE);
        putBuiltin("irons_spellbooks:thunderstorm", CompanionSpellRole.SELF_BUFF);
        putBuiltin("irons_spellbooks:ball_lightning", CompanionSpellRole.ENEMY);
        putBuiltin("irons_spellbooks:volt_strike", CompanionSpellRole.ENEMY_CLOSE);

        putBuiltin("irons_spellbooks:acid_orb", CompanionSpellRole.ENEMY);
        putBuiltin("irons_spellbooks:blight", CompanionSpellRole.TARGET_ENEMY);
        putBuiltin("irons_spellbooks:poison_arrow", CompanionSpellRole.ENEMY);
        putBuiltin("irons_spellbooks:poison_breath", CompanionSpellRole.ENEMY_CLOSE);
        putBuiltin("irons_spellbooks:poison_splash", CompanionSpellRole.TARGET_ENEMY);

        putBuiltin("irons_spellbooks:root", CompanionSpellRole.TARGET_ENEMY);
        putBuiltin("irons_spellbooks:spider_aspect", CompanionSpellRole.SELF_BUFF);
        putBuiltin("irons_spellbooks:firefly_swarm", CompanionSpellRole.TARGET_ENEMY);
        putBuiltin("irons_spellbooks:oakskin", CompanionSpellRole.SELF_BUFF);
        putBuiltin("irons_spellbooks:earthquake", CompanionSpellRole.TARGET_ENEMY);
        putBuiltin("irons_spellbooks:stomp", CompanionSpellRole.ENEMY_CLOSE);
        putBuiltin("irons_spellbooks:gluttony", CompanionSpellRole.IGNORE);
        putBuiltin("irons_spellbooks:touch_dig", CompanionSpellRole.IGNORE);
        putBuiltin("irons_spellbooks:abyssal_shroud", CompanionSpellRole.SELF_BUFF);
        putBuiltin("irons_spellbooks:sculk_tentacles", CompanionSpellRole.TARGET_ENEMY);
        putBuiltin("irons_spellbooks:sonic_boom", CompanionSpellRole.ENEMY);
        putBuiltin("irons_spellbooks:planar_sight", CompanionSpellRole.IGNORE);
        putBuiltin("irons_spellbooks:telekinesis", CompanionSpellRole.IGNORE);
        putBuiltin("irons_spellbooks:eldritch_blast", CompanionSpellRole.ENEMY);
        putBuiltin("irons_spellbooks:pocket_dimension", CompanionSpellRole.IGNORE);
    }

    /**
     * Skips null or blank ids and null roles; the id is trimmed, so " irons_spellbooks:heal "
     * would be stored as "irons_spellbooks:heal".
     */
    private static void putBuiltin(String spellId, CompanionSpellRole role) {
        if (spellId == null || spellId.isBlank() || role == null) {
            return;
        }
        String normalizedId = spellId.trim();
        BUILTIN_ROLES.put(normalizedId, role);
        if (role == CompanionSpellRole.SUMMON) {
            BUILTIN_SUMMON_SPELLS.add(normalizedId);
        }
    }

    /**
     * Returns false for a null spell; the spell's id is compared untrimmed against the built-in
     * set only.
     */
    public static boolean isKnownSummonSpell(AbstractSpell spell) {
        return spell != null && BUILTIN_SUMMON_SPELLS.contains(spell.getSpellId());
    }

    /**
     * Uses the same guard as putBuiltin; putting an id again replaces its previous role, so the
     * last put wins.
     */
    public static void putConfigRole(String spellId, CompanionSpellRole role) {
        if (spellId == null || spellId.isBlank() || role == null) {
            return;
        }
        CONFIG_ROLES.put(spellId.trim(), role);
    }

    /**
     * Clears both the overrides and the warned-id set, so after a reload an id still missing from
     * config logs its warning again.
     */
    public static void clearConfigRoles() {
        CONFIG_ROLES.clear();
        WARNED_UNKNOWN_SPELLS.clear();
    }

    /**
     * For a spell id found in neither table, with a configured default of "ally-buff", the result
     * is ALLY_BUFF and a warning is logged on the first call only; a null spell returns IGNORE
     * without reading config.
     */
    public static CompanionSpellRole getRole(AbstractSpell spell) {
        if (spell == null) {
            return CompanionSpellRole.IGNORE;
        }
        String id = spell.getSpellId();
        // Always ignored, even when the config assigns it a role.
        if ("irons_spellbooks:wall_of_fire".equals(id)) {
            return CompanionSpellRole.IGNORE;
        }

        // Config is consulted before the built-in table, so a config role of ENEMY for
        // irons_spellbooks:heal replaces its built-in SELF_HEAL.
        CompanionSpellRole configRole = CONFIG_ROLES.get(id);
        if (configRole != null) {
            return configRole;
        }

        CompanionSpellRole builtinRole = BUILTIN_ROLES.get(id);
        if (builtinRole != null) {
            return builtinRole;
        }

        // The default is read from config on every miss rather than cached, so a changed config
        // value applies on the next call; the warning reports whichever default applied at the
        // id's first miss.
        CompanionSpellRole defaultRole = parseConfiguredDefaultRole();
        if (WARNED_UNKNOWN_SPELLS.add(id)) {
            Lantenor.LOGGER.warn("Unknown spell '{}' is not defined in config. Defaulting to {}.", id, defaultRole);
        }
        return defaultRole;
    }

    /**
     * Normalizes the config text by trimming, turning hyphens into underscores and upper-casing
     * with Locale.ROOT, so " self-heal " becomes SELF_HEAL; Locale.ROOT keeps the case mapping
     * independent of the system locale.
     */
    private static CompanionSpellRole parseConfiguredDefaultRole() {
        String configured = WizardGameplayConfig.UNKNOWN_SPELL_DEFAULT_ROLE.get();
        // Null or blank config falls back to IGNORE.
        if (configured == null || configured.isBlank()) {
            return CompanionSpellRole.IGNORE;
        }
        try {
            return CompanionSpellRole.valueOf(configured.trim().replace('-', '_').toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException ignored) {
            return CompanionSpellRole.IGNORE;
        }
    }
}
