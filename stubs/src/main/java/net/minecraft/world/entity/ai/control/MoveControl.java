// Stand-in for Minecraft's MoveControl: moves its mob toward a wanted position or strafes it, one step per tick.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.AABB;

public class MoveControl {
    protected final Mob mob;
    private Operation operation = Operation.WAIT;
    private double wantedX;
    private double wantedY;
    private double wantedZ;
    private double speedModifier;
    private float strafeForwards;
    private float strafeRight;

    public MoveControl(Mob mob) {
        this.mob = mob;
    }

    /** setWantedPosition: walk toward (x, y, z) at speed x movement speed on the next tick. */
    public void m_6849_(double x, double y, double z, double speed) {
        this.wantedX = x;
        this.wantedY = y;
        this.wantedZ = z;
        this.speedModifier = speed;
        this.operation = Operation.MOVE_TO;
    }

    /** strafe: on the next tick, step forward/backward and right/left relative to the mob's facing. */
    public void m_24988_(float forward, float right) {
        this.operation = Operation.STRAFE;
        this.strafeForwards = forward;
        this.strafeRight = right;
    }

    /**
     * One tick. MOVE_TO: turn toward the wanted position and step min(distance, speed x movement
     * speed) horizontally. STRAFE: step (forward, right) x movement speed (input length capped at 1)
     * relative to the facing. A step into a solid block is tried one block higher, else skipped.
     * Each order lasts one tick, as in vanilla.
     */
    public void tick() {
        Operation current = operation;
        operation = Operation.WAIT;
        if (current == Operation.MOVE_TO) {
            double dx = wantedX - mob.m_20185_();
            double dz = wantedZ - mob.m_20189_();
            double distance = Math.sqrt(dx * dx + dz * dz);
            if (distance < 1.0E-4D) {
                return;
            }
            float targetYaw = (float) (Math.atan2(dz, dx) * (180.0D / Math.PI)) - 90.0F;
            float yaw = rotateTowards(mob.m_146908_(), targetYaw, 90.0F);
            mob.m_146922_(yaw);
            mob.f_20883_ = yaw;
            double step = Math.min(distance, speedModifier * movementSpeed());
            // Vanilla only sets the mob's speed and leaves the move to physics. This stub sets the
            // position directly, with no gravity or jumping.
            tryMove(dx / distance * step, dz / distance * step);
        } else if (current == Operation.STRAFE) {
            float forward = strafeForwards;
            float right = strafeRight;
            float length = (float) Math.sqrt(forward * forward + right * right);
            if (length < 1.0E-4F) {
                return;
            }
            if (length > 1.0F) {
                forward /= length;
                right /= length;
            }
            // Vanilla strafing scales movement speed by a speed modifier of 0.25; here the full
            // movement speed is used.
            double speed = movementSpeed();
            double yawRad = mob.m_146908_() * (Math.PI / 180.0D);
            double sin = Math.sin(yawRad);
            double cos = Math.cos(yawRad);
            double dx = (right * cos - forward * sin) * speed;
            double dz = (forward * cos + right * sin) * speed;
            tryMove(dx, dz);
        }
    }

    private double movementSpeed() {
        AttributeInstance speed = mob.m_21051_(Attributes.f_22279_);
        return speed == null ? 0.0D : speed.getValue();
    }

    private void tryMove(double dx, double dz) {
        AABB box = mob.m_20191_().m_82400_(-1.0E-7D);
        if (mob.m_9236_().m_45756_(mob, box.m_82386_(dx, 0.0D, dz))) {
            mob.m_6034_(mob.m_20185_() + dx, mob.m_20186_(), mob.m_20189_() + dz);
        } else if (mob.m_9236_().m_45756_(mob, box.m_82386_(dx, 1.0D, dz))) {
            mob.m_6034_(mob.m_20185_() + dx, mob.m_20186_() + 1.0D, mob.m_20189_() + dz);
        }
    }

    /** Turns {@code from} toward {@code to} (degrees) by at most {@code max}. */
    static float rotateTowards(float from, float to, float max) {
        float delta = wrapDegrees(to - from);
        delta = Math.max(-max, Math.min(max, delta));
        return from + delta;
    }

    static float wrapDegrees(float degrees) {
        float wrapped = degrees % 360.0F;
        if (wrapped >= 180.0F) {
            wrapped -= 360.0F;
        }
        if (wrapped < -180.0F) {
            wrapped += 360.0F;
        }
        return wrapped;
    }

    private enum Operation {
        WAIT,
        MOVE_TO,
        STRAFE
    }
}
