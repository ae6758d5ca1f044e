/*
 * Registers a /lantenor command tree with a spellrole branch and a potionrole branch, each
 * offering set, reset, get and list, and each gated by a permission level read from
 * WizardGameplayConfig. Tab completion draws on the spell registry, the Forge mob effect registry
 * and two fixed role-name arrays. Every executor first normalizes its inputs: ids are trimmed,
 * lowercased and parsed as a ResourceLocation, and roles are trimmed, hyphens become underscores,
 * the text is uppercased and looked up as an enum constant. Bad input is reported to the command
 * source with result 0. Valid input reads or writes CompanionSpellRoleConfig or
 * CompanionPotionRoleConfig, and any RuntimeException from those calls is caught and reported
 * rather than propagated.
 */
package org.lantenor.command;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import io.redspace.ironsspellbooks.api.registry.SpellRegistry;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.registries.ForgeRegistries;

import org.lantenor.config.CompanionPotionRoleConfig;
import org.lantenor.config.CompanionSpellRoleConfig;
import org.lantenor.config.WizardGameplayConfig;
import org.lantenor.spell.CompanionSpellRole;
import org.lantenor.spell.CompanionSpellRoles;

/**
 * Static-only holder for the command tree; register is the single entry point and everything else
 * is private plumbing reached from the lambdas it builds.
 */
public final class LanteNorCommands {
    /**
     * Lowercased names of every CompanionSpellRole constant, in enum declaration order, used both
     * for tab completion and for the list in error messages; parseRole uppercases input again, so
     * each entry here round-trips to its constant.
     */
    private static final String[] ROLE_NAMES = Arrays.stream(CompanionSpellRole.values())
            .map(role -> role.name().toLowerCase(Locale.ROOT))
            .toArray(String[]::new);
    /**
     * Suggestions and error messages use this array while parsing goes through PotionRole.valueOf,
     * so a name listed here is only accepted if its uppercased form is a constant of that enum.
     */
    private static final String[] POTION_ROLE_NAMES = {"heal", "buff", "harm"};

    private LanteNorCommands() {
    }

    /**
     * Builds the whole tree once per RegisterCommandsEvent. The requires lambdas call .get() on
     * the config value each time they are evaluated, so a changed permission level applies without
     * rebuilding the tree.
     */
    public static void register(RegisterCommandsEvent event) {
        LiteralArgumentBuilder<CommandSourceStack> root = Commands.m_82127_("lantenor");
        root.then(createSpellRoleBranch("spellrole").requires(source ->
                source.m_6761_(WizardGameplayConfig.SPELLROLE_COMMAND_PERMISSION_LEVEL.get())));
        root.then(createPotionRoleBranch("potionrole").requires(source ->
                source.m_6761_(WizardGameplayConfig.POTIONROLE_COMMAND_PERMISSION_LEVEL.get())));
        event.getDispatcher().register(root);
    }

