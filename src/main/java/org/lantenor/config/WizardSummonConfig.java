/*
 * Defines the Forge config values for the per-player wizard cap and the per-level attribute
 * bonuses, and turns a level into maximum health. define fills the static value fields once, in
 * two sections of a builder it is given, and the getters read those fields afterwards. Every
 * getter therefore needs define to have run first, since the fields stay null until then.
 * getHealthForLevel adds the per-level health increments to WizardGameplayConfig.BASE_HEALTH.
 */
package org.lantenor.config;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Wizard owner cap and level-up attribute rules.
 */
public final class WizardSummonConfig {
    public static ForgeConfigSpec.IntValue MAX_WIZARDS_PER_PLAYER;
    public static ForgeConfigSpec.IntValue MAX_WIZARD_LEVEL;
    public static ForgeConfigSpec.DoubleValue HEALTH_PER_LEVEL;
    public static ForgeConfigSpec.DoubleValue ARMOR_PER_LEVEL;
    public static ForgeConfigSpec.DoubleValue MOVEMENT_SPEED_PER_LEVEL;
    public static ForgeConfigSpec.DoubleValue KNOCKBACK_RESISTANCE_PER_LEVEL;
    public static ForgeConfigSpec.DoubleValue ATTACK_DAMAGE_PER_LEVEL;
    public static ForgeConfigSpec.DoubleValue ATTACK_SPEED_PER_LEVEL;
    public static ForgeConfigSpec.DoubleValue SPELL_POWER_PER_LEVEL;
    public static ForgeConfigSpec.DoubleValue COOLDOWN_REDUCTION_PER_LEVEL;
    public static ForgeConfigSpec.DoubleValue CAST_TIME_REDUCTION_PER_LEVEL;

    /**
     * Guard for define: a second call returns before touching the builder, so the static fields
     * keep the values from the first call instead of being reassigned to duplicate entries.
     */
    private static boolean defined;

    private WizardSummonConfig() {
    }

