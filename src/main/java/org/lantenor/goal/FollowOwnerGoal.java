/*
 * Brings an allied wizard back to its player owner while its companion mode is FOLLOWING. It paths
 * toward the owner at the configured follow speed, and after a delay it teleports to a checked
 * spot beside the owner once too far away. m_8036_ and m_8045_ share the same gates: the mode, the
 * owner's state, casting or drinking, and a combat exemption that keeps the wizard in place while
 * it has a target and the owner is within the combat teleport distance. m_8036_ stores the owner
 * that m_8037_ and tryTeleportNearOwner rely on, and m_8041_ clears it. The teleport delay counter
 * lives on the entity and is zeroed whenever the wizard is close enough or a teleport succeeds.
 */
package org.lantenor.goal;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

import org.lantenor.config.WizardGameplayConfig;
import org.lantenor.entity.AlliedWizardEntity;
import org.lantenor.entity.CompanionMode;

public class FollowOwnerGoal extends Goal {

    private final AlliedWizardEntity mob;
    /**
     * Set only when m_8036_ returns true and cleared by m_8041_; m_8037_ and tryTeleportNearOwner
     * return early while it is null.
     */
    private Player owner;

    public FollowOwnerGoal(AlliedWizardEntity mob) {
        this.mob = mob;
        this.m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
        if (mob.getCompanionMode() != CompanionMode.FOLLOWING) {
            return false;
        }

        Player player = mob.getOwnerPlayer();
        if (player == null || !player.m_6084_() || player.m_5833_()) {
            return false;
        }

        // Runs before the distance checks so a target that fails m_6084_, is an ally, or is too
        // far is dropped first; a stale target would otherwise trigger the combat exemption below
        // and block following.
        clearInvalidOrFarTarget();

        // Do not steal movement while casting or drinking potion
        if (mob.isCasting() || mob.isDrinkingPotion()) {
            return false;
        }

        double distanceSqr = mob.m_20280_(player);

        // With a target and the owner inside the combat teleport distance, the wizard is not
        // pulled away from the fight.
        if (mob.m_5448_() != null && distanceSqr <= combatTeleportDistanceSqr()) {
            return false;
        }

        // Starts only at or beyond the start distance; with a start distance of 10 the threshold
        // is 100, so a squared distance of 99 keeps the goal from starting.
        if (distanceSqr < followStartDistanceSqr()) {
            return false;
        }

        this.owner = player;
        return true;
    }

    @Override
    public boolean m_8045_() {
        if (mob.getCompanionMode() != CompanionMode.FOLLOWING) {
            return false;
        }

        clearInvalidOrFarTarget();

        // Checks the owner stored at start rather than calling getOwnerPlayer again, so a changed
        // owner is only seen after the goal restarts.
        if (owner == null || !owner.m_6084_() || owner.m_5833_()) {
            return false;
        }

        if (mob.isCasting() || mob.isDrinkingPotion()) {
            return false;
        }

        double distanceSqr = mob.m_20280_(owner);

        if (mob.m_5448_() != null && distanceSqr <= combatTeleportDistanceSqr()) {
            return false;
        }

        // Runs until the wizard is inside the stop distance; for example, with start 10 and stop 3
        // it begins beyond 10 blocks and ends inside 3.
        return distanceSqr > followStopDistanceSqr();
    }

    @Override
    public void m_8041_() {
        this.owner = null;
        // Zeroes the entity-side delay so the next follow counts from the start.
        this.mob.setTeleportDelayTicks(0);
        this.mob.m_21573_().m_26573_();
    }

    @Override
    public void m_8037_() {
        if (owner == null) {
            return;
        }

        clearInvalidOrFarTarget();

        mob.m_21563_().m_24960_(
                owner,
                10.0F,
                mob.m_8132_()
        );

        double distanceSqr = mob.m_20280_(owner);
        LivingEntity target = mob.m_5448_();

        // A target narrows the teleport threshold to the combat distance, so while fighting, any
        // owner distance beyond that distance leads to the teleport branch.
        double activeTeleportDistanceSqr = target != null
                ? combatTeleportDistanceSqr()
                : teleportDistanceSqr();

        // Halts the path and zeroes the delay; m_8045_ ends the goal under this same condition.
        if (target != null && distanceSqr <= combatTeleportDistanceSqr()) {
            mob.m_21573_().m_26573_();
            mob.setTeleportDelayTicks(0);
            return;
        }

        // Beyond the threshold the path is stopped and the counter from
        // incrementTeleportDelayTicks is compared with FOLLOW_TELEPORT_DELAY_TICKS; with a delay
        // of 20, a returned 19 still exits here.
        if (distanceSqr > activeTeleportDistanceSqr) {
            mob.m_21573_().m_26573_();

            int delayTicks = mob.incrementTeleportDelayTicks();
            if (delayTicks < WizardGameplayConfig.FOLLOW_TELEPORT_DELAY_TICKS.get()) {
                return;
            }

            // A failed attempt leaves the counter above the delay, so every later tick retries
            // until a spot is found or the owner comes closer.
            if (tryTeleportNearOwner()) {
                mob.setTeleportDelayTicks(0);

                // Leaving a fight this way clears the target and m_21561_, in the same way
                // clearInvalidOrFarTarget drops a target.
                if (target != null) {
                    mob.m_6710_(null);
                    mob.m_21561_(false);
                }
            }

            return;
        }

        // Inside the threshold the delay resets, so the wizard must stay beyond it for the whole
        // delay in one unbroken stretch.
        mob.setTeleportDelayTicks(0);

        // Re-issues the path to the owner every tick.
        mob.m_21573_().m_5624_(
                owner,
                WizardGameplayConfig.FOLLOW_SPEED.get()
        );
    }

