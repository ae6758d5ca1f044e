// Stand-in for Minecraft's LookControl: turns its mob's head (and body) toward a looked-at point.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

public class LookControl {
    protected final Mob mob;
    private float yMaxRotSpeed;
    private float xMaxRotAngle;
    private int lookAtCooldown;
    private double wantedX;
    private double wantedY;
    private double wantedZ;

    public LookControl(Mob mob) {
        this.mob = mob;
    }

    /** setLookAt: look at the point for the next two ticks, turning at most yMax degrees of yaw per tick. */
    public void m_24950_(double x, double y, double z, float yMax, float xMax) {
        this.wantedX = x;
        this.wantedY = y;
        this.wantedZ = z;
        this.yMaxRotSpeed = yMax;
        this.xMaxRotAngle = xMax;
        this.lookAtCooldown = 2;
    }

    /** setLookAt: look at the entity's eyes (a non-living entity's middle). */
    public void m_24960_(Entity entity, float yMax, float xMax) {
        double y = entity instanceof LivingEntity ? entity.m_20188_() : entity.m_20186_() + entity.m_20206_() / 2.0D;
        m_24950_(entity.m_20185_(), y, entity.m_20189_(), yMax, xMax);
    }

    /**
     * One tick. While a look target is set: head yaw turns toward it by at most yMax, the body and
     * the mob's yaw follow the head, and pitch is set toward it (limited by xMax and the mob's max
     * head pitch). Otherwise the head turns back toward the body and the pitch resets to 0.
     */
    public void tick() {
        mob.m_146926_(0.0F);
        if (lookAtCooldown > 0) {
            lookAtCooldown--;
            double dx = wantedX - mob.m_20185_();
            double dy = wantedY - mob.m_20188_();
            double dz = wantedZ - mob.m_20189_();
            double horizontal = Math.sqrt(dx * dx + dz * dz);
            if (Math.abs(dx) > 1.0E-5D || Math.abs(dz) > 1.0E-5D) {
                float targetYaw = (float) (Math.atan2(dz, dx) * (180.0D / Math.PI)) - 90.0F;
                float headYaw = MoveControl.rotateTowards(mob.f_20885_, targetYaw, yMaxRotSpeed);
                mob.f_20885_ = headYaw;
                // Vanilla turns only the head; here body and yaw follow too.
                mob.f_20883_ = headYaw;
                mob.m_146922_(headYaw);
            }
            if (Math.abs(dy) > 1.0E-5D || horizontal > 1.0E-5D) {
                float pitch = (float) -(Math.atan2(dy, horizontal) * (180.0D / Math.PI));
                float limit = Math.min(xMaxRotAngle, mob.m_8132_());
                // Vanilla steps pitch by at most xMax per tick; here xMax caps the angle.
                mob.m_146926_(Math.max(-limit, Math.min(limit, pitch)));
            }
        } else {
            mob.f_20885_ = MoveControl.rotateTowards(mob.f_20885_, mob.f_20883_, 10.0F);
        }
    }
}
