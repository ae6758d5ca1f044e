// Stand-in for Minecraft's HurtByTargetGoal: targets the mob that last hurt its mob, unless of an ignored class.
package net.minecraft.world.entity.ai.goal.target;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;

public class HurtByTargetGoal extends Goal {
    protected final PathfinderMob mob;
    private final Class<?>[] toIgnoreDamage;
    private int timestamp;
    private LivingEntity targetMob;

    public HurtByTargetGoal(PathfinderMob mob, Class<?>... toIgnoreDamage) {
        this.mob = mob;
        this.toIgnoreDamage = toIgnoreDamage;
        this.m_7021_(EnumSet.of(Goal.Flag.TARGET));
    }

    /** canUse: the mob was hurt by a new attack from a living attacker it may target. */
    @Override
    public boolean m_8036_() {
        LivingEntity attacker = mob.m_21188_();
        // Minecraft also skips a player attacker under the universalAnger game rule and can alert
        // same-type mobs; this stub does neither.
        if (attacker == null || mob.m_21213_() == timestamp) {
            return false;
        }
        for (Class<?> ignored : toIgnoreDamage) {
            if (ignored.isInstance(attacker)) {
                return false;
            }
        }
        return isValidTarget(attacker);
    }

    @Override
    public void m_8056_() {
        targetMob = mob.m_21188_();
        mob.m_6710_(targetMob);
        timestamp = mob.m_21213_();
    }

    /** canContinueToUse: the mob's target is still alive, attackable and within follow range. */
    @Override
    public boolean m_8045_() {
        LivingEntity target = mob.m_5448_();
        if (target == null) {
            target = targetMob;
        }
        // Minecraft also re-sets the target here and gives up once it has stayed unseen too long.
        if (target == null || !isValidTarget(target)) {
            return false;
        }
        targetMob = target;
        return true;
    }

    @Override
    public void m_8041_() {
        mob.m_6710_(null);
        targetMob = null;
    }

    private boolean isValidTarget(LivingEntity target) {
        if (target == mob || !target.m_6084_() || target.m_5833_()
                || !mob.m_6779_(target) || mob.m_7307_(target)) {
            return false;
        }
        double range = followRange();
        return mob.m_20280_(target) <= range * range;
    }

    private double followRange() {
        AttributeInstance range = mob.m_21051_(Attributes.f_22277_);
        return range == null ? 16.0D : range.getValue();
    }
}