    /**
     * Shape of the branch: set <spell_id> <role>, reset <spell_id>, get <spell_id>, list <role>.
     * The parsed ResourceLocation is turned back into a string and normalized again by the
     * executor, which keeps one validation path for all subcommands.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> createSpellRoleBranch(String literal) {
        LiteralArgumentBuilder<CommandSourceStack> branch = Commands.m_82127_(literal);

        // Suggestions only assist typing; any ResourceLocation and any single word still reach
        // setRole, which does the real validation.
        branch.then(Commands.m_82127_("set")
                .then(Commands.m_82129_("spell_id", ResourceLocationArgument.m_106984_())
                        .suggests((context, builder) -> suggestSpellIds(builder))
                        .then(Commands.m_82129_("role", StringArgumentType.word())
                                .suggests((context, builder) -> suggestRoles(builder))
                                .executes(context -> setRole(
                                        context.getSource(),
                                        ResourceLocationArgument.m_107011_(context, "spell_id").toString(),
                                        StringArgumentType.getString(context, "role"))))));

        // reset removes only a config override; what role the spell falls back to is decided by
        // CompanionSpellRoles, not here.
        branch.then(Commands.m_82127_("reset")
                .then(Commands.m_82129_("spell_id", ResourceLocationArgument.m_106984_())
                        .suggests((context, builder) -> suggestSpellIds(builder))
                        .executes(context -> resetRole(
                                context.getSource(),
                                ResourceLocationArgument.m_107011_(context, "spell_id").toString()))));

        branch.then(Commands.m_82127_("get")
                .then(Commands.m_82129_("spell_id", ResourceLocationArgument.m_106984_())
                        .suggests((context, builder) -> suggestSpellIds(builder))
                        .executes(context -> getSpellRole(
                                context.getSource(),
                                ResourceLocationArgument.m_107011_(context, "spell_id").toString()))));

        // list takes the role word first and scans spells, the reverse direction of get.
        branch.then(Commands.m_82127_("list")
                .then(Commands.m_82129_("role", StringArgumentType.word())
                        .suggests((context, builder) -> suggestRoles(builder))
                        .executes(context -> listSpellRole(
                                context.getSource(),
                                StringArgumentType.getString(context, "role")))));

        return branch;
    }

    /**
     * Same four-subcommand shape as the spell branch, but ids complete from the mob effect
     * registry and roles from POTION_ROLE_NAMES.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> createPotionRoleBranch(String literal) {
        LiteralArgumentBuilder<CommandSourceStack> branch = Commands.m_82127_(literal);

        branch.then(Commands.m_82127_("set")
                .then(Commands.m_82129_("effect_id", ResourceLocationArgument.m_106984_())
                        .suggests((context, builder) -> suggestEffectIds(builder))
                        .then(Commands.m_82129_("role", StringArgumentType.word())
                                .suggests((context, builder) -> suggestPotionRoles(builder))
                                .executes(context -> setPotionRole(
                                        context.getSource(),
                                        ResourceLocationArgument.m_107011_(context, "effect_id").toString(),
                                        StringArgumentType.getString(context, "role"))))));

        branch.then(Commands.m_82127_("reset")
                .then(Commands.m_82129_("effect_id", ResourceLocationArgument.m_106984_())
                        .suggests((context, builder) -> suggestEffectIds(builder))
                        .executes(context -> resetPotionRole(
                                context.getSource(),
                                ResourceLocationArgument.m_107011_(context, "effect_id").toString()))));

        branch.then(Commands.m_82127_("get")
                .then(Commands.m_82129_("effect_id", ResourceLocationArgument.m_106984_())
                        .suggests((context, builder) -> suggestEffectIds(builder))
                        .executes(context -> getPotionRole(
                                context.getSource(),
                                ResourceLocationArgument.m_107011_(context, "effect_id").toString()))));

        branch.then(Commands.m_82127_("list")
                .then(Commands.m_82129_("role", StringArgumentType.word())
                        .suggests((context, builder) -> suggestPotionRoles(builder))
                        .executes(context -> listPotionRole(
                                context.getSource(),
                                StringArgumentType.getString(context, "role")))));

        return branch;
    }

    /**
     * Rescans the registry keys on every completion request; sorting before filtering keeps the
     * offered ids in alphabetical order.
     */
    private static CompletableFuture<Suggestions> suggestSpellIds(SuggestionsBuilder builder) {
        // Lowercasing the typed text makes matching case-insensitive against registry ids, which
        // are stored lowercase.
        String remaining = builder.getRemainingLowerCase();
        SpellRegistry.REGISTRY.get().getKeys().stream()
                .map(ResourceLocation::toString)
                .sorted()
                .filter(spellId -> matchesSpellSuggestion(spellId, remaining))
                .forEach(builder::suggest);
        return builder.buildFuture();
    }

    /**
     * Same approach as suggestSpellIds, without the namespace alias in the matcher.
     */
    private static CompletableFuture<Suggestions> suggestEffectIds(SuggestionsBuilder builder) {
        String remaining = builder.getRemainingLowerCase();
        ForgeRegistries.MOB_EFFECTS.getKeys().stream()
                .map(ResourceLocation::toString)
                .sorted()
                .filter(effectId -> matchesResourceSuggestion(effectId, remaining))
                .forEach(builder::suggest);
        return builder.buildFuture();
    }

    /**
     * Prefix match only, so empty input offers all three names and "h" offers heal and harm.
     */
    private static CompletableFuture<Suggestions> suggestPotionRoles(SuggestionsBuilder builder) {
        String remaining = builder.getRemainingLowerCase();
        for (String roleName : POTION_ROLE_NAMES) {
            if (roleName.startsWith(remaining)) {
                builder.suggest(roleName);
            }
        }
        return builder.buildFuture();
    }

    /**
     * Accepts an id when the typed text is a prefix of the full id, the namespace or the path, or
     * appears anywhere in the path. Example: "night" and "vision" both match
     * minecraft:night_vision through the path, and "minecraft:n" matches through the full id. Text
     * containing a colon can only match through the full id, because the namespace and path never
     * contain one.
     */
    private static boolean matchesResourceSuggestion(String resourceId, String remaining) {
        // With nothing typed, every id is offered.
        if (remaining.isEmpty()) {
            return true;
        }
        int separator = resourceId.indexOf(':');
        String namespace = separator >= 0 ? resourceId.substring(0, separator) : resourceId;
        String path = separator >= 0 ? resourceId.substring(separator + 1) : resourceId;
        return resourceId.startsWith(remaining)
                || namespace.startsWith(remaining)
                || path.startsWith(remaining)
                || path.contains(remaining);
    }