    /**
     * Synchronized together with the defined flag, so two concurrent callers cannot both pass the
     * check and register the same keys twice.
     */
    static synchronized void define(ForgeConfigSpec.Builder builder) {
        if (defined) {
            return;
        }
        defined = true;

        // Each push must be matched by a pop, otherwise the next section would nest inside this
        // one.
        builder.push("summoning");
        // The range allows 0, which the entry's own comment describes as unlimited; the code here
        // only stores the number.
        MAX_WIZARDS_PER_PLAYER = builder
                .comment("Maximum number of Allied Wizards a player can own at once.",
                        "0 = unlimited, default = 1")
                .defineInRange("max_wizards_per_player", 1, 0, WizardGameplayConfig.CONFIG_MAX_VALUE);
        builder.pop();

        builder.push("wizard_leveling");
        // The lower bound of 1 keeps the clamp in getHealthForLevel from getting an upper limit
        // below its lower limit of 1.
        MAX_WIZARD_LEVEL = builder
                .comment("Maximum level an Allied Wizard can reach.", "Default = 3")
                .defineInRange("max_wizard_level", 3, 1, WizardGameplayConfig.CONFIG_MAX_VALUE);
        HEALTH_PER_LEVEL = builder
                .comment("Maximum health added for every level after level 1.",
                        "Example: 20 base health + 40 per level gives 20, 60, 100.",
                        "Default = 40.0D")
                .defineInRange("health_per_level", 40.0D, 0.0D, WizardGameplayConfig.CONFIG_MAX_DOUBLE_VALUE);
        ARMOR_PER_LEVEL = builder
                .comment("Armor added for every level after level 1.", "Default = 0.0D")
                .defineInRange("armor_per_level", 0.0D, 0.0D, WizardGameplayConfig.CONFIG_MAX_DOUBLE_VALUE);
        MOVEMENT_SPEED_PER_LEVEL = builder
                .comment("Movement speed added for every level after level 1.", "Default = 0.0D")
                .defineInRange("movement_speed_per_level", 0.0D, 0.0D, WizardGameplayConfig.CONFIG_MAX_DOUBLE_VALUE);
        // Unlike most entries, the per-level knockback resistance is bounded at 1.0 rather than
        // the shared maximum.
        KNOCKBACK_RESISTANCE_PER_LEVEL = builder
                .comment("Knockback resistance added for every level after level 1.",
                        "This is a ratio: 1.0 means 100% knockback resistance.",
                        "The final value is clamped to 1.0.",
                        "Default = 0.0D")
                .defineInRange("knockback_resistance_per_level", 0.0D, 0.0D, 1.0D);
        ATTACK_DAMAGE_PER_LEVEL = builder
                .comment("Melee attack damage added for every level after level 1.", "Default = 0.0D")
                .defineInRange("attack_damage_per_level", 0.0D, 0.0D, WizardGameplayConfig.CONFIG_MAX_DOUBLE_VALUE);
        ATTACK_SPEED_PER_LEVEL = builder
                .comment("Attack speed added for every level after level 1.", "Default = 0.0D")
                .defineInRange("attack_speed_per_level", 0.0D, 0.0D, WizardGameplayConfig.CONFIG_MAX_DOUBLE_VALUE);
        // Spell power per level has its own upper bound of 100 instead of the shared double
        // maximum.
        SPELL_POWER_PER_LEVEL = builder
                .comment("Generic spell power added for every level after level 1.", "Default = 0.0D")
                .defineInRange("spell_power_per_level", 0.0D, 0.0D, 100.0D);
        // Both reduction entries are limited to the range 0 to 1.0 per level.
        COOLDOWN_REDUCTION_PER_LEVEL = builder
                .comment("Cooldown-reduction attribute added to the real Iron's Spells attribute for every level after level 1.",
                        "The neutral attribute value is 1.0; adding 0.1 is roughly a +10 percentage-point contribution before soft capping.",
                        "The per-level config is conservatively limited to 1.0 because +1.0 per level is already an extremely large bonus.",
                        "Iron's Spells then applies its own soft-cap formula.",
                        "Default = 0.0D")
                .defineInRange("cooldown_reduction_per_level", 0.0D, 0.0D, 1.0D);
        CAST_TIME_REDUCTION_PER_LEVEL = builder
                .comment("Cast-time-reduction attribute added to the real Iron's Spells attribute for every level after level 1.",
                        "This affects both actual spell cast time and the companion's AI preparation delay.",
                        "The neutral attribute value is 1.0; adding 0.1 is roughly a +10 percentage-point contribution before soft capping.",
                        "The per-level config is conservatively limited to 1.0 because +1.0 per level is already an extremely large bonus.",
                        "Iron's Spells then applies its own soft-cap formula.",
                        "Default = 0.0D")
                .defineInRange("cast_time_reduction_per_level", 0.0D, 0.0D, 1.0D);
        builder.pop();
    }

    public static int getMaxWizardsPerPlayer() {
        return MAX_WIZARDS_PER_PLAYER.get();
    }

    public static int getMaxWizardLevel() {
        return MAX_WIZARD_LEVEL.get();
    }

    public static double getHealthForLevel(int level) {
        // Clamps the level into 1..max level, so with a maximum of 3, level 5 is treated as 3 and
        // level 0 as 1.
        int safeLevel = Math.max(1, Math.min(level, getMaxWizardLevel()));
        // Level 1 gets only the base health; with a base of 20 and 40 per level, level 3 gives 20
        // + 2 × 40 = 100.
        double health = WizardGameplayConfig.BASE_HEALTH.get()
                + (safeLevel - 1) * HEALTH_PER_LEVEL.get();
        // Floors the result at 1.0, so a base health below 1 still gives a positive value.
        return Math.max(1.0D, health);
    }
}
