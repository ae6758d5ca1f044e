/*
 * Declares one Forge config spec for the allied wizard's combat, support, potion, movement, item,
 * attribute, summoning, carrier, upgrade, loot, command and visual options. A static initializer
 * fills it. That initializer first lets WizardSummonConfig and CompanionSpellRoleConfig add their
 * own entries to the shared builder, then defines each section between push and pop, and builds
 * SPEC last. The public static handles are what the rest of the mod reads through get(). When
 * Forge fires a Loading or Reloading event for this spec, the handler corrects a fixed set of
 * options that depend on each other, reloads spell roles and potion caches from the corrected
 * values, and saves the file only if a correction was made.
 */
package org.lantenor.config;

import java.util.List;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.event.config.ModConfigEvent;

import org.lantenor.potion.WizardPotionSystem;

public final class WizardGameplayConfig {

    /**
     * Upper bound shared by every integer option that has no tighter domain of its own. Options
     * with a natural small range instead declare their own bounds: permission levels 0 to 4, skin
     * level 1 to 3, installed upgrades 0 to 3 and sigil count 0 to 64.
     */
    public static final int CONFIG_MAX_VALUE = 1_000_000;

    /**
     * Upper bound for distance, speed and most attribute doubles. Health ratios, chances and
     * knockback resistance are bounded to 0.0 to 1.0 instead.
     */
    public static final double CONFIG_MAX_DOUBLE_VALUE = 1_000_000.0D;

    /**
     * Tighter cap used only by the three magic attributes near the end of the static block: base
     * spell power, cooldown reduction and cast time reduction.
     */
    public static final double MAGIC_ATTRIBUTE_MAX_VALUE = 100.0D;

    /**
     * Single builder shared by this class and by the two define calls at the start of the static
     * block. All of their entries therefore end up in the same SPEC and the same file. It must not
     * receive further definitions once build() has run.
     */
    private static final ForgeConfigSpec.Builder BUILDER = new ForgeConfigSpec.Builder();

    /**
     * Assigned last in the static block, after every section has been popped. handleConfigEvent
     * compares an event's spec to this instance by identity to decide whether the event belongs to
     * this file.
     */
    public static final ForgeConfigSpec SPEC;

    /**
     * Every handle below is filled exactly once in the static block. Its get() returns the value
     * currently loaded from the file, or the declared default before loading. Handles in the
     * combat_targeting section start here.
     */
    public static final ForgeConfigSpec.DoubleValue TARGET_DETECTION_RANGE;

    /**
     * Unlike some other pairs, this range is not corrected against SPELL_START_RANGE on load. Any
     * relation between the two depends on how the file is edited.
     */
    public static final ForgeConfigSpec.DoubleValue TARGET_DROP_RANGE;

    public static final ForgeConfigSpec.DoubleValue SPELL_START_RANGE;

    public static final ForgeConfigSpec.DoubleValue PREFERRED_COMBAT_DISTANCE;

    public static final ForgeConfigSpec.DoubleValue RETREAT_DISTANCE;

    public static final ForgeConfigSpec.DoubleValue ENEMY_CLOSE_CAST_RANGE;

    /**
     * On every load or reload, sanitizeDependentValues lowers this to ENEMY_CLOSE_CAST_RANGE
     * whenever it is larger. For example, a stop distance of 3.5 with a cast range of 3.0 is
     * rewritten to 3.0 and the file is saved.
     */
    public static final ForgeConfigSpec.DoubleValue ENEMY_CLOSE_APPROACH_STOP_DISTANCE;

    public static final ForgeConfigSpec.DoubleValue SELF_ESCAPE_TRIGGER_DISTANCE;

    /**
     * Measured in ticks. A value of 0 is accepted by the range check.
     */
    public static final ForgeConfigSpec.IntValue LOST_LINE_OF_SIGHT_MEMORY_TICKS;

    public static final ForgeConfigSpec.BooleanValue SWITCH_TO_VISIBLE_ENEMY;

    public static final ForgeConfigSpec.BooleanValue PRIORITIZE_NEAREST_ENEMY;

    public static final ForgeConfigSpec.BooleanValue PRIORITIZE_OWNER_ATTACK_TARGET;

    public static final ForgeConfigSpec.BooleanValue PRIORITIZE_OWNER_ATTACKER;

    /**
     * Searched during recasts, separately from TARGET_DETECTION_RANGE, so the two ranges can be
     * tuned independently.
     */
    public static final ForgeConfigSpec.DoubleValue RECAST_REPLACEMENT_SEARCH_RANGE;

    /**
     * Together with ATTACK_MAX_COOLDOWN_TICKS, this sets the limits of a random delay. Both accept
     * 0 to CONFIG_MAX_VALUE, and nothing in this class forces the minimum to stay at or below the
     * maximum.
     */
    public static final ForgeConfigSpec.IntValue ATTACK_MIN_COOLDOWN_TICKS;

    public static final ForgeConfigSpec.IntValue ATTACK_MAX_COOLDOWN_TICKS;

    /**
     * Holds the raw string the validator accepted. Because validation ignores case, values such as
     * "Enemy" or "IGNORE" are stored as written, and readers must compare without regard to case.
     */
    public static final ForgeConfigSpec.ConfigValue<String> UNKNOWN_SPELL_DEFAULT_ROLE;

    public static final ForgeConfigSpec.BooleanValue ENABLE_RECASTS;

    /**
     * The handles for the recast section start here. Its delays and window are in ticks.
     */
    public static final ForgeConfigSpec.IntValue RECAST_DELAY_TICKS;

    /**
     * The lower bound is 1, not 0, so the window after the delay can never be empty.
     */
    public static final ForgeConfigSpec.IntValue RECAST_WINDOW_TICKS;

    /**
     * The lower bound is 1, so a stalled recast lock always has a finite, positive timeout.
     */
    public static final ForgeConfigSpec.IntValue RECAST_STALL_TIMEOUT_TICKS;

    /**
     * Counts the initial cast as well. Its lower bound of 1 allows a spell to be cast once and
     * never recast.
     */
    public static final ForgeConfigSpec.IntValue MAX_RECAST_COUNT;

    /**
     * Each entry is checked only for the modid:name shape by isValidResourceId. An entry that
     * passes that check is kept even if no such spell is registered.
     */
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> NEVER_RECAST_SPELLS;

    public static final ForgeConfigSpec.BooleanValue CONTINUE_RECAST_ON_TARGET_CHANGE;

    public static final ForgeConfigSpec.BooleanValue BLOCK_POTIONS_DURING_RECAST;

    public static final ForgeConfigSpec.BooleanValue BLOCK_MELEE_DURING_RECAST;

    public static final ForgeConfigSpec.BooleanValue PAUSE_CHARGE_DURING_RECAST;

    /**
     * The handles for the support section start here. They hold search ranges, per-role cast
     * distances, health thresholds, preparation timing and blocker checks.
     */
    public static final ForgeConfigSpec.DoubleValue SUPPORT_SEARCH_RANGE;

    public static final ForgeConfigSpec.DoubleValue SUMMON_CONTROL_SEARCH_RANGE;

    /**
     * sanitizeDependentValues reads this shared distance to migrate a non-default value into
     * ALLY_HEAL, ALLY_BUFF and SUMMON_CONTROL cast distances. That migration happens only while
     * all three still hold their default of 6.0.
     */
    public static final ForgeConfigSpec.DoubleValue SUPPORT_CAST_DISTANCE;

    public static final ForgeConfigSpec.DoubleValue ALLY_HEAL_CAST_DISTANCE;

    public static final ForgeConfigSpec.DoubleValue ALLY_BUFF_CAST_DISTANCE;

    /**
     * This distance is left out of the migration from SUPPORT_CAST_DISTANCE, and its default of
     * 11.0 differs from the shared 6.0.
     */
    public static final ForgeConfigSpec.DoubleValue TARGET_ENEMY_CAST_DISTANCE;

    public static final ForgeConfigSpec.DoubleValue SUMMON_CONTROL_CAST_DISTANCE;

    /**
     * Entries take the form spell=effect, and isValidBuffEffectMapping checks each one. The list
     * value keeps the original text, including any spaces around the '=', so readers have to split
     * and trim it themselves.
     */
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> CUSTOM_BUFF_EFFECT_MAPPINGS;

    /**
     * Health ratios are fractions of maximum health bounded to 0.0 to 1.0. For example, 0.99 means
     * an ally at 19 of 20 health (0.95) qualifies.
     */
    public static final ForgeConfigSpec.DoubleValue ALLY_HEAL_HEALTH_RATIO;

    public static final ForgeConfigSpec.DoubleValue SELF_HEAL_HEALTH_RATIO;

    public static final ForgeConfigSpec.BooleanValue PRIORITIZE_OWNER_FOR_HEALING;

    public static final ForgeConfigSpec.BooleanValue PRIORITIZE_LOWEST_HEALTH_ALLY;

    public static final ForgeConfigSpec.BooleanValue PRIORITIZE_OWNER_FOR_BUFFS;

    /**
     * On each load this is lowered to SUPPORT_MAX_PREPARE_TICKS if it exceeds it. For example, 80
     * against a maximum of 60 becomes 60.
     */
    public static final ForgeConfigSpec.IntValue SUPPORT_PREPARE_TICKS;

