/*
 * Exercises /lantenor spellrole on a shared TestWorld and supplies helpers that
 * PotionRoleCommandTest also calls. run executes a line and captures its result with the newest
 * message, complete asks the server's dispatcher for tab suggestions as the console, and fileList
 * reads a key straight from the common config file. Each command check is paired with a check of
 * CompanionSpellRoles or of the file. A command that answers correctly but does not apply or save
 * its change therefore fails.
 */
package org.lantenor.config;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.List;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.mojang.brigadier.suggestion.Suggestion;

import io.redspace.ironsspellbooks.api.registry.SpellRegistry;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.fml.ModLoader;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lantenor.TestWorld;
import org.lantenor.spell.CompanionSpellRole;
import org.lantenor.spell.CompanionSpellRoles;

/** J3: /lantenor spellrole set/get/reset/list, its tab completion, permission and failures. */
class SpellRoleCommandTest {
    @TempDir
    static Path runDir;
    static TestWorld world;

    @BeforeAll
    static void start() {
        world = new TestWorld(runDir);
    }

    /** Runs the line as the source and returns [result, last message]. */
    static Object[] run(CommandSourceStack source, String line) {
        int result = source.getServer().runCommand(source, line);
        List<Component> messages = source.getMessages();
        // Only the newest message is kept, so earlier output sent to the same source does not
        // matter; the message is null when nothing was sent.
        return new Object[] {result, messages.isEmpty() ? null : messages.get(messages.size() - 1).getString()};
    }

    static List<String> complete(String line) throws Exception {
        MinecraftServer server = ModLoader.getServer();
        // Suggestions are computed for the whole line as the console, and only their texts are
        // kept, in the order the dispatcher gives them.
        return server.m_129892_().m_82094_().getCompletionSuggestions(line, server.m_129893_())
                .get().getList().stream().map(Suggestion::getText).toList();
    }

    static List<?> fileList(String path) {
        // The file comes from the spec's config file, so path is a dotted TOML key, and the value
        // is returned as stored.
        try (CommentedFileConfig toml = CommentedFileConfig.builder(WizardGameplayConfig.SPEC.getConfigFile()).sync().build()) {
            toml.load();
            return toml.get(path);
        }
    }

    static CompanionSpellRole fireballRole() {
        return CompanionSpellRoles.getRole(SpellRegistry.getSpell("irons_spellbooks:fireball"));
    }

    @Test
    void setGetResetListAndCompleteSpellRoles() throws Exception {
        CommandSourceStack console = world.server.m_129893_();
        // By default fireball is the only spell with the enemy role.
        assertEquals(List.of(1, "enemy spells (1): irons_spellbooks:fireball"),
                List.of(run(console, "lantenor spellrole list enemy")));

        assertEquals(List.of(1, "Set irons_spellbooks:fireball to ally_heal."),
                List.of(run(console, "lantenor spellrole set irons_spellbooks:fireball ally_heal")));
        assertEquals(List.of(1, "irons_spellbooks:fireball spell role: ally_heal."),
                List.of(run(console, "lantenor spellrole get irons_spellbooks:fireball")));
        assertEquals(CompanionSpellRole.ALLY_HEAL, fireballRole());
        // Set writes the spell into the matching list in the file, not only into memory.
        assertEquals(List.of("irons_spellbooks:fireball"), fileList("spell_roles.ally_heal"));

        assertEquals(List.of(1, "Removed the config override for irons_spellbooks:fireball."),
                List.of(run(console, "lantenor spellrole reset irons_spellbooks:fireball")));
        // Reset empties the ally_heal list, and fireball falls back to its built-in ENEMY role.
        assertEquals(List.of(), fileList("spell_roles.ally_heal"));
        assertEquals(CompanionSpellRole.ENEMY, fireballRole());

        // Spell ids matching the fragment fire are suggested as full ids in sorted order.
        assertEquals(List.of("irons_spellbooks:fire_breath", "irons_spellbooks:fireball", "irons_spellbooks:wall_of_fire"),
                complete("lantenor spellrole set fire"));
        assertEquals(List.of("ally_buff", "ally_heal"),
                complete("lantenor spellrole set irons_spellbooks:fireball al"));
        // An empty role argument suggests all 12 roles that appear in the invalid-role message
        // below.
        assertEquals(12, complete("lantenor spellrole set irons_spellbooks:fireball ").size());
    }

    @Test
    void permissionInvalidIdUnknownSpellAndInvalidRoleAreRefused() {
        ServerPlayer player = world.player("Alex");
        // At level 1, set is refused with the generic argument error and the heal spell keeps
        // SELF_HEAL; at level 2, get succeeds with result 1.
        player.setPermissionLevel(1);
        assertEquals(0, world.server.runCommand(player.m_20203_(), "lantenor spellrole set irons_spellbooks:heal enemy"));
        assertEquals("Incorrect argument for command", player.getChatLog().get(0).getString());
        assertEquals(CompanionSpellRole.SELF_HEAL, CompanionSpellRoles.getRole(SpellRegistry.getSpell("irons_spellbooks:heal")));
        player.setPermissionLevel(2);
        assertEquals(1, run(player.m_20203_(), "lantenor spellrole get irons_spellbooks:heal")[0]);

        CommandSourceStack console = world.server.m_129893_();
        // a:b:c fails in the id parser before the command runs, so the first console message is
        // "Invalid ID".
        world.server.runCommand(console, "lantenor spellrole get a:b:c");
        assertEquals("Invalid ID", console.getMessages().get(0).getString());
        // An unknown but well-formed id fails on set when the role is saved, and on get with the
        // plain lookup message; both give result 0.
        assertEquals(List.of(0, "Could not save the spell role: Unknown spell ID: foo:bar"),
                List.of(run(console, "lantenor spellrole set foo:bar enemy")));
        assertEquals(List.of(0, "Unknown spell ID: foo:bar"), List.of(run(console, "lantenor spellrole get foo:bar")));
        // An unknown role word gives result 0 for set, and for list the message names all 12 valid
        // roles.
        assertEquals(0, run(console, "lantenor spellrole set irons_spellbooks:fireball healer")[0]);
        assertEquals("Invalid role. Available roles: self_heal, self_buff, self_escape, ally_heal, ally_buff, enemy, "
                + "target_enemy, enemy_close, summon, summon_control, counter, ignore", run(console, "lantenor spellrole list healer")[1]);
        // After the refused commands, fireball still has its default role.
        assertEquals(CompanionSpellRole.ENEMY, fireballRole());
    }
}
