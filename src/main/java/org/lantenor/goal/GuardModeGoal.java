/*
 * Keeps a GUARDING wizard that has a guard centre and no target inside its guard area. When
 * outside the guard radius it walks back to the centre; otherwise it waits and then patrols to
 * random standable spots within the patrol radius of the centre. The start and continue checks use
 * the same five conditions, so the goal ends as soon as a target appears or casting or drinking
 * begins. waitTicks paces the patrol picks and is cut to 10 after a return or a cancelled path.
 */
package org.lantenor.goal;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.phys.Vec3;

import org.lantenor.config.WizardGameplayConfig;
import org.lantenor.entity.AlliedWizardEntity;
import org.lantenor.entity.CompanionMode;

public class GuardModeGoal extends Goal {

    private final AlliedWizardEntity mob;
    private int waitTicks;

    public GuardModeGoal(AlliedWizardEntity mob) {
        this.mob = mob;
        this.m_7021_(EnumSet.of(Goal.Flag.MOVE));
    }

    @Override
    public boolean m_8036_() {
        return mob.getCompanionMode() == CompanionMode.GUARDING
                && mob.m_5448_() == null
                && !mob.isCasting()
                && !mob.isDrinkingPotion()
                && mob.hasGuardCenter();
    }

    @Override
    public boolean m_8045_() {
        return mob.getCompanionMode() == CompanionMode.GUARDING
                && mob.m_5448_() == null
                && !mob.isCasting()
                && !mob.isDrinkingPotion()
                && mob.hasGuardCenter();
    }

    @Override
    public void m_8056_() {
        waitTicks = 30 + mob.m_217043_().m_188503_(50);
    }

    @Override
    public void m_8041_() {
        waitTicks = 0;
    }

    @Override
    public void m_8037_() {
        BlockPos center = mob.getGuardCenter();
        if (center == null) {
            return;
        }

        // The vector from getGuardCenterVec is the return destination, while patrol spots are
        // measured from the BlockPos centre.
        Vec3 centerVec = mob.getGuardCenterVec();

        // Outside the radius this runs on every tick: it clears m_21561_, drops the current path
        // and sets a new one to the centre at return speed, until the wizard is back inside.
        if (mob.distanceToGuardCenterSqr() > guardRadiusSqr()) {
            mob.m_21561_(false);
            mob.m_21573_().m_26573_();
            mob.m_21573_().m_26519_(
                    centerVec.f_82479_,
                    centerVec.f_82480_,
                    centerVec.f_82481_,
                    WizardGameplayConfig.GUARD_RETURN_SPEED.get()
            );
            waitTicks = 10;
            return;
        }

        // Any path whose end, centred on its block, falls outside isInsideGuardArea is cancelled,
        // whatever set it.
        BlockPos navigationTarget = mob.m_21573_().m_26567_();
        if (navigationTarget != null) {
            if (!mob.isInsideGuardArea(navigationTarget.m_123341_() + 0.5D, navigationTarget.m_123343_() + 0.5D)) {
                mob.m_21573_().m_26573_();
                waitTicks = 10;
                return;
            }
        }

        // A path still in progress is left alone, and the wait does not count down meanwhile.
        if (mob.m_21573_().m_26572_()) {
            return;
        }

        if (waitTicks > 0) {
            waitTicks--;
            return;
        }

        Vec3 patrolPos = findRandomGuardPatrolPosition(center);

        if (patrolPos != null) {
            mob.m_21573_().m_26519_(
                    patrolPos.f_82479_,
                    patrolPos.f_82480_,
                    patrolPos.f_82481_,
                    WizardGameplayConfig.GUARD_PATROL_SPEED.get()
            );
        }

        // Set even when no spot was found, so the next try comes after at least 40 ticks.
        waitTicks = 40 + mob.m_217043_().m_188503_(60);
    }

    private static double guardRadiusSqr() {
        double radius = WizardGameplayConfig.GUARD_RADIUS.get();
        return radius * radius;
    }

    /**
     * Compared against the block-centred spot, so the rounding in findRandomGuardPatrolPosition
     * cannot widen the circle.
     */
    private static double patrolRadiusSqr() {
        double radius = WizardGameplayConfig.GUARD_PATROL_RADIUS.get();
        return radius * radius;
    }

    /**
     * Up to 30 tries. The integer radius is the patrol radius rounded up and at least 1, so 4.5
     * gives offsets from -5 to 5. The circle check against the unrounded radius then removes the
     * outer spots: offset (4,3) gives 25 > 20.25 and is skipped.
     */
    private Vec3 findRandomGuardPatrolPosition(BlockPos center) {
        double centerX = center.m_123341_() + 0.5D;
        double centerZ = center.m_123343_() + 0.5D;

        for (int attempt = 0; attempt < 30; attempt++) {
            int radius = Math.max(1, (int) Math.ceil(WizardGameplayConfig.GUARD_PATROL_RADIUS.get()));

            int offsetX = mob.m_217043_().m_188503_((radius * 2) + 1) - radius;
            int offsetZ = mob.m_217043_().m_188503_((radius * 2) + 1) - radius;

            // Starts the vertical scan from the centre's Y; findSafePatrolFeetPos may move it up 3
            // or down 4.
            BlockPos columnPos = new BlockPos(
                    center.m_123341_() + offsetX,
                    center.m_123342_(),
                    center.m_123343_() + offsetZ
            );

            BlockPos feetPos = findSafePatrolFeetPos(columnPos);
            if (feetPos == null) {
                continue;
            }

            double x = feetPos.m_123341_() + 0.5D;
            double y = feetPos.m_123342_();
            double z = feetPos.m_123343_() + 0.5D;

            double dx = x - centerX;
            double dz = z - centerZ;
            if ((dx * dx) + (dz * dz) > patrolRadiusSqr()) {
                continue;
            }

            if (!mob.m_9236_().m_45756_(
                    mob,
                    mob.m_20191_().m_82386_(
                            x - mob.m_20185_(),
                            y - mob.m_20186_(),
                            z - mob.m_20189_()
                    )
            )) {
                continue;
            }

            return new Vec3(x, y, z);
        }

        return null;
    }

    /**
     * Scans from 3 above to 4 below, top down, and returns the first feet block whose ground
     * passes m_60804_. Feet and head must pass m_46859_ and have fluid states passing m_76178_; it
     * returns null if none of the eight qualify.
     */
    private BlockPos findSafePatrolFeetPos(BlockPos columnPos) {
        for (int yOffset = 3; yOffset >= -4; yOffset--) {
            BlockPos feetPos = columnPos.m_7918_(0, yOffset, 0);
            BlockPos headPos = feetPos.m_7494_();
            BlockPos groundPos = feetPos.m_7495_();

            if (!mob.m_9236_().m_8055_(groundPos).m_60804_(mob.m_9236_(), groundPos)) {
                continue;
            }

            if (!mob.m_9236_().m_46859_(feetPos) || !mob.m_9236_().m_46859_(headPos)) {
                continue;
            }

            if (!mob.m_9236_().m_6425_(feetPos).m_76178_() || !mob.m_9236_().m_6425_(headPos).m_76178_()) {
                continue;
            }

            return feetPos;
        }

        return null;
    }
}