    /**
     * The lower bound is 1, so the cap that SUPPORT_PREPARE_TICKS is clamped to is always
     * positive.
     */
    public static final ForgeConfigSpec.IntValue SUPPORT_MAX_PREPARE_TICKS;

    public static final ForgeConfigSpec.IntValue FAILED_SUPPORT_COOLDOWN_TICKS;

    /**
     * A value of 0 turns the warm-up off, as the range's lower bound of 0 allows.
     */
    public static final ForgeConfigSpec.IntValue SUPPORT_REQUIRED_VISIBLE_TICKS;

    public static final ForgeConfigSpec.BooleanValue CHECK_BLOCKER_FOR_ALLY_HEAL;

    public static final ForgeConfigSpec.BooleanValue CHECK_BLOCKER_FOR_ALLY_BUFF;

    public static final ForgeConfigSpec.BooleanValue CHECK_ALLY_BLOCKER_FOR_TARGET_ENEMY;

    /**
     * The handles for the melee section start here. The distance pair below is not corrected on
     * load, so the hit confirm distance may be set lower than the start distance.
     */
    public static final ForgeConfigSpec.DoubleValue MELEE_START_DISTANCE;

    public static final ForgeConfigSpec.DoubleValue MELEE_HIT_CONFIRM_DISTANCE;

    public static final ForgeConfigSpec.BooleanValue ENABLE_MELEE_CHARGE;

    public static final ForgeConfigSpec.DoubleValue CHARGE_SPEED;

    /**
     * Charge duration and charge cooldown are both in ticks and may be 0.
     */
    public static final ForgeConfigSpec.IntValue CHARGE_DURATION_TICKS;

    public static final ForgeConfigSpec.IntValue CHARGE_COOLDOWN_TICKS;

    public static final ForgeConfigSpec.IntValue MELEE_COOLDOWN_TICKS;

    /**
     * Applies after a sword attack to both offensive and support spells, as its option comment
     * describes.
     */
    public static final ForgeConfigSpec.IntValue SPELL_LOCK_AFTER_SWORD_TICKS;

    public static final ForgeConfigSpec.BooleanValue ALLOW_SPELLS_DURING_CHARGE;

    /**
     * The handles for the personal_potion section start here. The thresholds, chance and cooldowns
     * below concern the wizard drinking potions itself.
     */
    public static final ForgeConfigSpec.BooleanValue ENABLE_PERSONAL_HEALING_POTION;

    public static final ForgeConfigSpec.DoubleValue COMBAT_POTION_HEALTH_RATIO;

    public static final ForgeConfigSpec.DoubleValue IDLE_POTION_HEALTH_RATIO;

    /**
     * A probability from 0.0 to 1.0. At the default of 1.0, every eligible moment starts the
     * action.
     */
    public static final ForgeConfigSpec.DoubleValue POTION_DRINK_CHANCE;

    public static final ForgeConfigSpec.IntValue COMBAT_POTION_COOLDOWN_TICKS;

    public static final ForgeConfigSpec.IntValue IDLE_POTION_COOLDOWN_TICKS;

    public static final ForgeConfigSpec.DoubleValue POTION_MIN_START_DISTANCE;

    /**
     * The lower bound is 1, so a blocked potion attempt always has at least one tick of retreat
     * before it is cancelled.
     */
    public static final ForgeConfigSpec.IntValue POTION_RETREAT_ATTEMPT_TICKS;

    public static final ForgeConfigSpec.DoubleValue POTION_RETREAT_SPEED;

    /**
     * The handles for the thrown_potion section start here. The three effect lists at the end of
     * the section decide which potions qualify for each role.
     */
    public static final ForgeConfigSpec.DoubleValue THROWN_POTION_RANGE;

    public static final ForgeConfigSpec.DoubleValue THROWN_HEAL_HEALTH_RATIO;

    public static final ForgeConfigSpec.IntValue THROWN_HEAL_COOLDOWN_TICKS;

    public static final ForgeConfigSpec.IntValue THROWN_BUFF_COOLDOWN_TICKS;

    public static final ForgeConfigSpec.IntValue THROWN_HARM_COOLDOWN_TICKS;

    public static final ForgeConfigSpec.BooleanValue THROW_HEALING_POTIONS;

    public static final ForgeConfigSpec.BooleanValue THROW_BUFF_POTIONS;

    public static final ForgeConfigSpec.BooleanValue THROW_HARMFUL_POTIONS;

    public static final ForgeConfigSpec.DoubleValue POTION_THROW_SPEED;

    public static final ForgeConfigSpec.DoubleValue POTION_THROW_INACCURACY;

    public static final ForgeConfigSpec.BooleanValue PRIORITIZE_OWNER_FOR_POTIONS;

    /**
     * This list and the two after it are checked per entry by isValidResourceId. handleConfigEvent
     * calls WizardPotionSystem.refreshConfigCaches after each load, so code that reads these lists
     * through those caches sees edits without a restart.
     */
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> ALLOWED_HEAL_EFFECTS;

    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> ALLOWED_BUFF_EFFECTS;

    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> ALLOWED_HARM_EFFECTS;

    /**
     * The handles for the follow section start here. Speeds are navigation multipliers and
     * distances are in blocks.
     */
    public static final ForgeConfigSpec.DoubleValue FOLLOW_SPEED;

    public static final ForgeConfigSpec.DoubleValue FOLLOW_START_DISTANCE;

    /**
     * Kept strictly below FOLLOW_START_DISTANCE on every load. A stop distance at or above the
     * start distance is rewritten to start minus 0.1, and to 0.0 when the start distance is not
     * positive.
     */
    public static final ForgeConfigSpec.DoubleValue FOLLOW_STOP_DISTANCE;

    public static final ForgeConfigSpec.DoubleValue FOLLOW_TELEPORT_DISTANCE;

    public static final ForgeConfigSpec.DoubleValue COMBAT_TELEPORT_DISTANCE;

    public static final ForgeConfigSpec.IntValue FOLLOW_TELEPORT_DELAY_TICKS;

    public static final ForgeConfigSpec.DoubleValue CLEAR_TARGET_OWNER_DISTANCE;

    /**
     * The handles for the guard_stay section start here. GUARD_PATROL_RADIUS is lowered to this
     * radius on load whenever it is larger.
     */
    public static final ForgeConfigSpec.DoubleValue GUARD_RADIUS;

    public static final ForgeConfigSpec.DoubleValue GUARD_PATROL_RADIUS;

    public static final ForgeConfigSpec.DoubleValue GUARD_CHASE_MAX_DISTANCE;

    public static final ForgeConfigSpec.DoubleValue GUARD_PATROL_SPEED;

    public static final ForgeConfigSpec.DoubleValue GUARD_RETURN_SPEED;

    /**
     * When true, the guard may chase outside GUARD_RADIUS, but only up to GUARD_CHASE_MAX_DISTANCE
     * from the guard center.
     */
    public static final ForgeConfigSpec.BooleanValue GUARD_CAN_CHASE_OUTSIDE_RADIUS;

    public static final ForgeConfigSpec.BooleanValue STAY_CAN_ROTATE;

    public static final ForgeConfigSpec.BooleanValue STAY_CAN_STRAFE;

    public static final ForgeConfigSpec.BooleanValue STAY_CAN_MELEE;

    /**
     * The handles for the item_pickup section start here.
     */
    public static final ForgeConfigSpec.DoubleValue ITEM_SEARCH_RANGE;

    public static final ForgeConfigSpec.DoubleValue ITEM_PICKUP_SPEED;

    public static final ForgeConfigSpec.DoubleValue ITEM_PICKUP_DISTANCE;

    /**
     * The lower bound is 1, so scans run at most once per tick and the interval is never zero.
     */
    public static final ForgeConfigSpec.IntValue ITEM_SCAN_INTERVAL_TICKS;

    public static final ForgeConfigSpec.DoubleValue FOLLOW_ITEM_PICKUP_MAX_DISTANCE;

    public static final ForgeConfigSpec.BooleanValue GUARD_ONLY_PICK_ITEMS_INSIDE_RADIUS;

    /**
     * An empty whitelist means every item is allowed, while the blacklist still excludes its
     * entries. Both lists are checked per entry only for the modid:name shape.
     */
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> ITEM_PICKUP_WHITELIST;

    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> ITEM_PICKUP_BLACKLIST;

    /**
     * The handles for the attributes section start here. BASE_HEALTH alone has a lower bound of
     * 1.0 instead of 0.0, so maximum health can never be configured to zero.
     */
    public static final ForgeConfigSpec.DoubleValue BASE_HEALTH;

    public static final ForgeConfigSpec.DoubleValue BASE_MOVEMENT_SPEED;

    public static final ForgeConfigSpec.DoubleValue BASE_FOLLOW_RANGE;

    public static final ForgeConfigSpec.DoubleValue BASE_ARMOR;

    public static final ForgeConfigSpec.DoubleValue BASE_KNOCKBACK_RESISTANCE;

    public static final ForgeConfigSpec.DoubleValue BASE_ATTACK_DAMAGE;

    public static final ForgeConfigSpec.DoubleValue BASE_ATTACK_SPEED;

