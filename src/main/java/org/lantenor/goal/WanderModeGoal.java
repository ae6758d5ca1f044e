/*
 * Runs idle wandering while the companion mode is WANDERING, m_5448_ is null, and the wizard is
 * neither casting nor drinking a potion. m_8056_ seeds a wait counter. Each m_8037_ call does
 * nothing while m_21573_().m_26572_() is true. Otherwise it spends the wait counter first, then
 * the move cooldown, and only then asks findRandomPosition for a spot to hand to m_26519_. m_8041_
 * calls m_26573_ and zeroes both counters, so a restart begins from a fresh wait.
 */
package org.lantenor.goal;

import java.util.EnumSet;

import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.phys.Vec3;

import org.lantenor.entity.AlliedWizardEntity;
import org.lantenor.entity.CompanionMode;

public class WanderModeGoal extends Goal {
    private final AlliedWizardEntity mob;
    private final double speed;
    private int waitTicks;
    private int moveCooldown;

    public WanderModeGoal(AlliedWizardEntity mob, double speed) {
        this.mob = mob;
        this.speed = speed;
        // Only MOVE is claimed, so goals holding other flags can run alongside wandering.
        this.m_7021_(EnumSet.of(Flag.MOVE));
    }

    public boolean m_8036_() {
        return this.mob.getCompanionMode() == CompanionMode.WANDERING
                && this.mob.m_5448_() == null
                && !this.mob.isCasting()
                && !this.mob.isDrinkingPotion();
    }

    /**
     * Same four conditions as m_8036_, so the goal stops as soon as any one of them breaks.
     */
    public boolean m_8045_() {
        return this.mob.getCompanionMode() == CompanionMode.WANDERING
                && this.mob.m_5448_() == null
                && !this.mob.isCasting()
                && !this.mob.isDrinkingPotion();
    }

    public void m_8056_() {
        this.waitTicks = 20 + this.mob.m_217043_().m_188503_(40);
        this.moveCooldown = 0;
    }

    public void m_8041_() {
        this.mob.m_21573_().m_26573_();
        this.waitTicks = 0;
        this.moveCooldown = 0;
    }

    public void m_8037_() {
        if (this.mob.m_21573_().m_26572_()) {
            return;
        }

        // Both counters are frozen while m_26572_ is true, and the wait drains before the
        // cooldown. After a successful pick, the full pause is therefore waitTicks calls followed
        // by moveCooldown calls.
        if (this.waitTicks > 0) {
            this.waitTicks--;
            return;
        }

        if (this.moveCooldown > 0) {
            this.moveCooldown--;
            return;
        }

        Vec3 pos = this.findRandomPosition();
        if (pos != null) {
            this.mob.m_21573_().m_26519_(pos.f_82479_, pos.f_82480_, pos.f_82481_, this.speed);
            this.moveCooldown = 10 + this.mob.m_217043_().m_188503_(20);
            this.waitTicks = 40 + this.mob.m_217043_().m_188503_(80);
        } else {
            // moveCooldown is already 0 here, because the check above passed, so only the wait
            // needs reseeding before the next attempt.
            this.waitTicks = 20 + this.mob.m_217043_().m_188503_(40);
        }
    }

    /**
     * Tries up to 10 candidates offset by m_188503_(17) minus 8 on x and z, at the mob's own
     * height, and returns null if none passes.
     */
    private Vec3 findRandomPosition() {
        for (int i = 0; i < 10; i++) {
            double x = this.mob.m_20185_() + this.mob.m_217043_().m_188503_(17) - 8.0;
            double z = this.mob.m_20189_() + this.mob.m_217043_().m_188503_(17) - 8.0;
            double y = this.mob.m_20186_();

            // The bounding box is shifted by the candidate's offset from the mob; the y offset is
            // always 0 because y is the mob's own. The candidate is accepted when m_45756_ returns
            // true for that shifted box.
            if (this.mob.m_9236_().m_45756_(this.mob, this.mob.m_20191_().m_82386_(x - this.mob.m_20185_(), y - this.mob.m_20186_(), z - this.mob.m_20189_()))) {
                return new Vec3(x, y, z);
            }
        }
        return null;
    }
}
