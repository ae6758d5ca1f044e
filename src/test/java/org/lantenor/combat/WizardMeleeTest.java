package org.lantenor.combat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lantenor.TestWorld;
import org.lantenor.entity.AlliedWizardEntity;
import org.lantenor.entity.CompanionAggressionMode;
import org.lantenor.registry.ModItems;

/** J19: the melee upgrade plus an attack-damage weapon makes the wizard charge and hit its target. */
class WizardMeleeTest {
    /**
     * Non-static, so each test method gets its own fresh run directory.
     */
    @TempDir
    Path runDir;

    /** Aggressive wizard holding {@code weapon} (melee upgrade installed if asked), a zombie 8 blocks off; returns the zombie after 120 ticks. */
    private static Zombie fight(TestWorld world, boolean upgrade, ItemStack weapon, AlliedWizardEntity[] wizardOut) {
        // The wizard stands at x=2.5 and the zombie at x=10.5, 8 blocks apart on the x axis, so a
        // charge shows up as the wizard's x rising.
        AlliedWizardEntity wizard = world.wizard(world.player("Owner"), 2.5, 64, 0.5);
        if (upgrade) {
            wizard.getWizardInventory().insertItem(AlliedWizardEntity.COMBAT_UPGRADE_SLOT, new ItemStack(ModItems.MELEE_UPGRADE.get()), false);
        }
        wizard.getWizardInventory().insertItem(AlliedWizardEntity.MAIN_HAND_SLOT, weapon, false);
        wizard.setAggressionMode(CompanionAggressionMode.AGGRESSIVE);
        Zombie zombie = EntityType.f_20501_.m_20615_(world.level);
        zombie.m_7678_(10.5, 64, 0.5, 0.0F, 0.0F);
        world.level.m_7967_(zombie);
        wizardOut[0] = wizard;
        world.tick(120);
        return zombie;
    }

    @Test
    void meleeUpgradeChargesAndHitsTarget() {
        // One-element array used as an out-parameter, so fight can hand back the wizard as well as
        // the zombie.
        AlliedWizardEntity[] wizard = new AlliedWizardEntity[1];
        Zombie zombie = fight(new TestWorld(this.runDir), true, new ItemStack(Items.IRON_SWORD), wizard);
        assertTrue(zombie.m_21223_() < zombie.m_21233_() || !zombie.m_6084_(), "zombie health " + zombie.m_21223_());
        // Above 4.0 means the wizard moved at least 1.5 blocks from x=2.5 toward the zombie.
        assertTrue(wizard[0].m_20185_() > 4.0, "wizard charged from x=2.5 to " + wizard[0].m_20185_());
    }

    /** No upgrade with a sword, or the upgrade with an item lacking attack damage: the zombie is targeted but never hit. */
    @Test
    void noUpgradeOrNoWeaponMeansNoHit() {
        AlliedWizardEntity[] wizard = new AlliedWizardEntity[1];
        // Each world gets its own subdirectory ("a", "b") because both run inside one test's
        // directory.
        Zombie zombie = fight(new TestWorld(this.runDir.resolve("a")), false, new ItemStack(Items.IRON_SWORD), wizard);
        // Being targeted shows aggression works, so the full health below must come from the
        // missing upgrade or weapon.
        assertEquals(zombie, wizard[0].m_5448_(), "the wizard does target the zombie");
        assertEquals(zombie.m_21233_(), zombie.m_21223_());
        zombie = fight(new TestWorld(this.runDir.resolve("b")), true, new ItemStack(Items.POTION), wizard);
        assertEquals(zombie, wizard[0].m_5448_());
        assertEquals(zombie.m_21233_(), zombie.m_21223_());
    }
}