    /**
     * Same matching rules as matchesResourceSuggestion, applied after the alias rewrite. Example:
     * "irons_spells:fi" becomes "irons_spellbooks:fi" and then matches by full-id prefix. A
     * complete "irons_spellbooks" is never rewritten, because its twelfth character is 'b' where
     * the alias has 's'.
     */
    private static boolean matchesSpellSuggestion(String spellId, String remaining) {
        if (remaining.isEmpty()) {
            return true;
        }
        // Typing the shorter "irons_spells" prefix still matches the irons_spellbooks namespace.
        String normalizedRemaining = remaining.startsWith("irons_spells")
                ? "irons_spellbooks" + remaining.substring("irons_spells".length())
                : remaining;
        int separator = spellId.indexOf(':');
        String namespace = separator >= 0 ? spellId.substring(0, separator) : spellId;
        String path = separator >= 0 ? spellId.substring(separator + 1) : spellId;
        return spellId.startsWith(normalizedRemaining)
                || namespace.startsWith(normalizedRemaining)
                || path.startsWith(normalizedRemaining)
                || path.contains(normalizedRemaining);
    }

    /**
     * Prefix filter over ROLE_NAMES, mirroring suggestPotionRoles.
     */
    private static CompletableFuture<Suggestions> suggestRoles(SuggestionsBuilder builder) {
        String remaining = builder.getRemainingLowerCase();
        for (String roleName : ROLE_NAMES) {
            if (roleName.startsWith(remaining)) {
                builder.suggest(roleName);
            }
        }
        return builder.buildFuture();
    }

    /**
     * Validates the effect id, then the role, then saves; either failure returns 0 before the
     * config is touched. The effect id is checked only for syntax and is never looked up in the
     * effect registry.
     */
    private static int setPotionRole(CommandSourceStack source, String rawEffectId, String rawRole) {
        String effectId = normalizeResourceId(rawEffectId);
        if (effectId == null) {
            source.m_81352_(Component.m_237113_("Invalid effect ID. Use modid:effect_id, for example minecraft:night_vision."));
            return 0;
        }

        // The role is lowercased here and uppercased again in parsePotionRole.
        String normalizedRole = rawRole == null ? "" : rawRole.trim().toLowerCase(Locale.ROOT);
        // parsePotionRole sits inside the try along with the save, but only the save is expected
        // to throw; parsePotionRole turns a bad name into null.
        try {
            CompanionPotionRoleConfig.PotionRole role = parsePotionRole(normalizedRole);
            if (role == null) {
                source.m_81352_(Component.m_237113_("Invalid potion role. Available roles: "
                        + String.join(", ", POTION_ROLE_NAMES)));
                return 0;
            }
            CompanionPotionRoleConfig.setEffectRole(effectId, role);
            // The confirmation uses the enum's own name lowercased rather than the user's
            // spelling, so "Buff" is echoed as "buff".
            source.m_288197_(() -> Component.m_237113_("Set " + effectId + " to "
                    + role.name().toLowerCase(Locale.ROOT) + "."), true);
            return 1;
        } catch (RuntimeException exception) {
            source.m_81352_(Component.m_237113_("Could not save the potion role: " + exception.getMessage()));
            return 0;
        }
    }

    /**
     * Reports success with result 1 whether or not anything was removed; the second argument
     * passed with the message is true only when a removal actually happened.
     */
    private static int resetPotionRole(CommandSourceStack source, String rawEffectId) {
        String effectId = normalizeResourceId(rawEffectId);
        if (effectId == null) {
            source.m_81352_(Component.m_237113_("Invalid effect ID. Use modid:effect_id, for example minecraft:night_vision."));
            return 0;
        }
        try {
            boolean removed = CompanionPotionRoleConfig.clearEffectRole(effectId);
            if (removed) {
                source.m_288197_(() -> Component.m_237113_("Removed " + effectId + " from all potion-role lists."), true);
            } else {
                source.m_288197_(() -> Component.m_237113_(effectId + " was not in a potion-role list."), false);
            }
            return 1;
        } catch (RuntimeException exception) {
            source.m_81352_(Component.m_237113_("Could not save the potion role: " + exception.getMessage()));
            return 0;
        }
    }

