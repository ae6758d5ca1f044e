/*
 * Keeps the heal, buff and harm effect lists of WizardGameplayConfig editable at runtime, one list
 * per PotionRole. Each incoming ID is trimmed, lower-cased and parsed into namespace:path form,
 * and stored entries are compared in that same form, so hand-written variants match. Writers first
 * strip the effect from all three lists, then save the spec and refresh the WizardPotionSystem
 * caches. Every public method is synchronized on the class, so a reader never sees an effect
 * halfway through a move between lists.
 */
package org.lantenor.config;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.registries.ForgeRegistries;

import org.lantenor.potion.WizardPotionSystem;

public final class CompanionPotionRoleConfig {
    public enum PotionRole {
        HEAL,
        BUFF,
        HARM
    }

    private CompanionPotionRoleConfig() {
    }

    public static synchronized void setEffectRole(String effectId, PotionRole role) {
        String normalizedEffectId = normalizeEffectId(effectId);
        if (normalizedEffectId == null) {
            throw new IllegalArgumentException("Invalid effect ID: " + effectId);
        }
        if (role == null) {
            throw new IllegalArgumentException("Potion role cannot be null.");
        }
        if (!isRegisteredEffect(normalizedEffectId)) {
            throw new IllegalArgumentException("Unknown effect ID: " + normalizedEffectId);
        }

        // Removing from all lists first leaves the effect in only the target list, so setting HEAL
        // on an effect listed under HARM moves it rather than duplicating it.
        removeEffectFromEveryRole(normalizedEffectId);
        ForgeConfigSpec.ConfigValue<List<? extends String>> targetConfig = configFor(role);
        // The copy is mutable, trimmed and free of blanks, and the config value is replaced with
        // set rather than edited in place.
        List<String> updated = copyEffectList(targetConfig);
        updated.add(normalizedEffectId);
        targetConfig.set(updated);
        saveAndRefresh();
    }

    public static synchronized boolean clearEffectRole(String effectId) {
        String normalizedEffectId = normalizeEffectId(effectId);
        if (normalizedEffectId == null) {
            throw new IllegalArgumentException("Invalid effect ID: " + effectId);
        }

        // Saving happens only when some list changed, so clearing an unlisted effect leaves the
        // file untouched and returns false.
        boolean removed = removeEffectFromEveryRole(normalizedEffectId);
        if (removed) {
            saveAndRefresh();
        }
        return removed;
    }

    public static synchronized Set<PotionRole> getEffectRoles(String effectId) {
        String normalizedEffectId = normalizeEffectId(effectId);
        if (normalizedEffectId == null) {
            throw new IllegalArgumentException("Invalid effect ID: " + effectId);
        }

        // A hand-edited config can list the same effect under several roles, so the result is a
        // set that may hold more than one role, or none.
        EnumSet<PotionRole> roles = EnumSet.noneOf(PotionRole.class);
        for (PotionRole role : PotionRole.values()) {
            if (containsEffect(configFor(role), normalizedEffectId)) {
                roles.add(role);
            }
        }
        return roles;
    }

    public static synchronized List<String> getEffects(PotionRole role) {
        if (role == null) {
            throw new IllegalArgumentException("Potion role cannot be null.");
        }

        // Entries that fail to parse are dropped, and variants such as ' Minecraft:Speed' and
        // 'minecraft:speed' collapse into one entry in the sorted result.
        return copyEffectList(configFor(role)).stream()
            .map(CompanionPotionRoleConfig::normalizeEffectId)
            .filter(effectId -> effectId != null)
            .distinct()
            .sorted()
            .toList();
    }

    private static ForgeConfigSpec.ConfigValue<List<? extends String>> configFor(PotionRole role) {
        return switch (role) {
            case HEAL -> WizardGameplayConfig.ALLOWED_HEAL_EFFECTS;
            case BUFF -> WizardGameplayConfig.ALLOWED_BUFF_EFFECTS;
            case HARM -> WizardGameplayConfig.ALLOWED_HARM_EFFECTS;
        };
    }

    private static boolean removeEffectFromEveryRole(String effectId) {
        boolean removedAny = false;
        for (PotionRole role : PotionRole.values()) {
            ForgeConfigSpec.ConfigValue<List<? extends String>> configValue = configFor(role);
            List<String> updated = copyEffectList(configValue);
            // Entries are matched in normalized form, so hand-written variants of the same ID
            // (case, spaces, an empty namespace) are removed too.
            boolean removed = updated.removeIf(existing -> effectId.equals(normalizeEffectId(existing)));
            if (removed) {
                configValue.set(updated);
                removedAny = true;
            }
        }
        return removedAny;
    }

    private static boolean containsEffect(ForgeConfigSpec.ConfigValue<List<? extends String>> configValue, String effectId) {
        for (String configuredEffectId : configValue.get()) {
            if (effectId.equals(normalizeEffectId(configuredEffectId))) {
                return true;
            }
        }
        return false;
    }

    private static List<String> copyEffectList(ForgeConfigSpec.ConfigValue<List<? extends String>> configValue) {
        List<String> copy = new ArrayList<>();
        for (String effectId : configValue.get()) {
            // Null and blank entries are skipped, so a list rewritten from this copy with set also
            // loses them.
            if (effectId != null && !effectId.isBlank()) {
                copy.add(effectId.trim());
            }
        }
        return copy;
    }

    private static String normalizeEffectId(String effectId) {
        if (effectId == null) {
            return null;
        }

        // Lower-casing uses Locale.ROOT so the result does not depend on the server's default
        // locale, and a null parse result makes the whole ID invalid.
        String normalized = effectId.trim().toLowerCase(Locale.ROOT);
        ResourceLocation parsed = ResourceLocation.m_135820_(normalized);
        return parsed == null ? null : parsed.toString();
    }

    private static boolean isRegisteredEffect(String effectId) {
        ResourceLocation parsed = ResourceLocation.m_135820_(effectId);
        // Only setEffectRole requires the effect to be in the Forge mob-effect registry; clearing
        // and reading skip this check, so stale entries can still be found and removed.
        return parsed != null && ForgeRegistries.MOB_EFFECTS.getValue(parsed) != null;
    }

    private static void saveAndRefresh() {
        // Both steps run after every change that altered a list, so the saved file and
        // WizardPotionSystem's caches follow the new lists together.
        WizardGameplayConfig.SPEC.save();
        WizardPotionSystem.refreshConfigCaches();
    }
}
