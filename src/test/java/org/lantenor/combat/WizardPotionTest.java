/*
 * Runs a potion-upgraded, aggressive wizard beside a zombie and checks what its potions do to each
 * side. The first test lets thrown splashes play out for 200 ticks, then asserts that the owner
 * and the zombie each carry only effects from their own config lists. The second test wounds the
 * wizard and watches tick by tick for the moment drinking starts. Effect checks go through hasAny,
 * which looks up the configured ids in the Forge effect registry.
 */
package org.lantenor.combat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lantenor.TestWorld;
import org.lantenor.config.WizardGameplayConfig;
import org.lantenor.entity.AlliedWizardEntity;
import org.lantenor.entity.CompanionAggressionMode;
import org.lantenor.registry.ModItems;

/** J20: thrown heal/buff/harm potions land on the right side; a badly hurt wizard backs off and drinks. */
class WizardPotionTest {
    @TempDir
    Path runDir;

    /**
     * True when the entity has at least one effect from the list; each id is parsed as a resource
     * location and looked up in the Forge effect registry, so an empty list always gives false.
     */
    private static boolean hasAny(LivingEntity entity, List<? extends String> effectIds) {
        return effectIds.stream().anyMatch(id -> entity.m_21124_(ForgeRegistries.MOB_EFFECTS.getValue(new ResourceLocation(id))) != null);
    }

    /**
     * The two coordinates are x and z; the zombie always spawns at height 64 with zero rotation.
     */
    private static Zombie zombie(TestWorld world, double x, double z) {
        Zombie zombie = EntityType.f_20501_.m_20615_(world.level);
        zombie.m_7678_(x, 64, z, 0.0F, 0.0F);
        world.level.m_7967_(zombie);
        return zombie;
    }

    @Test
    void throwsHealAndBuffAtOwnerAndHarmAtTarget() {
        TestWorld world = new TestWorld(this.runDir);
        WizardGameplayConfig.POTION_THROW_INACCURACY.set(0.0D); // no random spread: every throw lands where aimed
        ServerPlayer owner = world.player("Owner");
        // The owner starts at 10 health, so a heal shows as a rise above 10 in the check below.
        owner.m_21153_(10.0F);
        AlliedWizardEntity wizard = world.wizard(owner, 0.5, 64, -6.5);
        wizard.getWizardInventory().insertItem(AlliedWizardEntity.POTION_UPGRADE_SLOT, new ItemStack(ModItems.POTION_UPGRADE.get()), false);
        wizard.setAggressionMode(CompanionAggressionMode.AGGRESSIVE);
        // The zombie stands 2.5 blocks beside the owner, inside every splash aimed at either.
        Zombie zombie = zombie(world, 3.0, 0.5);
        // Two hundred ticks gives room for several throws; none of the checks below depends on the
        // order in which the potions landed.
        world.tick(200);
        assertTrue(owner.m_21223_() > 10.0F, "owner healed: " + owner.m_21223_());
        assertTrue(hasAny(owner, WizardGameplayConfig.ALLOWED_BUFF_EFFECTS.get()), "owner buffed");
        // Either lost health or a lasting harm effect counts, so the check passes whichever harm
        // effect was thrown.
        assertTrue(zombie.m_21223_() < zombie.m_21233_() || hasAny(zombie, WizardGameplayConfig.ALLOWED_HARM_EFFECTS.get()), "zombie harmed");
        // Because the zombie stands inside both splash areas, these two negative checks show that
        // roles stay apart per target rather than by distance.
        assertFalse(hasAny(owner, WizardGameplayConfig.ALLOWED_HARM_EFFECTS.get()), "no harm on the owner");
        assertFalse(hasAny(zombie, WizardGameplayConfig.ALLOWED_BUFF_EFFECTS.get()), "no buff on the zombie");
    }

    /** A zombie 1.5 blocks off hits the potion-upgraded wizard for {@code damage}; returns the zombie distance when drinking began, or -1. */
    private static double drinkDistance(TestWorld world, float damage, AlliedWizardEntity[] wizardOut) {
        // The wizard at z 3.5 and the zombie at z 5.0 share x 0.5, which puts them 1.5 blocks
        // apart.
        AlliedWizardEntity wizard = world.wizard(world.player("Owner"), 0.5, 64, 3.5);
        wizard.getWizardInventory().insertItem(AlliedWizardEntity.POTION_UPGRADE_SLOT, new ItemStack(ModItems.POTION_UPGRADE.get()), false);
        wizard.setAggressionMode(CompanionAggressionMode.AGGRESSIVE);
        Zombie zombie = zombie(world, 0.5, 5.0);
        // A few ticks let the wizard take the zombie as its target before it is hit.
        world.tick(4);
        // The zombie is passed as the attacker of the damage source, so the wizard takes the hit
        // from its own combat target.
        wizard.m_6469_(wizard.m_269291_().m_269333_(zombie), damage);
        wizardOut[0] = wizard;
        // The -1 marks that drinking never started, and it also acts as the guard, so only the
        // first drinking tick is recorded.
        double startDistance = -1.0;
        for (int i = 0; i < 80; i++) {
            world.tick(1);
            if (startDistance < 0 && wizard.isDrinkingPotion()) {
                // The square root turns the squared distance into blocks, the unit of the 2-block
                // threshold checked by the caller.
                startDistance = Math.sqrt(wizard.m_20280_(zombie));
            }
        }
        return startDistance;
    }

    /** Below combat_potion_health_ratio (0.35) the wizard first backs past potion_min_start_distance (2), then drinks and heals; at 0.6 in combat it does not drink. */
    @Test
    void lowHealthWizardBacksAwayAndDrinks() {
        AlliedWizardEntity[] wizard = new AlliedWizardEntity[1];
        double distance = drinkDistance(new TestWorld(this.runDir.resolve("a")), 15.0F, wizard);
        assertTrue(distance > 2.0, "drank after backing off to " + distance);
        assertTrue(wizard[0].m_21223_() > 5.0F, "health rose: " + wizard[0].m_21223_());
        // An 8-point hit leaves the wizard at the 0.6 ratio, which is above 0.35, so it never
        // drinks and the helper returns its -1 marker.
        assertEquals(-1.0, drinkDistance(new TestWorld(this.runDir.resolve("b")), 8.0F, wizard));
    }
}