    /**
     * Drops the target when it fails m_6084_, counts as a companion ally, or is farther from the
     * wizard itself than CLEAR_TARGET_OWNER_DISTANCE.
     */
    private void clearInvalidOrFarTarget() {
        LivingEntity target = mob.m_5448_();
        if (target == null) {
            return;
        }

        if (!target.m_6084_() || mob.isCompanionAlly(target) || mob.m_20280_(target) > clearTargetDistanceSqr()) {
            mob.m_6710_(null);
            mob.m_21561_(false);
        }
    }

    /**
     * Each helper squares a config value so it can be compared with squared distances; the config
     * is read again on every call.
     */
    private static double followStartDistanceSqr() {
        double distance = WizardGameplayConfig.FOLLOW_START_DISTANCE.get();
        return distance * distance;
    }

    private static double followStopDistanceSqr() {
        double distance = WizardGameplayConfig.FOLLOW_STOP_DISTANCE.get();
        return distance * distance;
    }

    private static double teleportDistanceSqr() {
        double distance = WizardGameplayConfig.FOLLOW_TELEPORT_DISTANCE.get();
        return distance * distance;
    }

    private static double combatTeleportDistanceSqr() {
        double distance = WizardGameplayConfig.COMBAT_TELEPORT_DISTANCE.get();
        return distance * distance;
    }

    private static double clearTargetDistanceSqr() {
        double distance = WizardGameplayConfig.CLEAR_TARGET_OWNER_DISTANCE.get();
        return distance * distance;
    }

    /**
     * Makes up to ten random tries at X and Z offsets from -3 to 3 around the owner's block. It
     * skips offsets where both axes are under 2, so (1,-1) is skipped while (2,0) is kept, and it
     * returns false if every try fails.
     */
    private boolean tryTeleportNearOwner() {
        if (owner == null) {
            return false;
        }

        BlockPos ownerPos = owner.m_20183_();

        for (int attempt = 0; attempt < 10; attempt++) {
            int offsetX = Mth.m_216271_(mob.m_217043_(), -3, 3);
            int offsetZ = Mth.m_216271_(mob.m_217043_(), -3, 3);

            if (Math.abs(offsetX) < 2 && Math.abs(offsetZ) < 2) {
                continue;
            }

            double destX = ownerPos.m_123341_() + offsetX + 0.5D;
            // Y stays at the owner's block level; only the X and Z offsets are centred on the
            // block with 0.5.
            double destY = ownerPos.m_123342_();
            double destZ = ownerPos.m_123343_() + offsetZ + 0.5D;

            BlockPos feetPos = BlockPos.m_274561_(destX, destY, destZ);

            if (!isSafeTeleportDestination(feetPos, destX, destY, destZ)) {
                continue;
            }

            mob.m_6021_(destX, destY, destZ);
            // Stops the old route so the wizard does not keep walking the path it had before the
            // jump.
            mob.m_21573_().m_26573_();
            return true;
        }

        return false;
    }

    /**
     * Rejects the spot if feet or head fail the m_6857_ bounds check, either one is not clear, the
     * ground is a listed dangerous block, a horizontal neighbour of feet or head is f_50128_, or
     * the ground top fails m_60783_. As a last step it moves the wizard's current box to the
     * destination and requires m_45756_ to pass.
     */
    private boolean isSafeTeleportDestination(BlockPos feetPos, double destX, double destY, double destZ) {
        Level level = mob.m_9236_();

        BlockPos headPos = feetPos.m_7494_();
        BlockPos groundPos = feetPos.m_7495_();

        if (!level.m_6857_().m_61937_(feetPos) || !level.m_6857_().m_61937_(headPos)) {
            return false;
        }

        if (!isClearTeleportSpace(level, feetPos) || !isClearTeleportSpace(level, headPos)) {
            return false;
        }

        BlockState groundState = level.m_8055_(groundPos);
        if (isDangerousTeleportBlock(groundState)) {
            return false;
        }

        if (hasAdjacentCactus(level, feetPos) || hasAdjacentCactus(level, headPos)) {
            return false;
        }

        if (!groundState.m_60783_(level, groundPos, Direction.UP)) {
            return false;
        }

        AABB destinationBox = mob.m_20191_().m_82386_(
                destX - mob.m_20185_(),
                destY - mob.m_20186_(),
                destZ - mob.m_20189_()
        );

        return level.m_45756_(mob, destinationBox);
    }

    /**
     * Clear means the collision shape from m_60812_ passes m_83281_ and the block is not in the
     * dangerous list.
     */
    private static boolean isClearTeleportSpace(Level level, BlockPos pos) {
        BlockState state = level.m_8055_(pos);
        return state.m_60812_(level, pos).m_83281_()
                && !isDangerousTeleportBlock(state);
    }

    private static boolean isDangerousTeleportBlock(BlockState state) {
        return state.m_60713_(Blocks.f_49991_)
                || state.m_60713_(Blocks.f_50083_)
                || state.m_60713_(Blocks.f_50084_)
                || state.m_60713_(Blocks.f_50128_)
                || state.m_60713_(Blocks.f_50450_)
                || state.m_60713_(Blocks.f_50683_)
                || state.m_60713_(Blocks.f_50684_);
    }

    /**
     * Looks only at the four horizontal neighbours, not above or below.
     */
    private static boolean hasAdjacentCactus(Level level, BlockPos pos) {
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            if (level.m_8055_(pos.m_121945_(direction)).m_60713_(Blocks.f_50128_)) {
                return true;
            }
        }

        return false;
    }
}
