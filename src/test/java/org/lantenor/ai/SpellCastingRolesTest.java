/*
 * Tests spell use by a wizard through its companion roles. In each test the owner hands an
 * aggressive wizard a spellbook with chosen spells, then places an enemy or hurts someone, ticks
 * the server and inspects the record of finished casts kept by the spell library's casting mob
 * class. The world and owner are fields set by caster, so caster must run before a test uses them.
 * The support-guard tests reuse this class by creating an instance and setting its run directory
 * by hand. Checks count casts per spell, read their targets and compare health, effects or
 * position.
 */
package org.lantenor.ai;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import io.redspace.ironsspellbooks.api.registry.SpellRegistry;
import io.redspace.ironsspellbooks.api.spells.ISpellContainer;
import io.redspace.ironsspellbooks.entity.mobs.abstract_spell_casting_mob.AbstractSpellCastingMob;
import io.redspace.ironsspellbooks.entity.mobs.abstract_spell_casting_mob.AbstractSpellCastingMob.FinishedCast;
import io.redspace.ironsspellbooks.registries.EntityRegistry;
import io.redspace.ironsspellbooks.registries.MobEffectRegistry;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lantenor.TestWorld;
import org.lantenor.config.WizardGameplayConfig;
import org.lantenor.entity.AlliedWizardEntity;
import org.lantenor.entity.CompanionAggressionMode;

/** J17: a wizard with a spellbook casts each spell by its companion role. */
class SpellCastingRolesTest {
    /**
     * JUnit only injects this into instances it creates itself, so code that constructs this class
     * must set it before calling caster.
     */
    @TempDir
    Path runDir;
    /**
     * Null until caster runs and replaces it with a freshly booted world.
     */
    TestWorld world;
    ServerPlayer owner;

    /** An aggressive wizard at (2.5, 64, 0.5), handed a spellbook with these spells by its sneaking owner. */
    AlliedWizardEntity caster(String... spells) {
        this.world = new TestWorld(this.runDir);
        this.owner = this.world.player("Owner");
        AlliedWizardEntity wizard = this.world.wizard(this.owner, 2.5, 64, 0.5);
        wizard.setAggressionMode(CompanionAggressionMode.AGGRESSIVE);
        // The book is an ad-hoc item; what matters is the spell container saved into its stack
        // below.
        ItemStack book = new ItemStack(new Item(new Item.Properties().m_41487_(1)));
        // The capacity equals the number of spells, so every requested spell fits, and each one is
        // added at level 1.
        ISpellContainer container = ISpellContainer.create(spells.length, true, false);
        for (String spell : spells) {
            container.addSpell(SpellRegistry.getSpell("irons_spellbooks:" + spell), 1, false, null);
        }
        container.save(book);
        // With the book in the main hand, the owner sneaks and interacts with the wizard, then
        // stops sneaking. The assertion after this confirms the hand-over put the book on the
        // wizard.
        this.owner.m_21008_(InteractionHand.MAIN_HAND, book);
        this.owner.setShiftKeyDown(true);
        this.owner.interactOn(wizard, InteractionHand.MAIN_HAND);
        this.owner.setShiftKeyDown(false);
        assertTrue(wizard.hasSpellBook());
        return wizard;
    }

    /**
     * Synchronizes on the shared static list while streaming it, and keeps only casts whose caster
     * is the same object and whose id is the full spell id. toList builds a separate list, so
     * callers can read it after the lock is released.
     */
    static List<FinishedCast> casts(LivingEntity caster, String spell) {
        synchronized (AbstractSpellCastingMob.FINISHED_CASTS) {
            return AbstractSpellCastingMob.FINISHED_CASTS.stream()
                    .filter(c -> c.caster() == caster && c.spellId().equals("irons_spellbooks:" + spell)).toList();
        }
    }

    @Test
    void enemySpellHitsTheHostileOnceWhileOnCooldownAndIgnoredSpellNeverCast() {
        AlliedWizardEntity wizard = caster("fireball", "wall_of_fire");
        // The zombie stands 8 blocks from the wizard along x (10.5 − 2.5).
        Zombie zombie = AggressionTargetingTest.zombie(this.world, 10.5, 0.5);
        // 200 ticks is 10 seconds at 20 ticks per second, well inside the 25 s cooldown, so
        // exactly one fireball is expected.
        this.world.tick(200);
        assertEquals(1, casts(wizard, "fireball").size(), "fireball cast once, then its 25 s cooldown holds");
        assertEquals(zombie, casts(wizard, "fireball").get(0).target());
        assertTrue(zombie.m_21223_() < zombie.m_21233_());
        // wall_of_fire is in the book but must not be cast at all within the 200 ticks.
        assertTrue(casts(wizard, "wall_of_fire").isEmpty());
    }

