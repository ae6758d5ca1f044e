// Stand-in for Minecraft's PathNavigation: walks its mob straight toward a goal position until within about one block.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public abstract class PathNavigation {
    /** Horizontal distance at which the goal counts as reached. */
    private static final double REACHED_DISTANCE = 1.0D;
    /** Ticks without horizontal progress after which the walk is given up. */
    private static final int STUCK_TICKS = 40;

    protected final Mob mob;
    protected final Level level;
    private boolean active;
    private double targetX;
    private double targetY;
    private double targetZ;
    private double speedModifier;
    private double lastX;
    private double lastZ;
    private int ticksWithoutProgress;

    public PathNavigation(Mob mob, Level level) {
        this.mob = mob;
        this.level = level;
    }

    /** moveTo: start walking to (x, y, z) at speed x movement speed; false for a non-finite position. */
    public boolean m_26519_(double x, double y, double z, double speed) {
        if (!Double.isFinite(x) || !Double.isFinite(y) || !Double.isFinite(z)) {
            return false;
        }
        this.active = true;
        this.targetX = x;
        this.targetY = y;
        this.targetZ = z;
        this.speedModifier = speed;
        this.lastX = mob.m_20185_();
        this.lastZ = mob.m_20189_();
        this.ticksWithoutProgress = 0;
        return true;
    }

    /** moveTo: walk to where the entity is now (the goal does not follow it afterwards). */
    public boolean m_5624_(Entity entity, double speed) {
        return m_26519_(entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), speed);
    }

    /** stop */
    public void m_26573_() {
        active = false;
    }

    /** isDone: no walk in progress. */
    public boolean m_26571_() {
        return !active;
    }

    /** isInProgress */
    public boolean m_26572_() {
        return active;
    }

    /** getTargetPos: the block of the current goal, or null when idle. */
    public BlockPos m_26567_() {
        return active ? BlockPos.m_274561_(targetX, targetY, targetZ) : null;
    }

    /**
     * One tick: stops when the mob is within about one block (horizontally) of the goal or has
     * made no progress for a while; otherwise tells the move control to step toward the goal.
     */
    public void tick() {
        if (!active) {
            return;
        }
        double x = mob.m_20185_();
        double z = mob.m_20189_();
        double dx = targetX - x;
        double dz = targetZ - z;
        if (dx * dx + dz * dz < REACHED_DISTANCE * REACHED_DISTANCE) {
            m_26573_();
            return;
        }
        double moved = (x - lastX) * (x - lastX) + (z - lastZ) * (z - lastZ);
        ticksWithoutProgress = moved < 1.0E-6D ? ticksWithoutProgress + 1 : 0;
        lastX = x;
        lastZ = z;
        if (ticksWithoutProgress >= STUCK_TICKS) {
            m_26573_();
            return;
        }
        // Vanilla follows a computed path node by node; here the mob heads straight for the goal,
        // so walls stop it.
        mob.m_21566_().m_6849_(targetX, targetY, targetZ, speedModifier);
    }
}