    /**
     * An effect can hold several roles at once, so they are lowercased, sorted and joined.
     * Example: {HARM, BUFF} prints "buff, harm". The orElse fallback applies only to an empty
     * stream, which the isEmpty branch already handles.
     */
    private static int getPotionRole(CommandSourceStack source, String rawEffectId) {
        String effectId = normalizeResourceId(rawEffectId);
        if (effectId == null) {
            source.m_81352_(Component.m_237113_("Invalid effect ID. Use modid:effect_id, for example minecraft:night_vision."));
            return 0;
        }
        try {
            Set<CompanionPotionRoleConfig.PotionRole> roles = CompanionPotionRoleConfig.getEffectRoles(effectId);
            if (roles.isEmpty()) {
                source.m_288197_(() -> Component.m_237113_(effectId + " is not assigned to heal, buff or harm."), false);
            } else {
                String roleNames = roles.stream()
                        .map(role -> role.name().toLowerCase(Locale.ROOT))
                        .sorted()
                        .reduce((left, right) -> left + ", " + right)
                        .orElse("unassigned");
                source.m_288197_(() -> Component.m_237113_(effectId + " potion role: " + roleNames + "."), false);
            }
            return 1;
        } catch (RuntimeException exception) {
            source.m_81352_(Component.m_237113_("Could not read the potion role: " + exception.getMessage()));
            return 0;
        }
    }

    /**
     * The role is parsed before the try because parsing cannot throw. The command result is the
     * number of listed effects, so an empty list also yields 0, the same as an error.
     */
    private static int listPotionRole(CommandSourceStack source, String rawRole) {
        CompanionPotionRoleConfig.PotionRole role = parsePotionRole(rawRole);
        if (role == null) {
            source.m_81352_(Component.m_237113_("Invalid potion role. Available roles: "
                    + String.join(", ", POTION_ROLE_NAMES)));
            return 0;
        }
        try {
            List<String> effects = CompanionPotionRoleConfig.getEffects(role);
            String roleName = role.name().toLowerCase(Locale.ROOT);
            if (effects.isEmpty()) {
                source.m_288197_(() -> Component.m_237113_("The " + roleName + " potion-role list is empty."), false);
            } else {
                source.m_288197_(() -> Component.m_237113_(roleName + " potion effects (" + effects.size()
                        + "): " + String.join(", ", effects)), false);
            }
            return effects.size();
        } catch (RuntimeException exception) {
            source.m_81352_(Component.m_237113_("Could not read the potion-role list: " + exception.getMessage()));
            return 0;
        }
    }

    /**
     * Unlike the potion get, this rejects ids that are not keys of SpellRegistry before asking for
     * a role, so a typo gives "Unknown spell ID" rather than a role for a nonexistent spell.
     */
    private static int getSpellRole(CommandSourceStack source, String rawSpellId) {
        String spellId = normalizeSpellId(rawSpellId);
        if (spellId == null) {
            source.m_81352_(Component.m_237113_("Invalid spell ID. Use modid:spell_id, for example irons_spellbooks:raise_hell."));
            return 0;
        }
        ResourceLocation parsed = ResourceLocation.m_135820_(spellId);
        if (parsed == null || !SpellRegistry.REGISTRY.get().getKeys().contains(parsed)) {
            source.m_81352_(Component.m_237113_("Unknown spell ID: " + spellId));
            return 0;
        }

        // Reports the role as CompanionSpellRoles computes it, which may differ from what
        // CompanionSpellRoleConfig stores for this id.
        CompanionSpellRole role = CompanionSpellRoles.getRole(SpellRegistry.getSpell(spellId));
        source.m_288197_(() -> Component.m_237113_(spellId + " spell role: "
                + role.name().toLowerCase(Locale.ROOT) + "."), false);
        return 1;
    }

    /**
     * Computes each registered spell's role through CompanionSpellRoles and keeps the matches, so
     * the work grows with the number of registered spells. Sorting after filtering gives
     * alphabetical output, and the command result is the match count.
     */
    private static int listSpellRole(CommandSourceStack source, String rawRole) {
        CompanionSpellRole role = parseRole(rawRole);
        if (role == null) {
            source.m_81352_(Component.m_237113_("Invalid role. Available roles: " + String.join(", ", ROLE_NAMES)));
            return 0;
        }

        List<String> spells = SpellRegistry.REGISTRY.get().getKeys().stream()
                .map(ResourceLocation::toString)
                .filter(spellId -> CompanionSpellRoles.getRole(SpellRegistry.getSpell(spellId)) == role)
                .sorted()
                .toList();
        String roleName = role.name().toLowerCase(Locale.ROOT);

        if (spells.isEmpty()) {
            source.m_288197_(() -> Component.m_237113_("No registered spells currently use the " + roleName + " role."), false);
        } else {
            source.m_288197_(() -> Component.m_237113_(roleName + " spells (" + spells.size() + "): "
                    + String.join(", ", spells)), false);
        }
        return spells.size();
    }