    /**
     * This handle and the next two are capped by MAGIC_ATTRIBUTE_MAX_VALUE instead of
     * CONFIG_MAX_DOUBLE_VALUE. Their neutral value is 1.0.
     */
    public static final ForgeConfigSpec.DoubleValue BASE_SPELL_POWER;

    public static final ForgeConfigSpec.DoubleValue BASE_COOLDOWN_REDUCTION;

    public static final ForgeConfigSpec.DoubleValue BASE_CAST_TIME_REDUCTION;

    /**
     * The handles for the summoning section start here. The ritual duration has a lower bound of
     * 1, while the staff cooldown may be 0.
     */
    public static final ForgeConfigSpec.IntValue SUMMON_STAFF_COOLDOWN_TICKS;

    public static final ForgeConfigSpec.IntValue SUMMON_RITUAL_DURATION_TICKS;

    public static final ForgeConfigSpec.BooleanValue SUMMON_RITUAL_PARTICLES;

    public static final ForgeConfigSpec.BooleanValue SUMMON_RITUAL_SOUNDS;

    public static final ForgeConfigSpec.BooleanValue CONSUME_SUMMON_ITEM;

    public static final ForgeConfigSpec.BooleanValue OWNERLESS_WIZARD_CAN_BE_CLAIMED;

    public static final ForgeConfigSpec.BooleanValue CREATIVE_CAN_MANAGE_OWNED_WIZARD;

    /**
     * The handles for the carrier section start here. Turning CARRIER_ENABLED off leaves existing
     * bindings in place and only blocks use.
     */
    public static final ForgeConfigSpec.BooleanValue CARRIER_ENABLED;

    public static final ForgeConfigSpec.IntValue CARRIER_TELEPORT_COOLDOWN_TICKS;

    public static final ForgeConfigSpec.IntValue CARRIER_BIND_COOLDOWN_TICKS;

    public static final ForgeConfigSpec.IntValue CARRIER_COMBAT_LOCK_TICKS;

    public static final ForgeConfigSpec.BooleanValue CARRIER_FORCE_LOAD_WIZARD_CHUNK;

    public static final ForgeConfigSpec.BooleanValue CARRIER_OWNER_ONLY;

    /**
     * The handles for the upgrades section start here. The crystal settings and the three per-slot
     * switches are independent booleans.
     */
    public static final ForgeConfigSpec.BooleanValue WIZARD_UPGRADE_CRYSTAL_ENABLED;

    public static final ForgeConfigSpec.IntValue WIZARD_UPGRADE_CRYSTAL_COOLDOWN_TICKS;

    public static final ForgeConfigSpec.BooleanValue CONSUME_WIZARD_UPGRADE_CRYSTAL;
    public static final ForgeConfigSpec.BooleanValue BAG_UPGRADE_ENABLED;
    public static final ForgeConfigSpec.BooleanValue POTION_UPGRADE_ENABLED;
    public static final ForgeConfigSpec.BooleanValue MELEE_UPGRADE_ENABLED;
    /**
     * Bounded to 0 to 3, which matches the three upgrade kinds switched by the flags above. A
     * value of 0 allows no upgrades to be installed.
     */
    public static final ForgeConfigSpec.IntValue MAXIMUM_INSTALLED_UPGRADES;

    /**
     * The handles for the loot section start here. They cover the boss sigil drop.
     */
    public static final ForgeConfigSpec.BooleanValue FIRE_BOSS_SIGIL_DROP_ENABLED;

    public static final ForgeConfigSpec.DoubleValue FIRE_BOSS_SIGIL_DROP_CHANCE;

    /**
     * Bounded to 0 to 64. When FIRE_BOSS_SIGIL_LOOTING_AFFECTS_COUNT is true, the looting level is
     * added to this base count, so 1 with looting 2 gives 3.
     */
    public static final ForgeConfigSpec.IntValue FIRE_BOSS_SIGIL_DROP_COUNT;

    public static final ForgeConfigSpec.BooleanValue FIRE_BOSS_SIGIL_LOOTING_AFFECTS_COUNT;

    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> FIRE_BOSS_ENTITY_IDS;

    /**
     * Vanilla command permission level, 0 to 4. With the default of 2, players below operator
     * level 2 cannot run the command.
     */
    public static final ForgeConfigSpec.IntValue SPELLROLE_COMMAND_PERMISSION_LEVEL;

    public static final ForgeConfigSpec.IntValue POTIONROLE_COMMAND_PERMISSION_LEVEL;

    public static final ForgeConfigSpec.BooleanValue LEVEL_SKINS_ENABLED;

    /**
     * Bounded to 1 to 3, so it always names one of three texture levels. It is used when
     * LEVEL_SKINS_ENABLED is false.
     */
    public static final ForgeConfigSpec.IntValue FIXED_SKIN_LEVEL;

