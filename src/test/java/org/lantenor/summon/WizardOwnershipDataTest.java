/*
 * Exercises the server-wide ownership record that maps each owner to their wizards and each wizard
 * to a last-known position. The first test adds a wizard to the level and follows it through a
 * move. It then saves the record, injects bad entries into the saved tag and reloads from it, and
 * finally kills the wizard. The second test registers real and made-up wizards for one owner. It
 * checks that cleanupStaleEntries drops an entry at once or only after a grace period, depending
 * on whether a position is known and the wizard still belongs to that owner.
 */
package org.lantenor.summon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lantenor.TestWorld;
import org.lantenor.data.WizardOwnershipData;
import org.lantenor.entity.AlliedWizardEntity;
import org.lantenor.registry.ModEntities;

/** J6: lantenor_wizard_ownership follows joins, moves and deaths, saves and loads, and drops stale entries. */
class WizardOwnershipDataTest {
    @TempDir
    Path runDir;

    @Test
    void tracksJoinMoveDeathAndSurvivesReloadSkippingBadEntries() {
        TestWorld world = new TestWorld(runDir);
        ServerPlayer alice = world.player("alice");
        AlliedWizardEntity wizard = ModEntities.ALLIED_WIZARD.get().m_20615_(world.level);
        wizard.m_7678_(20.5D, 64.0D, 20.5D, 0.0F, 0.0F);
        wizard.setOwner(alice);
        // The owner is set before m_7967_ adds the wizard, and the count is checked right after,
        // so the registration is credited to the join.
        world.level.m_7967_(wizard);
        UUID owner = alice.m_20148_();
        UUID id = wizard.m_20148_();
        WizardOwnershipData data = WizardOwnershipData.get(world.server);
        assertEquals(1, data.count(owner), "join registers the owned wizard");
        assertEquals(new BlockPos(20, 64, 20), data.getLocation(owner, id).orElseThrow().position());

        // Moving from x 20.5, z 20.5 to x 100.5, z -40.5 changes the chunk from (1,1) to (6,-3),
        // since floor(100.5/16) is 6 and floor(-40.5/16) is -3. One tick lets the stored location
        // follow.
        wizard.m_6021_(100.5D, 64.0D, -40.5D);
        world.tick(1);
        assertEquals(wizard.m_20183_(), data.getLocation(owner, id).orElseThrow().position(), "move to another chunk tracked");

        world.level.m_8895_().saveAll();
        // The saved tag is edited in place, and dropLoaded then discards the live instance, so the
        // next get must build a new one from the edited tag.
        CompoundTag saved = world.level.m_8895_().getSavedTag("lantenor_wizard_ownership");
        ListTag owners = saved.m_128437_("Owners", 10);
        CompoundTag badOwner = new CompoundTag();
        // An owner key that is not a UUID, an owner whose wizard list holds a non-UUID string, and
        // a location with an invalid dimension name are each expected to be skipped.
        badOwner.m_128359_("Owner", "not-a-uuid");
        owners.add(badOwner);
        CompoundTag badWizards = new CompoundTag();
        UUID bob = UUID.randomUUID();
        badWizards.m_128359_("Owner", bob.toString());
        ListTag wizards = new ListTag();
        wizards.add(StringTag.m_129297_("garbage"));
        badWizards.m_128365_("Wizards", wizards);
        owners.add(badWizards);
        CompoundTag badLocation = new CompoundTag();
        badLocation.m_128362_("Wizard", UUID.randomUUID());
        badLocation.m_128359_("Dimension", "Not A Dimension!");
        saved.m_128437_("Locations", 10).add(badLocation);
        world.level.m_8895_().dropLoaded();

        WizardOwnershipData loaded = WizardOwnershipData.get(world.server);
        assertTrue(loaded != data);
        assertEquals(1, loaded.count(owner));
        assertEquals(0, loaded.count(bob));
        assertEquals(wizard.m_20183_(), loaded.getLocation(owner, id).orElseThrow().position());
        // Saving the reloaded data into an empty tag yields one location, so the entry with the
        // bad dimension did not survive the load.
        assertEquals(1, loaded.m_7176_(new CompoundTag()).m_128437_("Locations", 10).size());

        // Damage of 1000 kills the wizard; its death must clear both the owner's count and the
        // lookup by wizard id alone.
        wizard.m_6469_(wizard.m_269291_().m_269264_(), 1000.0F);
        assertFalse(wizard.m_6084_());
        assertEquals(0, loaded.count(owner), "death unregisters");
        assertTrue(loaded.getLocation(id).isEmpty());
    }

    @Test
    void cleanupDropsGoneAndReownedWizardsAfterGrace() {
        TestWorld world = new TestWorld(runDir);
        ServerPlayer alice = world.player("alice");
        ServerPlayer bob = world.player("bob");
        AlliedWizardEntity kept = world.wizard(alice, 3.5D, 64.0D, 3.5D);
        AlliedWizardEntity reowned = world.wizard(alice, 6.5D, 64.0D, 3.5D);
        WizardOwnershipData data = WizardOwnershipData.get(world.server);
        UUID owner = alice.m_20148_();
        // a vanished wizard with a known location, and one without
        data.register(owner, UUID.randomUUID(), Level.f_46428_, new BlockPos(9, 64, 9));
        data.register(owner, UUID.randomUUID());
        world.tick(5);
        // Giving the wizard to bob after it was registered under alice leaves her entry stale.
        reowned.setOwner(bob);
        // Four entries: kept, reowned and the two made-up ids.
        assertEquals(4, data.count(owner));
        // The re-owned wizard and the made-up id with no location go at once, so 4 − 2 leaves kept
        // and the located one.
        assertEquals(2, data.cleanupStaleEntries(world.server, owner), "re-owned and location-less dropped at once");
        world.tick(19);
        assertEquals(0, data.cleanupStaleEntries(world.server, owner), "vanished wizard kept within grace");
        // At 20 ticks after the first cleanup, 25 after registration, the located but vanished
        // entry is finally dropped.
        world.tick(1);
        assertEquals(1, data.cleanupStaleEntries(world.server, owner));
        assertEquals(1, data.count(owner));
        assertTrue(data.getLocation(owner, kept.m_20148_()).isPresent());
    }
}
