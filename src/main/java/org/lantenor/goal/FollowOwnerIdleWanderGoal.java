/*
 * Lets a FOLLOWING wizard with no target, not casting and not drinking a potion, wander around its
 * owner. It does so only while the owner is closer than the follow start distance, and
 * FollowOwnerGoal starts at or beyond that same distance. Between walks it counts down a random
 * wait, then picks a standable spot within 7 blocks of the owner and paths there at the
 * constructor's speed. While a path is active, any path whose end is more than 7 blocks from the
 * owner is cancelled, which keeps the wizard near an owner who is moving.
 */
package org.lantenor.goal;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import org.lantenor.config.WizardGameplayConfig;
import org.lantenor.entity.AlliedWizardEntity;
import org.lantenor.entity.CompanionMode;

public class FollowOwnerIdleWanderGoal extends Goal {

    private static final double IDLE_WANDER_RADIUS = 7.0D;
    /**
     * Squared once (49) for comparison with squared distances.
     */
    private static final double IDLE_WANDER_RADIUS_SQR = IDLE_WANDER_RADIUS * IDLE_WANDER_RADIUS;

    private final AlliedWizardEntity mob;
    private final double speed;

    private Player owner;
    /**
     * Ticks left before the next destination pick; set when the goal starts and after each pick,
     * and zeroed in m_8041_.
     */
    private int waitTicks;

    public FollowOwnerIdleWanderGoal(AlliedWizardEntity mob, double speed) {
        this.mob = mob;
        this.speed = speed;
        this.m_7021_(EnumSet.of(Goal.Flag.MOVE));
    }

    @Override
    public boolean m_8036_() {
        if (mob.getCompanionMode() != CompanionMode.FOLLOWING) {
            return false;
        }

        if (mob.m_5448_() != null || mob.isCasting() || mob.isDrinkingPotion()) {
            return false;
        }

        Player player = mob.getOwnerPlayer();
        if (player == null || !player.m_6084_() || player.m_5833_()) {
            return false;
        }

        // Only wander while the owner is close
        if (mob.m_20280_(player) >= followTakeoverDistanceSqr()) {
            return false;
        }

        this.owner = player;
        return true;
    }

    @Override
    public boolean m_8045_() {
        return owner != null
                && owner.m_6084_()
                && !owner.m_5833_()
                && mob.getCompanionMode() == CompanionMode.FOLLOWING
                && mob.m_5448_() == null
                && !mob.isCasting()
                && !mob.isDrinkingPotion()
                && mob.m_20280_(owner) < followTakeoverDistanceSqr();
    }

    @Override
    public void m_8056_() {
        waitTicks = 20 + mob.m_217043_().m_188503_(41); // 1 to 3 seconds
    }

    @Override
    public void m_8041_() {
        this.owner = null;
        this.waitTicks = 0;
        this.mob.m_21573_().m_26573_();
    }

    @Override
    public void m_8037_() {
        if (owner == null) {
            return;
        }

        // While navigation is active, no spot is picked and the wait does not count down.
        if (mob.m_21573_().m_26572_()) {
            BlockPos target = mob.m_21573_().m_26567_();

            if (target != null) {
                // The path's end block is compared with the owner's current position, so the owner
                // walking away can push an active path beyond the radius.
                double targetDistanceToOwnerSqr = Vec3.m_82512_(target).m_82557_(owner.m_20182_());

                if (targetDistanceToOwnerSqr > IDLE_WANDER_RADIUS_SQR) {
                    mob.m_21573_().m_26573_();
                }
            }

            return;
        }

        if (waitTicks > 0) {
            waitTicks--;
            return;
        }

        Vec3 destination = findSafePositionNearOwner();
        if (destination != null) {
            mob.m_21573_().m_26519_(
                    destination.f_82479_,
                    destination.f_82480_,
                    destination.f_82481_,
                    speed
            );
        }

        // Set even when no spot was found, so a failed search waits before trying again instead of
        // searching every tick.
        waitTicks = 40 + mob.m_217043_().m_188503_(81); // 2.0 to 6.0 seconds
    }

    private static double followTakeoverDistanceSqr() {
        double distance = WizardGameplayConfig.FOLLOW_START_DISTANCE.get();
        return distance * distance;
    }

    /**
     * Up to 20 tries. Each axis offset is m_188503_(15) minus 7, and only offsets inside the
     * radius-7 circle are kept, so (5,5) gives 50 > 49 and is skipped while (7,0) gives exactly 49
     * and passes.
     */
    private Vec3 findSafePositionNearOwner() {
        if (owner == null) {
            return null;
        }

        BlockPos ownerPos = owner.m_20183_();

        for (int attempt = 0; attempt < 20; attempt++) {
            int offsetX = mob.m_217043_().m_188503_(15) - 7;
            int offsetZ = mob.m_217043_().m_188503_(15) - 7;

            if ((offsetX * offsetX) + (offsetZ * offsetZ) > IDLE_WANDER_RADIUS_SQR) {
                continue;
            }

            BlockPos column = ownerPos.m_7918_(offsetX, 0, offsetZ);
            BlockPos feet = findSafeFeetPosition(column);

            if (feet == null) {
                continue;
            }

            double x = feet.m_123341_() + 0.5D;
            double y = feet.m_123342_();
            double z = feet.m_123343_() + 0.5D;

            // Checks again from the owner's exact position to the block-centred spot, because the
            // vertical scan and the centring can move the spot past 7 blocks.
            if (owner.m_20275_(x, y, z) > IDLE_WANDER_RADIUS_SQR) {
                continue;
            }

            // Requires m_45756_ to pass with the wizard's box moved to the spot.
            if (!mob.m_9236_().m_45756_(mob, mob.m_20191_().m_82386_(
                    x - mob.m_20185_(),
                    y - mob.m_20186_(),
                    z - mob.m_20189_()
            ))) {
                continue;
            }

            return new Vec3(x, y, z);
        }

        return null;
    }

    /**
     * Scans from 3 above to 4 below the column's height, top down, and returns the first feet
     * block whose ground passes m_60804_. Feet and head must pass m_46859_, and both must have
     * fluid states passing m_76178_; it returns null if none of the eight heights qualify.
     */
    private BlockPos findSafeFeetPosition(BlockPos column) {
        for (int yOffset = 3; yOffset >= -4; yOffset--) {
            BlockPos feet = column.m_7918_(0, yOffset, 0);
            BlockPos head = feet.m_7494_();
            BlockPos ground = feet.m_7495_();

            if (!mob.m_9236_().m_8055_(ground).m_60804_(mob.m_9236_(), ground)) {
                continue;
            }

            if (!mob.m_9236_().m_46859_(feet) || !mob.m_9236_().m_46859_(head)) {
                continue;
            }

            if (!mob.m_9236_().m_6425_(feet).m_76178_() || !mob.m_9236_().m_6425_(head).m_76178_()) {
                continue;
            }

            return feet;
        }

        return null;
    }
}