    static {
        // These two calls run before any section below is pushed, so their entries sit beside
        // these sections in the same file. They must pop every path they push, or every later
        // section would nest under their last one.
        WizardSummonConfig.define(BUILDER);
        CompanionSpellRoleConfig.define(BUILDER);

        // Each push opens a named table in the config file, and the matching pop closes it. Every
        // push in this block is paired with a pop before build().
        BUILDER.push("combat_targeting");

        // Each defineInRange call records a default and inclusive bounds that the file's value is
        // checked against. The comment strings become the comments written into the file.
        TARGET_DETECTION_RANGE = BUILDER
                .comment("Range used to scan for new hostile targets.",
                        "Default = 32.0D")
                .defineInRange("target_detection_range", 32.0D, 0.0D, CONFIG_MAX_DOUBLE_VALUE);

        TARGET_DROP_RANGE = BUILDER
                .comment("A current combat target is dropped outside this range.",
                        "Keep this at or above spell_start_range so a target is not dropped before an offensive cast can begin.",
                        "Default = 32.0D")
                .defineInRange("target_drop_range", 32.0D, 0.0D, CONFIG_MAX_DOUBLE_VALUE);

        SPELL_START_RANGE = BUILDER
                .comment("Maximum distance for starting a new offensive spell.",
                        "Default = 15.0D")
                .defineInRange("spell_start_range", 15.0D, 0.0D, CONFIG_MAX_DOUBLE_VALUE);

        PREFERRED_COMBAT_DISTANCE = BUILDER
                .comment("Distance the wizard tries to maintain during normal ranged combat.",
                        "Default = 11.0D")
                .defineInRange("preferred_combat_distance", 11.0D, 0.0D, CONFIG_MAX_DOUBLE_VALUE);

        RETREAT_DISTANCE = BUILDER
                .comment("Distance at which normal combat movement begins retreating.",
                        "Default = 4.0D")
                .defineInRange("retreat_distance", 4.0D, 0.0D, CONFIG_MAX_DOUBLE_VALUE);

        ENEMY_CLOSE_CAST_RANGE = BUILDER
                .comment("Required range for ENEMY_CLOSE spells.",
                        "Default = 3.0D")
                .defineInRange("enemy_close_cast_range", 3.0D, 0.0D, CONFIG_MAX_DOUBLE_VALUE);

        ENEMY_CLOSE_APPROACH_STOP_DISTANCE = BUILDER
                .comment("Distance where ENEMY_CLOSE approach movement stops.",
                        "Keep this at or below enemy_close_cast_range so the wizard reaches valid casting distance.",
                        "Default = 2.6D")
                .defineInRange("enemy_close_approach_stop_distance", 2.6D, 0.0D, CONFIG_MAX_DOUBLE_VALUE);

        SELF_ESCAPE_TRIGGER_DISTANCE = BUILDER
                .comment("Enemy distance that allows SELF_ESCAPE spells to be cast.",
                        "The wizard uses a ready SELF_ESCAPE spell when its current enemy is at or inside this distance.",
                        "Default = 2.0D")
                .defineInRange("self_escape_trigger_distance", 2.0D, 0.0D, CONFIG_MAX_DOUBLE_VALUE);

        LOST_LINE_OF_SIGHT_MEMORY_TICKS = BUILDER
                .comment("How long a hidden target is chased before being dropped.",
                        "Default = 200")
                .defineInRange("lost_line_of_sight_memory_ticks", 200, 0, CONFIG_MAX_VALUE);

        SWITCH_TO_VISIBLE_ENEMY = BUILDER
                .comment("Switch to another visible enemy when the current target is hidden.",
                        "Default = true")
                .define("switch_to_visible_enemy", true);

        PRIORITIZE_NEAREST_ENEMY = BUILDER
                .comment("Prefer the nearest valid enemy when several are available.",
                        "Default = true")
                .define("prioritize_nearest_enemy", true);

        PRIORITIZE_OWNER_ATTACK_TARGET = BUILDER
                .comment("Prioritize the enemy most recently attacked by the owner.",
                        "Default = true")
                .define("prioritize_owner_attack_target", true);

        PRIORITIZE_OWNER_ATTACKER = BUILDER
                .comment("Prioritize an enemy attacking the owner.",
                        "Default = true")
                .define("prioritize_owner_attacker", true);

        RECAST_REPLACEMENT_SEARCH_RANGE = BUILDER
                .comment("Range used to find a replacement target during recasts.",
                        "Default = 32.0D")
                .defineInRange("recast_replacement_search_range", 32.0D, 0.0D, CONFIG_MAX_DOUBLE_VALUE);

        ATTACK_MIN_COOLDOWN_TICKS = BUILDER
                .comment("Minimum random delay after an offensive spell.",
                        "Default = 10")
                .defineInRange("attack_min_cooldown_ticks", 10, 0, CONFIG_MAX_VALUE);

        ATTACK_MAX_COOLDOWN_TICKS = BUILDER
                .comment("Maximum random delay after an offensive spell.",
                        "Default = 30")
                .defineInRange("attack_max_cooldown_ticks", 30, 0, CONFIG_MAX_VALUE);

        // Uses a pattern-matching instanceof, so null or a non-String value fails validation. Only
        // the two words are accepted, in any letter case.
        UNKNOWN_SPELL_DEFAULT_ROLE = BUILDER
                .comment(
                        "Role used for spells not listed in built-in or config role lists. Allowed: enemy, ignore.",
                        "Default = ignore. This is safer for unknown summon, placement and utility spells."
                )
                .define("unknown_spell_default_role", "ignore", value -> value instanceof String role
                        && (role.equalsIgnoreCase("enemy") || role.equalsIgnoreCase("ignore")));

        // Closes combat_targeting so the recast options are not nested inside it.
        BUILDER.pop();

        BUILDER.push("recast");

        ENABLE_RECASTS = BUILDER
                .comment("Enable automatic spell recasts.", "Default = true")
                .define("enable_recasts", true);

        RECAST_DELAY_TICKS = BUILDER
                .comment("Delay between successful recasts.", "Default = 20")
                .defineInRange("recast_delay_ticks", 20, 0, CONFIG_MAX_VALUE);

        RECAST_WINDOW_TICKS = BUILDER
                .comment("Maximum time allowed to position and use the next recast after its delay ends.",
                        "The recast delay does not consume this window.",
                        "Default = 80")
                .defineInRange("recast_window_ticks", 80, 1, CONFIG_MAX_VALUE);

        RECAST_STALL_TIMEOUT_TICKS = BUILDER
                .comment("Clear an active recast lock when its goal makes no progress for this many server ticks.",
                        "This prevents potion and melee actions from remaining blocked after another goal pre-empts recasting.",
                        "Default = 200")
                .defineInRange("recast_stall_timeout_ticks", 200, 1, CONFIG_MAX_VALUE);

        MAX_RECAST_COUNT = BUILDER
                .comment("Maximum total cast count accepted from a recastable spell, including the initial cast.",
                        "Default = 32")
                .defineInRange("max_recast_count", 32, 1, CONFIG_MAX_VALUE);

        // The default list, five spell IDs, is what a new file receives. The method reference
        // validates every element.
        NEVER_RECAST_SPELLS = BUILDER
                .comment("Spell IDs that must never be automatically recast, even if their configured role is not SUMMON.",
                        "Use this for summon, placement or utility spells from other mods.",
                        "Built-in Iron's Spells summons are protected independently as well.")
                .defineList("never_recast_spells",
                        List.of(
                                "irons_spellbooks:raise_dead",
                                "irons_spellbooks:summon_vex",
                                "irons_spellbooks:summon_polar_bear",
                                "irons_spellbooks:summon_swords",
                                "irons_spellbooks:summon_horse"
                        ),
                        WizardGameplayConfig::isValidResourceId);

        CONTINUE_RECAST_ON_TARGET_CHANGE = BUILDER
                .comment("Continue offensive recasts on a new visible enemy when the active target changes or dies.",
                        "Default = true")
                .define("continue_recast_on_target_change", true);

        BLOCK_POTIONS_DURING_RECAST = BUILDER
                .comment("Prevent personal and thrown potion actions during an active recast sequence.",
                        "Default = true")
                .define("block_potions_during_recast", true);

        BLOCK_MELEE_DURING_RECAST = BUILDER
                .comment("Prevent new melee attacks during an active recast sequence.",
                        "Default = true")
                .define("block_melee_during_recast", true);

        PAUSE_CHARGE_DURING_RECAST = BUILDER
                .comment("Pause charge movement and timer during active recasts.",
                        "Default = true")
                .define("pause_charge_during_recast", true);

        BUILDER.pop();

        BUILDER.push("support");

        SUPPORT_SEARCH_RANGE = BUILDER
                .comment("Range used to search for heal and buff targets.",
                        "Default = 20.0D")
                .defineInRange("support_search_range", 20.0D, 0.0D, CONFIG_MAX_DOUBLE_VALUE);

        SUMMON_CONTROL_SEARCH_RANGE = BUILDER
                .comment("Range used to search for the wizard's own summons that need control spells.",
                        "Default = 20.0D")
                .defineInRange("summon_control_search_range", 20.0D, 0.0D, CONFIG_MAX_DOUBLE_VALUE);

        // Still defined so that an existing value under this key can be read and carried into the
        // three role-specific distances by sanitizeDependentValues.
        SUPPORT_CAST_DISTANCE = BUILDER
                .comment("Legacy shared prepared-cast distance kept for existing config files.",
                        "New installations should use the four role-specific distances below.",
                        "Default = 6.0D")
                .defineInRange("support_cast_distance", 6.0D, 0.0D, CONFIG_MAX_DOUBLE_VALUE);

        ALLY_HEAL_CAST_DISTANCE = BUILDER
                .comment("Required distance for ALLY_HEAL prepared casts.",
                        "Keep this at or below support_search_range so selected allies can be reached for casting.",
                        "Default = 6.0D")
                .defineInRange("ally_heal_cast_distance", 6.0D, 0.0D, CONFIG_MAX_DOUBLE_VALUE);

        ALLY_BUFF_CAST_DISTANCE = BUILDER
                .comment("Required distance for ALLY_BUFF prepared casts.",
                        "Keep this at or below support_search_range so selected allies can be reached for casting.",
                        "Default = 6.0D")
                .defineInRange("ally_buff_cast_distance", 6.0D, 0.0D, CONFIG_MAX_DOUBLE_VALUE);

        TARGET_ENEMY_CAST_DISTANCE = BUILDER
                .comment("Required distance for TARGET_ENEMY prepared casts.",
                        "Keep this at or below target_detection_range/recast_replacement_search_range for consistent target selection.",
                        "Default = 11.0D")
                .defineInRange("target_enemy_cast_distance", 11.0D, 0.0D, CONFIG_MAX_DOUBLE_VALUE);

        SUMMON_CONTROL_CAST_DISTANCE = BUILDER
                .comment("Required distance for SUMMON_CONTROL prepared casts.",
                        "Keep this at or below summon_control_search_range so found summons can be reached for casting.",
                        "Default = 6.0D")
                .defineInRange("summon_control_cast_distance", 6.0D, 0.0D, CONFIG_MAX_DOUBLE_VALUE);

        // Starts as an empty list. Each added entry has to pass isValidBuffEffectMapping.
        CUSTOM_BUFF_EFFECT_MAPPINGS = BUILDER
                .comment("Optional spell-to-effect mappings used to avoid repeatedly casting custom buff spells.",
                        "Format: modid:spell=modid:effect",
                        "Example: other_magic:stone_skin=other_magic:stone_skin",
                        "Built-in Iron's Spells mappings do not need to be listed.")
                .defineList("custom_buff_effect_mappings", List.of(), WizardGameplayConfig::isValidBuffEffectMapping);

        // Ratio options use 0.0 to 1.0 as their bounds, not the shared maximum.
        ALLY_HEAL_HEALTH_RATIO = BUILDER
                .comment("Allies are considered for healing below this health ratio.",
                        "Default = 0.99D")
                .defineInRange("ally_heal_health_ratio", 0.99D, 0.0D, 1.0D);

        SELF_HEAL_HEALTH_RATIO = BUILDER
                .comment("The wizard prioritizes SELF_HEAL below this health ratio.",
                        "Default = 0.55D")
                .defineInRange("self_heal_health_ratio", 0.55D, 0.0D, 1.0D);

        PRIORITIZE_OWNER_FOR_HEALING = BUILDER
                .comment("Give the owner additional healing priority.",
                        "Default = true")
                .define("prioritize_owner_for_healing", true);

        PRIORITIZE_LOWEST_HEALTH_ALLY = BUILDER
                .comment("Prefer the ally with the lowest health ratio within the same priority group.",
                        "Default = true")
                .define("prioritize_lowest_health_ally", true);

        PRIORITIZE_OWNER_FOR_BUFFS = BUILDER
                .comment("Give the owner additional ally-buff priority.",
                        "Default = true")
                .define("prioritize_owner_for_buffs", true);

        SUPPORT_PREPARE_TICKS = BUILDER
                .comment("Preparation time before prepared support/targeted casts.",
                        "Keep this at or below support_max_prepare_ticks.",
                        "Default = 20")
                .defineInRange("support_prepare_ticks", 20, 0, CONFIG_MAX_VALUE);

        // The lower bound of 1 keeps each prepared-cast phase from having a zero time budget.
        SUPPORT_MAX_PREPARE_TICKS = BUILDER
                .comment("Maximum time allowed for each prepared-cast phase: approaching first, then preparation.",
                        "Default = 60")
                .defineInRange("support_max_prepare_ticks", 60, 1, CONFIG_MAX_VALUE);

        FAILED_SUPPORT_COOLDOWN_TICKS = BUILDER
                .comment("Delay before retrying a failed prepared spell on the same target.",
                        "Default = 40")
                .defineInRange("failed_support_cooldown_ticks", 40, 0, CONFIG_MAX_VALUE);

        SUPPORT_REQUIRED_VISIBLE_TICKS = BUILDER
                .comment("Continuous visible ticks required before an ally can be selected for healing or buffs.",
                        "Set to 0 to disable the visibility warm-up.",
                        "Default = 7")
                .defineInRange("support_required_visible_ticks", 7, 0, CONFIG_MAX_VALUE);

        CHECK_BLOCKER_FOR_ALLY_HEAL = BUILDER
                .comment("Do not cast ALLY_HEAL through another living entity.",
                        "Default = true")
                .define("check_blocker_for_ally_heal", true);

        CHECK_BLOCKER_FOR_ALLY_BUFF = BUILDER
                .comment("Do not cast ALLY_BUFF through another living entity.",
                        "Default = true")
                .define("check_blocker_for_ally_buff", true);

        CHECK_ALLY_BLOCKER_FOR_TARGET_ENEMY = BUILDER
                .comment("Do not cast TARGET_ENEMY when an ally blocks the line.",
                        "Default = true")
                .define("check_ally_blocker_for_target_enemy", true);

        BUILDER.pop();

        BUILDER.push("melee");

        // No correction ties these two melee distances together. The relation stated in their
        // comments is left to whoever edits the file.
        MELEE_START_DISTANCE = BUILDER
                .comment("Distance at which a melee swing may start.",
                        "melee_hit_confirm_distance is normally equal to or slightly above this value to allow for movement during the delayed hit frame.",
                        "Default = 2.0D")
                .defineInRange("melee_start_distance", 2.0D, 0.0D, CONFIG_MAX_DOUBLE_VALUE);

        MELEE_HIT_CONFIRM_DISTANCE = BUILDER
                .comment("Maximum distance at the delayed damage frame.",
                        "Keep this at or above melee_start_distance unless you intentionally want some started swings to miss.",
                        "Default = 2.5D")
                .defineInRange("melee_hit_confirm_distance", 2.5D, 0.0D, CONFIG_MAX_DOUBLE_VALUE);

        ENABLE_MELEE_CHARGE = BUILDER
                .comment("Enable timed and continuous melee charge movement.",
                        "When disabled, the wizard can still perform ordinary close-range melee swings.",
                        "Default = true")
                .define("enable_melee_charge", true);

        CHARGE_SPEED = BUILDER
                .comment("Navigation speed during sword charge.",
                        "Default = 1.35D")
                .defineInRange("charge_speed", 1.35D, 0.0D, CONFIG_MAX_DOUBLE_VALUE);

        CHARGE_DURATION_TICKS = BUILDER
                .comment("Duration of a timed charge.",
                        "Default = 120")
                .defineInRange("charge_duration_ticks", 120, 0, CONFIG_MAX_VALUE);

        CHARGE_COOLDOWN_TICKS = BUILDER
                .comment("Cooldown after a timed charge.",
                        "Default = 200")
                .defineInRange("charge_cooldown_ticks", 200, 0, CONFIG_MAX_VALUE);

        MELEE_COOLDOWN_TICKS = BUILDER
                .comment("Delay between sword swings.",
                        "Default = 20")
                .defineInRange("melee_cooldown_ticks", 20, 0, CONFIG_MAX_VALUE);

        SPELL_LOCK_AFTER_SWORD_TICKS = BUILDER
                .comment("Time offensive/support spells are blocked after a sword attack.",
                        "Default = 40")
                .defineInRange("spell_lock_after_sword_ticks", 40, 0, CONFIG_MAX_VALUE);

        ALLOW_SPELLS_DURING_CHARGE = BUILDER
                .comment("Allow normal spell casts while charge mode is active.",
                        "Default = true")
                .define("allow_spells_during_charge", true);

        BUILDER.pop();

        BUILDER.push("personal_potion");

        ENABLE_PERSONAL_HEALING_POTION = BUILDER
                .comment("Enable the wizard personal healing-potion action.",
                        "Default = true")
                .define("enable_personal_healing_potion", true);

        COMBAT_POTION_HEALTH_RATIO = BUILDER
                .comment("Use a personal potion in combat below this health ratio.",
                        "Default = 0.35D")
                .defineInRange("combat_potion_health_ratio", 0.35D, 0.0D, 1.0D);

        IDLE_POTION_HEALTH_RATIO = BUILDER
                .comment("Use a personal potion out of combat below this health ratio.",
                        "Default = 0.99D")
                .defineInRange("idle_potion_health_ratio", 0.99D, 0.0D, 1.0D);

        POTION_DRINK_CHANCE = BUILDER
                .comment("Chance to begin an eligible personal potion action.",
                        "Default = 1.0D")
                .defineInRange("potion_drink_chance", 1.0D, 0.0D, 1.0D);

        COMBAT_POTION_COOLDOWN_TICKS = BUILDER
                .comment("Cooldown after a combat personal potion.",
                        "Default = 160")
                .defineInRange("combat_potion_cooldown_ticks", 160, 0, CONFIG_MAX_VALUE);

        IDLE_POTION_COOLDOWN_TICKS = BUILDER
                .comment("Cooldown after an out-of-combat personal potion.",
                        "Default = 100")
                .defineInRange("idle_potion_cooldown_ticks", 100, 0, CONFIG_MAX_VALUE);

        POTION_MIN_START_DISTANCE = BUILDER
                .comment("Required enemy distance before drinking starts.",
                        "This is a personal-potion safety distance and is independent from thrown_potion_range.",
                        "Default = 2.0D")
                .defineInRange("potion_min_start_distance", 2.0D, 0.0D, CONFIG_MAX_DOUBLE_VALUE);

        POTION_RETREAT_ATTEMPT_TICKS = BUILDER
                .comment("Maximum retreat time before a blocked potion attempt is cancelled.",
                        "Default = 80")
                .defineInRange("potion_retreat_attempt_ticks", 80, 1, CONFIG_MAX_VALUE);

        POTION_RETREAT_SPEED = BUILDER
                .comment("Backward strafe speed while creating potion distance.",
                        "Default = 0.65D")
                .defineInRange("potion_retreat_speed", 0.65D, 0.0D, CONFIG_MAX_DOUBLE_VALUE);

        BUILDER.pop();

        BUILDER.push("thrown_potion");

        THROWN_POTION_RANGE = BUILDER
                .comment("Targeting range for thrown potions.",
                        "Default = 12.0D")
                .defineInRange("thrown_potion_range", 12.0D, 0.0D, CONFIG_MAX_DOUBLE_VALUE);

        THROWN_HEAL_HEALTH_RATIO = BUILDER
                .comment("Throw healing potions at allies below this health ratio.",
                        "Default = 0.99D")
                .defineInRange("thrown_heal_health_ratio", 0.99D, 0.0D, 1.0D);

        THROWN_HEAL_COOLDOWN_TICKS = BUILDER
                .comment("Cooldown between thrown healing potions.",
                        "Default = 200")
                .defineInRange("thrown_heal_cooldown_ticks", 200, 0, CONFIG_MAX_VALUE);

        THROWN_BUFF_COOLDOWN_TICKS = BUILDER
                .comment("Cooldown between thrown buff potions.",
                        "Default = 400")
                .defineInRange("thrown_buff_cooldown_ticks", 400, 0, CONFIG_MAX_VALUE);

        THROWN_HARM_COOLDOWN_TICKS = BUILDER
                .comment("Cooldown between thrown harmful potions.",
                        "Default = 80")
                .defineInRange("thrown_harm_cooldown_ticks", 80, 0, CONFIG_MAX_VALUE);

        THROW_HEALING_POTIONS = BUILDER
                .comment("Allow thrown healing potions.", "Default = true")
                .define("throw_healing_potions", true);

        THROW_BUFF_POTIONS = BUILDER
                .comment("Allow thrown buff potions.", "Default = true")
                .define("throw_buff_potions", true);

        THROW_HARMFUL_POTIONS = BUILDER
                .comment("Allow thrown harmful potions.", "Default = true")
                .define("throw_harmful_potions", true);

        POTION_THROW_SPEED = BUILDER
                .comment("Projectile speed for thrown potions.",
                        "Default = 1.0D")
                .defineInRange("potion_throw_speed", 1.0D, 0.0D, CONFIG_MAX_DOUBLE_VALUE);

        POTION_THROW_INACCURACY = BUILDER
                .comment("Projectile inaccuracy for thrown potions.",
                        "Default = 4.0D")
                .defineInRange("potion_throw_inaccuracy", 4.0D, 0.0D, CONFIG_MAX_DOUBLE_VALUE);

        PRIORITIZE_OWNER_FOR_POTIONS = BUILDER
                .comment("Prioritize the owner for healing and buff potions.",
                        "Default = true")
                .define("prioritize_owner_for_potions", true);

        // Heal, buff and harm lists each default to vanilla effect IDs. The validator checks only
        // their shape, so IDs from other mods with a namespace are accepted as well.
        ALLOWED_HEAL_EFFECTS = BUILDER
                .comment(
                        "Effect IDs that the wizard may use as healing potions.",
                        "Only effects in this list are eligible for the HEAL potion role.",
                        "An empty list disables healing-potion selection even when throw_healing_potions is true.",
                        "Default = ['minecraft:instant_health', 'minecraft:regeneration']"
                )
                .defineList(
                        "allowed_heal_effects",
                        List.of(
                                "minecraft:instant_health",
                                "minecraft:regeneration"
                        ),
                        WizardGameplayConfig::isValidResourceId
                );

        ALLOWED_BUFF_EFFECTS = BUILDER
                .comment(
                        "Effect IDs that the wizard may use as buff potions.",
                        "Only effects in this list are eligible for the BUFF potion role.",
                        "The role determines that these effects are applied only to the wizard and its allies.",
                        "Default = ['minecraft:speed', 'minecraft:haste', 'minecraft:strength', 'minecraft:resistance', 'minecraft:fire_resistance', 'minecraft:water_breathing', 'minecraft:night_vision', 'minecraft:jump_boost', 'minecraft:health_boost', 'minecraft:absorption', 'minecraft:saturation', 'minecraft:luck', 'minecraft:slow_falling']"
                )
                .defineList(
                        "allowed_buff_effects",
                        List.of(
                                "minecraft:speed",
                                "minecraft:haste",
                                "minecraft:strength",
                                "minecraft:resistance",
                                "minecraft:fire_resistance",
                                "minecraft:water_breathing",
                                "minecraft:night_vision",
                                "minecraft:jump_boost",
                                "minecraft:health_boost",
                                "minecraft:absorption",
                                "minecraft:saturation",
                                "minecraft:luck",
                                "minecraft:slow_falling"
                        ),
                        WizardGameplayConfig::isValidResourceId
                );

        ALLOWED_HARM_EFFECTS = BUILDER
                .comment(
                        "Effect IDs that the wizard may use as harmful potions.",
                        "Only effects in this list are eligible for the HARM potion role.",
                        "The role determines that these effects are applied only to attackable enemies.",
                        "An empty list disables harmful-potion selection even when throw_harmful_potions is true.",
                        "Default = ['minecraft:instant_damage', 'minecraft:wither', 'minecraft:mining_fatigue', 'minecraft:hunger', 'minecraft:blindness', 'minecraft:nausea', 'minecraft:levitation', 'minecraft:slowness', 'minecraft:weakness', 'minecraft:poison']"
                )
                .defineList(
                        "allowed_harm_effects",
                        List.of(
                                "minecraft:instant_damage",
                                "minecraft:wither",
                                "minecraft:mining_fatigue",
                                "minecraft:hunger",
                                "minecraft:blindness",
                                "minecraft:nausea",
                                "minecraft:levitation",
                                "minecraft:slowness",
                                "minecraft:weakness",
                                "minecraft:poison"
                        ),
                        WizardGameplayConfig::isValidResourceId
                );

        BUILDER.pop();

        BUILDER.push("follow");

        FOLLOW_SPEED = BUILDER
                .comment("Owner-follow navigation speed.",
                        "Default = 1.05D")
                .defineInRange("follow_speed", 1.05D, 0.0D, CONFIG_MAX_DOUBLE_VALUE);

        FOLLOW_START_DISTANCE = BUILDER
                .comment("Distance at which following starts.",
                        "Default = 15.0D")
                .defineInRange("follow_start_distance", 15.0D, 0.0D, CONFIG_MAX_DOUBLE_VALUE);

        // The range check only requires a value of at least 0.0. Keeping it below
        // follow_start_distance is enforced later by sanitizeDependentValues, not by this
        // definition.
        FOLLOW_STOP_DISTANCE = BUILDER
                .comment("Distance at which following stops.",
                        "Keep this below follow_start_distance to avoid rapid start/stop oscillation.",
                        "Default = 4.0D")
                .defineInRange("follow_stop_distance", 4.0D, 0.0D, CONFIG_MAX_DOUBLE_VALUE);

        FOLLOW_TELEPORT_DISTANCE = BUILDER
                .comment("Out-of-combat owner distance that triggers teleport preparation.",
                        "Default = 20.0D")
                .defineInRange("follow_teleport_distance", 20.0D, 0.0D, CONFIG_MAX_DOUBLE_VALUE);

        COMBAT_TELEPORT_DISTANCE = BUILDER
                .comment("Owner distance that triggers teleport while a combat target exists.",
                        "This is normally at or above follow_teleport_distance so combat does not teleport sooner than normal following.",
                        "Default = 40.0D")
                .defineInRange("combat_teleport_distance", 40.0D, 0.0D, CONFIG_MAX_DOUBLE_VALUE);

        FOLLOW_TELEPORT_DELAY_TICKS = BUILDER
                .comment("Delay before teleporting near the owner.",
                        "Default = 10")
                .defineInRange("follow_teleport_delay_ticks", 10, 0, CONFIG_MAX_VALUE);

        CLEAR_TARGET_OWNER_DISTANCE = BUILDER
                .comment("Drop a combat target when it is this far from the wizard during follow logic.",
                        "Default = 30.0D")
                .defineInRange("clear_target_owner_distance", 30.0D, 0.0D, CONFIG_MAX_DOUBLE_VALUE);

        BUILDER.pop();

        BUILDER.push("guard_stay");

        GUARD_RADIUS = BUILDER
                .comment("Radius of the guard area.",
                        "Default = 16.0D")
                .defineInRange("guard_radius", 16.0D, 0.0D, CONFIG_MAX_DOUBLE_VALUE);

        // The range check alone allows a value above guard_radius. The load handler then clamps
        // it.
        GUARD_PATROL_RADIUS = BUILDER
                .comment("Maximum radius for random guard patrol points.",
                        "Keep this at or below guard_radius so patrol points remain inside the guarded area.",
                        "Default = 12.0D")
                .defineInRange("guard_patrol_radius", 12.0D, 0.0D, CONFIG_MAX_DOUBLE_VALUE);

        GUARD_CHASE_MAX_DISTANCE = BUILDER
                .comment("Maximum distance from guard center while chasing a target.",
                        "Default = 32.0D")
                .defineInRange("guard_chase_max_distance", 32.0D, 0.0D, CONFIG_MAX_DOUBLE_VALUE);

        GUARD_PATROL_SPEED = BUILDER
                .comment("Guard patrol navigation speed.",
                        "Default = 0.85D")
                .defineInRange("guard_patrol_speed", 0.85D, 0.0D, CONFIG_MAX_DOUBLE_VALUE);

        GUARD_RETURN_SPEED = BUILDER
                .comment("Speed used to return to the guard center.",
                        "Default = 1.05D")
                .defineInRange("guard_return_speed", 1.05D, 0.0D, CONFIG_MAX_DOUBLE_VALUE);

        GUARD_CAN_CHASE_OUTSIDE_RADIUS = BUILDER
                .comment("Allow a guard to chase outside the normal guard radius, up to the chase limit.",
                        "Default = true")
                .define("guard_can_chase_outside_radius", true);

        STAY_CAN_ROTATE = BUILDER
                .comment("Allow a staying wizard to face combat targets.",
                        "Default = true")
                .define("stay_can_rotate", true);

        STAY_CAN_STRAFE = BUILDER
                .comment("Allow combat strafing while in Stay mode.",
                        "Default = false")
                .define("stay_can_strafe", false);

        STAY_CAN_MELEE = BUILDER
                .comment("Allow local sword attacks while in Stay mode.",
                        "Default = true")
                .define("stay_can_melee", true);

        BUILDER.pop();

        BUILDER.push("item_pickup");

        ITEM_SEARCH_RANGE = BUILDER
                .comment("Dropped-item search range.",
                        "Default = 12.0D")
                .defineInRange("item_search_range", 12.0D, 0.0D, CONFIG_MAX_DOUBLE_VALUE);

        ITEM_PICKUP_SPEED = BUILDER
                .comment("Navigation speed while collecting an item.",
                        "Default = 1.05D")
                .defineInRange("item_pickup_speed", 1.05D, 0.0D, CONFIG_MAX_DOUBLE_VALUE);

        ITEM_PICKUP_DISTANCE = BUILDER
                .comment("Distance at which the item is collected.",
                        "Default = 1.45D")
                .defineInRange("item_pickup_distance", 1.45D, 0.0D, CONFIG_MAX_DOUBLE_VALUE);

        ITEM_SCAN_INTERVAL_TICKS = BUILDER
                .comment("Delay between dropped-item searches.",
                        "Default = 8")
                .defineInRange("item_scan_interval_ticks", 8, 1, CONFIG_MAX_VALUE);

        FOLLOW_ITEM_PICKUP_MAX_DISTANCE = BUILDER
                .comment("Maximum owner distance for item seeking in Follow mode.",
                        "Default = 14.0D")
                .defineInRange("follow_item_pickup_max_distance", 14.0D, 0.0D, CONFIG_MAX_DOUBLE_VALUE);

        GUARD_ONLY_PICK_ITEMS_INSIDE_RADIUS = BUILDER
                .comment("In Guard mode, seek only items inside the guard area.",
                        "Default = true")
                .define("guard_only_pick_items_inside_radius", true);

        // Starts empty, which means no whitelist restriction applies.
        ITEM_PICKUP_WHITELIST = BUILDER
                .comment("Optional item ID whitelist. Empty means all items are allowed unless blacklisted.",
                        "Default = []")
                .defineList("item_pickup_whitelist", List.of(), WizardGameplayConfig::isValidResourceId);

        ITEM_PICKUP_BLACKLIST = BUILDER
                .comment("Item IDs the wizard must not actively collect.",
                        "Default = []")
                .defineList("item_pickup_blacklist", List.of(), WizardGameplayConfig::isValidResourceId);

        BUILDER.pop();

        BUILDER.push("attributes");

        // The minimum of 1.0 rules out a wizard with zero maximum health.
        BASE_HEALTH = BUILDER
                .comment("Base maximum-health attribute used by a level 1 Allied Wizard.",
                        "Higher levels add wizard_leveling.health_per_level.",
                        "Default = 20.0D")
                .defineInRange("base_health", 20.0D, 1.0D, CONFIG_MAX_DOUBLE_VALUE);

        BASE_MOVEMENT_SPEED = BUILDER
                .comment("Base movement-speed attribute.",
                        "Default = 0.28D")
                .defineInRange("base_movement_speed", 0.28D, 0.0D, CONFIG_MAX_DOUBLE_VALUE);

        BASE_FOLLOW_RANGE = BUILDER
                .comment("Base follow-range attribute.",
                        "Default = 36.0D")
                .defineInRange("base_follow_range", 36.0D, 0.0D, CONFIG_MAX_DOUBLE_VALUE);

        BASE_ARMOR = BUILDER
                .comment("Base armor attribute.",
                        "Default = 0.0D")
                .defineInRange("base_armor", 0.0D, 0.0D, CONFIG_MAX_DOUBLE_VALUE);

        BASE_KNOCKBACK_RESISTANCE = BUILDER
                .comment("Base knockback-resistance attribute. 1.0 means 100% resistance.",
                        "Default = 0.15D")
                .defineInRange("base_knockback_resistance", 0.15D, 0.0D, 1.0D);

        BASE_ATTACK_DAMAGE = BUILDER
                .comment("Base melee attack-damage attribute.",
                        "Default = 1.0D")
                .defineInRange("base_attack_damage", 1.0D, 0.0D, CONFIG_MAX_DOUBLE_VALUE);

        BASE_ATTACK_SPEED = BUILDER
                .comment("Base attack-speed attribute.",
                        "Default = 4.0D")
                .defineInRange("base_attack_speed", 4.0D, 0.0D, CONFIG_MAX_DOUBLE_VALUE);

        BASE_SPELL_POWER = BUILDER
                .comment("Base Iron's Spells spell-power attribute before equipment and level bonuses.",
                        "1.0 is the normal neutral value.",
                        "Higher levels add wizard_leveling.spell_power_per_level.",
                        "Default = 1.0D")
                .defineInRange("base_spell_power", 1.0D, 0.0D, MAGIC_ATTRIBUTE_MAX_VALUE);

        BASE_COOLDOWN_REDUCTION = BUILDER
                .comment("Base Iron's Spells cooldown-reduction attribute before equipment and level bonuses.",
                        "1.0 is the normal neutral value. Values above 1.0 reduce spell cooldowns.",
                        "Higher levels add wizard_leveling.cooldown_reduction_per_level.",
                        "Default = 1.0D")
                .defineInRange("base_cooldown_reduction", 1.0D, 0.0D, MAGIC_ATTRIBUTE_MAX_VALUE);

        BASE_CAST_TIME_REDUCTION = BUILDER
                .comment("Base Iron's Spells cast-time-reduction attribute before equipment and level bonuses.",
                        "1.0 is the normal neutral value. Values above 1.0 shorten cast times.",
                        "Higher levels add wizard_leveling.cast_time_reduction_per_level.",
                        "Default = 1.0D")
                .defineInRange("base_cast_time_reduction", 1.0D, 0.0D, MAGIC_ATTRIBUTE_MAX_VALUE);

        BUILDER.pop();

        BUILDER.push("summoning");

        SUMMON_STAFF_COOLDOWN_TICKS = BUILDER
                .comment("Cooldown after starting a summon ritual.",
                        "Default = 60")
                .defineInRange("summon_staff_cooldown_ticks", 60, 0, CONFIG_MAX_VALUE);

        SUMMON_RITUAL_DURATION_TICKS = BUILDER
                .comment("Duration of the summon ritual.",
                        "Default = 50")
                .defineInRange("summon_ritual_duration_ticks", 50, 1, CONFIG_MAX_VALUE);

        SUMMON_RITUAL_PARTICLES = BUILDER
                .comment("Enable summon ritual particles.",
                        "Default = true")
                .define("summon_ritual_particles", true);

        SUMMON_RITUAL_SOUNDS = BUILDER
                .comment("Enable summon ritual sounds.",
                        "Default = true")
                .define("summon_ritual_sounds", true);

        CONSUME_SUMMON_ITEM = BUILDER
                .comment("Consume one summon item when a ritual starts.",
                        "Default = false")
                .define("consume_summon_item", false);

        OWNERLESS_WIZARD_CAN_BE_CLAIMED = BUILDER
                .comment("Allow a normal player to claim an ownerless command-spawned wizard by interaction.",
                        "Default = false")
                .define("ownerless_wizard_can_be_claimed", false);

        CREATIVE_CAN_MANAGE_OWNED_WIZARD = BUILDER
                .comment("Allow creative players to manage wizards owned by another player.",
                        "Default = false")
                .define("creative_can_manage_owned_wizard", false);

        BUILDER.pop();

        BUILDER.push("carrier");

        CARRIER_ENABLED = BUILDER
                .comment("Enable Wizard Carrier binding, teleporting and combat-lock functionality.",
                        "When disabled, existing bindings are preserved but the carrier cannot be used.",
                        "Default = true")
                .define("carrier_enabled", true);

        CARRIER_TELEPORT_COOLDOWN_TICKS = BUILDER
                .comment("Cooldown after teleporting a bound wizard.",
                        "Default = 200")
                .defineInRange("carrier_teleport_cooldown_ticks", 200, 0, CONFIG_MAX_VALUE);

        CARRIER_BIND_COOLDOWN_TICKS = BUILDER
                .comment("Cooldown after binding or unbinding a carrier.",
                        "Default = 20")
                .defineInRange("carrier_bind_cooldown_ticks", 20, 0, CONFIG_MAX_VALUE);

        CARRIER_COMBAT_LOCK_TICKS = BUILDER
                .comment("Recent-combat lock duration for carrier and summon-staff use.",
                        "Default = 200")
                .defineInRange("carrier_combat_lock_ticks", 200, 0, CONFIG_MAX_VALUE);

        CARRIER_FORCE_LOAD_WIZARD_CHUNK = BUILDER
                .comment("Force-load the last known bound wizard chunk while a bound sigil is present in a player's inventory.",
                        "Sigils left in containers or as dropped items do not renew the loading lease.",
                        "Default = true")
                .define("carrier_force_load_wizard_chunk", true);

        CARRIER_OWNER_ONLY = BUILDER
                .comment("Require the carrier binding owner to use, unbind or teleport it.",
                        "Default = true")
                .define("carrier_owner_only", true);

        BUILDER.pop();


        BUILDER.push("upgrades");

        WIZARD_UPGRADE_CRYSTAL_ENABLED = BUILDER
                .comment("Enable wizard level crystals.",
                        "Default = true")
                .define("wizard_upgrade_crystal_enabled", true);

        WIZARD_UPGRADE_CRYSTAL_COOLDOWN_TICKS = BUILDER
                .comment("Cooldown after using a wizard level crystal.",
                        "Default = 10")
                .defineInRange("wizard_upgrade_crystal_cooldown_ticks", 10, 0, CONFIG_MAX_VALUE);

        CONSUME_WIZARD_UPGRADE_CRYSTAL = BUILDER
                .comment("Consume the level crystal outside creative mode.",
                        "Default = true")
                .define("consume_wizard_upgrade_crystal", true);

        BAG_UPGRADE_ENABLED = BUILDER
                .comment("Enable the bag upgrade slot and its functionality.",
                        "Default = true")
                .define("bag_upgrade_enabled", true);
        POTION_UPGRADE_ENABLED = BUILDER
                .comment("Enable the potion upgrade slot and its functionality.",
                        "Default = true")
                .define("potion_upgrade_enabled", true);
        MELEE_UPGRADE_ENABLED = BUILDER
                .comment("Enable the melee upgrade slot and its functionality.",
                        "Default = true")
                .define("melee_upgrade_enabled", true);
        // The maximum of 3 equals the number of upgrade switches defined just above.
        MAXIMUM_INSTALLED_UPGRADES = BUILDER
                .comment("Maximum number of installed bag, potion and melee upgrades.",
                        "Default = 3")
                .defineInRange("maximum_installed_upgrades", 3, 0, 3);

        BUILDER.pop();

        BUILDER.push("loot");

        FIRE_BOSS_SIGIL_DROP_ENABLED = BUILDER
                .comment("Enable summon-sigil drops from configured bosses.",
                        "Default = true")
                .define("fire_boss_sigil_drop_enabled", true);

        FIRE_BOSS_SIGIL_DROP_CHANCE = BUILDER
                .comment("Chance for a configured boss to receive the summon-sigil drop.",
                        "Default = 1.0D")
                .defineInRange("fire_boss_sigil_drop_chance", 1.0D, 0.0D, 1.0D);

        // The maximum of 64 bounds the base count. A looting bonus can add to it when enabled.
        FIRE_BOSS_SIGIL_DROP_COUNT = BUILDER
                .comment("Base number of summon sigils. Non-stackable sigils are emitted as separate item stacks.",
                        "Default = 1")
                .defineInRange("fire_boss_sigil_drop_count", 1, 0, 64);

        FIRE_BOSS_SIGIL_LOOTING_AFFECTS_COUNT = BUILDER
                .comment("Add the loot-context looting level to the sigil count.",
                        "Default = false")
                .define("fire_boss_sigil_looting_affects_count", false);

        FIRE_BOSS_ENTITY_IDS = BUILDER
                .comment("Entity IDs that can receive the summon-sigil drop.",
                        "Default = ['irons_spellbooks:fire_boss']")
                .defineList(
                        "fire_boss_entity_ids",
                        List.of("irons_spellbooks:fire_boss"),
                        WizardGameplayConfig::isValidResourceId
                );

        BUILDER.pop();

        BUILDER.push("commands");

        // Uses the vanilla permission scale from 0 to 4, so no value outside that scale can be
        // stored.
        SPELLROLE_COMMAND_PERMISSION_LEVEL = BUILDER
                .comment("Required vanilla permission level for /lantenor spellrole.",
                        "0 = everyone, 1-4 = increasing operator permission",
                        "Default = 2")
                .defineInRange("spellrole_command_permission_level", 2, 0, 4);

        POTIONROLE_COMMAND_PERMISSION_LEVEL = BUILDER
                .comment("Required vanilla permission level for /lantenor potionrole.",
                        "0 = everyone, 1-4 = increasing operator permission",
                        "Default = 2")
                .defineInRange("potionrole_command_permission_level", 2, 0, 4);

        BUILDER.pop();

        BUILDER.push("visuals");

        LEVEL_SKINS_ENABLED = BUILDER
                .comment("Use level-specific wizard textures.",
                        "Default = true")
                .define("level_skins_enabled", true);

        // The lower bound of 1 and upper bound of 3 keep the fixed texture level within the three
        // defined levels.
        FIXED_SKIN_LEVEL = BUILDER
                .comment("Texture level used when level skins are disabled.",
                        "Default = 1")
                .defineInRange("fixed_skin_level", 1, 1, 3);

        BUILDER.pop();

        // Runs only after every section has been popped. From here on SPEC is final, and the
        // handles above are bound to it.
        SPEC = BUILDER.build();
    }

