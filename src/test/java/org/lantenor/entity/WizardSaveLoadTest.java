/*
 * Writes a configured wizard to NBT with the entity's full save, loads the tag into a fresh wizard
 * of the registered type, and compares each part of its state. The spellbook helper builds a spell
 * container holding fireball on a plain potion stack, so the book is any stack that carries saved
 * spell data. The second test drops the current inventory tag and adds only the older
 * CompanionSpellBook key, to show that layout still fills the spellbook slot.
 */
package org.lantenor.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.Optional;

import io.redspace.ironsspellbooks.api.registry.SpellRegistry;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.ISpellContainer;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lantenor.TestWorld;
import org.lantenor.registry.ModEntities;

/** J23: a wizard's state survives the entity's full save and load. */
class WizardSaveLoadTest {
    @TempDir
    static Path runDir;
    static TestWorld world;
    static ServerPlayer owner;

    @BeforeAll
    static void boot() {
        world = new TestWorld(runDir);
        owner = world.player("Alice");
    }

    private static ItemStack spellbook() {
        ItemStack book = new ItemStack(Items.POTION);
        // The container has 3 slots, and fireball is added at level 2; save writes the container
        // into the stack's data.
        ISpellContainer container = ISpellContainer.create(3, true, false);
        container.addSpell(SpellRegistry.getSpell("irons_spellbooks:fireball"), 2, false, book);
        container.save(book);
        return book;
    }

    private static AlliedWizardEntity load(CompoundTag tag) {
        // A fresh instance of the registered type receives the tag, so every value it shows must
        // come from the NBT alone.
        AlliedWizardEntity loaded = ModEntities.ALLIED_WIZARD.get().m_20615_(world.level);
        loaded.m_20258_(tag);
        return loaded;
    }

    @Test
    void saveAndLoadKeepModesLevelInventoriesAnchorsCooldownsAndOwner() {
        AlliedWizardEntity wizard = world.wizard(owner, 10.5, 64, 20.5);
        // Guarding anchors at the wizard's block position: (10.5, 64, 20.5) becomes the guard
        // center (10, 64, 20) checked below.
        wizard.setCompanionMode(CompanionMode.GUARDING);
        wizard.setAggressionMode(CompanionAggressionMode.AGGRESSIVE);
        wizard.setItemPickupMode(CompanionItemPickupMode.NEARBY);
        wizard.setWizardLevel(2);
        wizard.setSpellBook(spellbook());
        wizard.getWizardInventory().insertItem(0, new ItemStack(Items.POTION), false);
        wizard.getBagInventory().insertItem(5, new ItemStack(Items.IRON_SWORD), false);
        AbstractSpell haste = SpellRegistry.getSpell("irons_spellbooks:haste");
        // Casting haste starts a cooldown, which the round trip must keep.
        assertTrue(wizard.castSelf(haste, 1));
        int cooldown = wizard.getSpellCooldownTicks(haste);

        AlliedWizardEntity loaded = load(wizard.m_20240_(new CompoundTag()));

        assertEquals(wizard.m_20148_(), loaded.m_20148_());
        assertEquals(Optional.of(owner.m_20148_()), loaded.getOwnerUUID());
        assertEquals(CompanionMode.GUARDING, loaded.getCompanionMode());
        assertEquals(new BlockPos(10, 64, 20), loaded.getGuardCenter());
        assertEquals(CompanionAggressionMode.AGGRESSIVE, loaded.getAggressionMode());
        assertEquals(CompanionItemPickupMode.NEARBY, loaded.getItemPickupMode());
        assertEquals(2, loaded.getWizardLevel());
        // Max health must survive as well, next to the level of 2 it was set with.
        assertEquals(wizard.m_21233_(), loaded.m_21233_());
        // A cooldown above zero makes the equality below prove that it was saved, rather than that
        // both sides are zero.
        assertTrue(cooldown > 0);
        assertEquals(cooldown, loaded.getSpellCooldownTicks(haste));
        assertEquals("irons_spellbooks:fireball",
                ISpellContainer.get(loaded.getSpellBook()).getActiveSpells().get(0).spellData().getSpell().getSpellId());
        assertTrue(loaded.getWizardInventory().getStackInSlot(0).m_150930_(Items.POTION));
        assertTrue(loaded.getBagInventory().getStackInSlot(5).m_150930_(Items.IRON_SWORD));

        // Staying keeps its own anchor; the loaded wizard saves it back unchanged.
        wizard.m_6034_(3.5, 64, -7.5);
        wizard.setCompanionMode(CompanionMode.STAYING);
        // Saving a loaded wizard again shows it writes the stay anchor back unchanged, not a value
        // derived from its own position.
        CompoundTag resaved = load(wizard.m_20240_(new CompoundTag())).m_20240_(new CompoundTag());
        assertEquals(CompanionMode.STAYING.getId(), resaved.m_128451_("CompanionMode"));
        assertEquals(3, resaved.m_128451_("StayX"));
        // The wizard at (3.5, -7.5) stores its block, so StayX is 3 and StayZ is -8, since -7.5
        // rounds down.
        assertEquals(-8, resaved.m_128451_("StayZ"));
    }

    @Test
    void legacyCompanionSpellBookTagLoadsIntoSpellbookSlot() {
        AlliedWizardEntity wizard = world.wizard(owner, 0.5, 64, 0.5);
        CompoundTag tag = wizard.m_20240_(new CompoundTag());
        // With the inventory tag gone, the legacy key is the only source from which the spellbook
        // slot can be filled.
        tag.m_128473_("WizardInventory");
        tag.m_128365_("CompanionSpellBook", spellbook().m_41739_(new CompoundTag()));

        AlliedWizardEntity loaded = load(tag);

        assertTrue(loaded.hasSpellBook());
        assertEquals("irons_spellbooks:fireball",
                ISpellContainer.get(loaded.getSpellBook()).getActiveSpells().get(0).spellData().getSpell().getSpellId());
    }
}