    /**
     * Only id syntax is checked here, so a well-formed id missing from SpellRegistry is still
     * written to the config, unlike getSpellRole, which rejects it.
     */
    private static int setRole(CommandSourceStack source, String rawSpellId, String rawRole) {
        String spellId = normalizeSpellId(rawSpellId);
        if (spellId == null) {
            source.m_81352_(Component.m_237113_("Invalid spell ID. Use modid:spell_id, for example irons_spellbooks:raise_hell."));
            return 0;
        }

        CompanionSpellRole role = parseRole(rawRole);
        if (role == null) {
            source.m_81352_(Component.m_237113_("Invalid role. Available roles: " + String.join(", ", ROLE_NAMES)));
            return 0;
        }

        try {
            // A RuntimeException from the save is caught below, and the user sees its message
            // instead of a generic command failure.
            CompanionSpellRoleConfig.setSpellRole(spellId, role);
            source.m_288197_(() -> Component.m_237113_("Set " + spellId + " to "
                    + role.name().toLowerCase(Locale.ROOT) + "."), true);
            return 1;
        } catch (RuntimeException exception) {
            source.m_81352_(Component.m_237113_("Could not save the spell role: " + exception.getMessage()));
            return 0;
        }
    }

    /**
     * Like resetPotionRole, this returns 1 whether or not an override existed, and only an actual
     * removal passes true with its message.
     */
    private static int resetRole(CommandSourceStack source, String rawSpellId) {
        String spellId = normalizeSpellId(rawSpellId);
        if (spellId == null) {
            source.m_81352_(Component.m_237113_("Invalid spell ID. Use modid:spell_id, for example irons_spellbooks:raise_hell."));
            return 0;
        }

        try {
            boolean removed = CompanionSpellRoleConfig.clearSpellRoleOverride(spellId);
            if (removed) {
                source.m_288197_(() -> Component.m_237113_("Removed the config override for " + spellId + "."), true);
            } else {
                source.m_288197_(() -> Component.m_237113_(spellId + " did not have a config override."), false);
            }
            return 1;
        } catch (RuntimeException exception) {
            source.m_81352_(Component.m_237113_("Could not save the spell role: " + exception.getMessage()));
            return 0;
        }
    }

    /**
     * Example: " Minecraft:Night_Vision " becomes "minecraft:night_vision". Returning the parsed
     * form's string, not the trimmed input, keeps config keys in the same text form as registry
     * ids; a null parse result is treated as invalid.
     */
    private static String normalizeResourceId(String rawId) {
        if (rawId == null) {
            return null;
        }
        String normalized = rawId.trim().toLowerCase(Locale.ROOT);
        ResourceLocation parsed = ResourceLocation.m_135820_(normalized);
        return parsed == null ? null : parsed.toString();
    }

    /**
     * Accepts any case and hyphens in place of underscores, so "Heal" and " heal " both become
     * HEAL. Unknown names make valueOf throw IllegalArgumentException, which is turned into null
     * for the caller's error message.
     */
    private static CompanionPotionRoleConfig.PotionRole parsePotionRole(String rawRole) {
        if (rawRole == null) {
            return null;
        }
        String normalized = rawRole.trim().replace('-', '_').toUpperCase(Locale.ROOT);
        try {
            return CompanionPotionRoleConfig.PotionRole.valueOf(normalized);
        } catch (IllegalArgumentException exception) {
            return null;
        }
    }

    /**
     * Uses the same steps as normalizeResourceId; spell ids and effect ids are validated the same
     * way.
     */
    private static String normalizeSpellId(String rawSpellId) {
        if (rawSpellId == null) {
            return null;
        }
        String normalized = rawSpellId.trim().toLowerCase(Locale.ROOT);
        ResourceLocation parsed = ResourceLocation.m_135820_(normalized);
        return parsed == null ? null : parsed.toString();
    }

    /**
     * Mirrors parsePotionRole for CompanionSpellRole, so a hyphenated name resolves to the
     * matching underscore constant and anything unknown yields null.
     */
    private static CompanionSpellRole parseRole(String rawRole) {
        if (rawRole == null) {
            return null;
        }
        String normalized = rawRole.trim().replace('-', '_').toUpperCase(Locale.ROOT);
        try {
            return CompanionSpellRole.valueOf(normalized);
        } catch (IllegalArgumentException exception) {
            return null;
        }
    }
}