    /**
     * Checks only the modid:name shape and does not look up any registry. The value must be a
     * String that is not blank and contains a colon, so "minecraft:speed" passes while "speed", an
     * empty string or a non-String fails.
     */
    private static boolean isValidResourceId(Object value) {
        return value instanceof String text
                && !text.isBlank()
                && text.contains(":");
    }

    /**
     * Accepts a String with exactly one '=' that has text on both sides, where both trimmed halves
     * pass isValidResourceId. For example, "a:b=c:d" finds the separator at index 3; 3 is above 0
     * and below the last index 6, and no second '=' follows, so "a:b" and "c:d" are checked and
     * the entry passes.
     */
    private static boolean isValidBuffEffectMapping(Object value) {
        if (!(value instanceof String text)) {
            return false;
        }
        int separator = text.indexOf('=');
        // Rejects a leading '=' (index 0), a trailing '=' (index length-1), a missing '=' (index
        // -1) and any second '='. For example, "=a:b", "a:b=" and "a:b=c:d=e" all fail here.
        if (separator <= 0 || separator >= text.length() - 1 || text.indexOf('=', separator + 1) >= 0) {
            return false;
        }
        // Trimming here lets " a:b = c:d " validate. The stored entry still keeps those spaces.
        String spellId = text.substring(0, separator).trim();
        String effectId = text.substring(separator + 1).trim();
        return isValidResourceId(spellId) && isValidResourceId(effectId);
    }