    @Test
    void multiCastSpellRecasts() {
        AlliedWizardEntity wizard = caster("lightning_bolt");
        // A fire boss 7 blocks away (9.5 − 2.5) gives the lightning bolt a target, and 200 ticks
        // must cover all three casts of its recast sequence.
        EntityRegistry.FireBoss boss = EntityRegistry.FIRE_BOSS.m_20615_(this.world.level);
        boss.m_7678_(9.5, 64, 0.5, 0.0F, 0.0F);
        this.world.level.m_7967_(boss);
        this.world.tick(200);
        assertEquals(3, casts(wizard, "lightning_bolt").size(), "all three casts of the recast sequence");
    }

    @Test
    void healsItselfWhenLowAndTheHurtOwner() {
        AlliedWizardEntity wizard = caster("heal", "blessing_of_life");
        WizardGameplayConfig.ENABLE_PERSONAL_HEALING_POTION.set(false); // else the idle potion comes first
        this.world.tick(1);
        // The wizard drops to 30% of its maximum health and the owner to 10, so both are hurt when
        // the healing roles look.
        wizard.m_21153_(wizard.m_21233_() * 0.3F);
        this.owner.m_21153_(10.0F);
        // The wizard's health is captured after the drop, so the later comparison proves it was
        // healed rather than just reading the starting value.
        float wizardHealth = wizard.m_21223_();
        this.world.tick(120);
        // heal serves the wizard itself and blessing_of_life the owner; the last message prints
        // the owner's health if it stayed at 10.
        assertFalse(casts(wizard, "heal").isEmpty());
        assertTrue(wizard.m_21223_() > wizardHealth);
        assertFalse(casts(wizard, "blessing_of_life").isEmpty());
        assertTrue(this.owner.m_21223_() > 10.0F, "owner healed to " + this.owner.m_21223_());
    }

    @Test
    void buffsTheOwner() {
        AlliedWizardEntity wizard = caster("haste");
        // With no enemy present, haste has to go to the owner within 60 ticks and leave the
        // hastened effect on it.
        this.world.tick(60);
        assertEquals(this.owner, casts(wizard, "haste").get(0).target());
        assertTrue(this.owner.m_21124_(MobEffectRegistry.HASTENED.get()) != null);
    }

    @Test
    void escapesAwayFromACloseEnemy() {
        AlliedWizardEntity wizard = caster("burning_dash");
        // The zombie spawns 1.5 blocks from the wizard (4.0 − 2.5), close enough to set off the
        // escape dash.
        Zombie zombie = AggressionTargetingTest.zombie(this.world, 4.0, 0.5);
        this.world.tick(20);
        assertFalse(casts(wizard, "burning_dash").isEmpty());
        assertEquals(zombie, wizard.m_5448_(), "the lock is released after the dash and the enemy retargeted");
        // The wizard starts at x 2.5 with the zombie on its positive side, so dashing away ends at
        // a negative x.
        assertTrue(wizard.m_20185_() < 0.0, "dashed away from the zombie, to x=" + wizard.m_20185_());
    }

    @Test
    void summonsThenSacrificesASummonNearTheEnemy() {
        AlliedWizardEntity wizard = caster("summon_vex", "sacrifice");
        Zombie zombie = AggressionTargetingTest.zombie(this.world, 5.5, 0.5);
        // After 120 ticks there must be one vex summoned and a sacrifice cast on a vex. The
        // zombie, 3 blocks from the wizard (5.5 − 2.5), must have taken damage.
        this.world.tick(120);
        assertEquals(1, casts(wizard, "summon_vex").size());
        assertFalse(casts(wizard, "sacrifice").isEmpty());
        assertTrue(casts(wizard, "sacrifice").get(0).target() instanceof EntityRegistry.SummonedVex);
        assertTrue(zombie.m_21223_() < zombie.m_21233_());
    }

    @Test
    void countersACastingEnemy() {
        AlliedWizardEntity wizard = caster("counterspell");
        EntityRegistry.FireBoss boss = EntityRegistry.FIRE_BOSS.m_20615_(this.world.level);
        boss.m_7678_(8.5, 64, 0.5, 0.0F, 0.0F);
        this.world.level.m_7967_(boss);
        // The boss is set on the owner and starts a fireball, so it is mid-cast when the wizard
        // sees it. Within 30 ticks the counterspell must hit the boss, stop its cast and leave no
        // finished fireball.
        boss.m_6710_(this.owner);
        boss.initiateCastSpell(SpellRegistry.getSpell("irons_spellbooks:fireball"), 1);
        this.world.tick(30);
        assertEquals(boss, casts(wizard, "counterspell").get(0).target());
        assertFalse(boss.isCasting());
        assertTrue(casts(boss, "fireball").isEmpty());
    }
}