    /**
     * Receives initial loading. It shares all of its handling with reloads.
     */
    public static void onConfigLoad(ModConfigEvent.Loading event) {
        handleConfigEvent(event);
    }

    /**
     * Receives reloads after the file changes, so edits to corrected options are checked again at
     * runtime.
     */
    public static void onConfigReload(ModConfigEvent.Reloading event) {
        handleConfigEvent(event);
    }

    /**
     * Synchronized so that a load and a reload cannot interleave their reads, corrections and
     * save. The handler corrects values first, then refreshes dependent state, and saves last.
     */
    private static synchronized void handleConfigEvent(ModConfigEvent event) {
        // Events also arrive for other specs of the same mod. The identity check ignores any event
        // whose spec is not this one.
        if (event.getConfig().getSpec() != SPEC) {
            return;
        }

        // Corrections come before the two refresh calls so that spell roles and potion caches are
        // built from the corrected values, not the raw file contents.
        boolean changed = sanitizeDependentValues();

        CompanionSpellRoleConfig.load();
        WizardPotionSystem.refreshConfigCaches();

        // Writes the file only when a value was corrected. If saving leads to another Reloading
        // event, a second pass over the corrected values finds nothing to change, so saving does
        // not repeat.
        if (changed) {
            SPEC.save();
        }
    }

    /**
     * Enforces four cross-option rules in place and migrates the shared support distance once. It
     * returns true if any handle was set. Each rule is checked independently, and running it again
     * on its own output changes nothing.
     */
    private static boolean sanitizeDependentValues() {
        boolean changed = false;

        double closeRange = ENEMY_CLOSE_CAST_RANGE.get();
        double closeStop = ENEMY_CLOSE_APPROACH_STOP_DISTANCE.get();

        // Clamps the approach stop distance to the cast range so approaching ends inside casting
        // range. For example, a stop of 3.5 with a range of 3.0 becomes 3.0, while 2.6 is left
        // unchanged.
        if (closeStop > closeRange) {
            ENEMY_CLOSE_APPROACH_STOP_DISTANCE.set(closeRange);
            changed = true;
        }

        double followStart = FOLLOW_START_DISTANCE.get();
        double followStop = FOLLOW_STOP_DISTANCE.get();

        // With a positive start distance, the stop distance is pulled to 0.1 below it, clamped at
        // zero. For example, start 15.0 and stop 15.0 give stop 14.9, while start 0.05 and stop
        // 1.0 give max(0.0, -0.05) = 0.0.
        if (followStart > 0.0D && followStop >= followStart) {
            FOLLOW_STOP_DISTANCE.set(Math.max(0.0D, followStart - 0.1D));
            changed = true;
        } else if (followStart <= 0.0D && followStop > 0.0D) {
            FOLLOW_STOP_DISTANCE.set(0.0D);
            changed = true;
        }

        int supportMaximum = SUPPORT_MAX_PREPARE_TICKS.get();

        // Clamps the preparation time to the per-phase maximum. For example, 80 ticks with a
        // maximum of 60 becomes 60, while 20 stays 20.
        if (SUPPORT_PREPARE_TICKS.get() > supportMaximum) {
            SUPPORT_PREPARE_TICKS.set(supportMaximum);
            changed = true;
        }

        double legacySupportDistance = SUPPORT_CAST_DISTANCE.get();

        // Migrates only when the shared distance differs from 6.0 and all three role distances
        // still hold exactly 6.0, compared with Double.compare. For example, a shared value of 8.0
        // copies 8.0 into all three. If any role distance was already changed, such as heal at
        // 5.0, nothing is copied.
        if (Double.compare(legacySupportDistance, 6.0D) != 0
                && Double.compare(ALLY_HEAL_CAST_DISTANCE.get(), 6.0D) == 0
                && Double.compare(ALLY_BUFF_CAST_DISTANCE.get(), 6.0D) == 0
                && Double.compare(SUMMON_CONTROL_CAST_DISTANCE.get(), 6.0D) == 0) {
            // All three distances take the shared value together. After that none of them equals
            // 6.0, so the condition cannot fire again on a later load.
            ALLY_HEAL_CAST_DISTANCE.set(legacySupportDistance);
            ALLY_BUFF_CAST_DISTANCE.set(legacySupportDistance);
            SUMMON_CONTROL_CAST_DISTANCE.set(legacySupportDistance);
            changed = true;
        }

        double guardRadius = GUARD_RADIUS.get();

        // Clamps the patrol radius to the guard radius. For example, a patrol radius of 20.0 with
        // a guard radius of 16.0 becomes 16.0.
        if (GUARD_PATROL_RADIUS.get() > guardRadius) {
            GUARD_PATROL_RADIUS.set(guardRadius);
            changed = true;
        }

        return changed;
    }

    /**
     * Private and empty because every member is static and the class is used only through its
     * static handles and handlers.
     */
    private WizardGameplayConfig() {
    }
}
