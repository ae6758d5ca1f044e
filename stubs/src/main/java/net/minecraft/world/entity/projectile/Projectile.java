// Stand-in for Minecraft's Projectile: an owned entity flying with velocity and gravity that hits the first entity box or solid block on its path.
package net.minecraft.world.entity.projectile;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public abstract class Projectile extends Entity implements net.minecraft.world.entity.TraceableEntity {
    @Nullable
    private UUID ownerUUID;
    @Nullable
    private Entity cachedOwner;
    private boolean leftOwner;

    protected Projectile(EntityType<? extends Projectile> type, Level level) {
        super(type, level);
    }

    public void m_5602_(@Nullable Entity owner) {
        this.cachedOwner = owner;
        this.ownerUUID = owner == null ? null : owner.m_20148_();
    }

    @Override
    @Nullable
    public Entity m_19749_() {
        if (this.cachedOwner != null && !this.cachedOwner.m_213877_()) {
            return this.cachedOwner;
        }
        if (this.ownerUUID != null && this.m_9236_() instanceof ServerLevel serverLevel) {
            this.cachedOwner = serverLevel.m_8791_(this.ownerUUID);
            return this.cachedOwner;
        }
        return null;
    }

    /** Aims along (x, y, z) at {@code velocity} blocks per tick with a small random spread. */
    public void m_6686_(double x, double y, double z, float velocity, float inaccuracy) {
        Vec3 direction = new Vec3(x, y, z).m_82541_();
        double spread = 0.0172275D * inaccuracy;
        Vec3 motion = direction.m_82520_(
                (this.f_19796_.m_188500_() - this.f_19796_.m_188500_()) * spread,
                (this.f_19796_.m_188500_() - this.f_19796_.m_188500_()) * spread,
                (this.f_19796_.m_188500_() - this.f_19796_.m_188500_()) * spread).m_82490_(velocity);
        this.m_20256_(motion);
        this.faceMotion(motion);
    }

    private void faceMotion(Vec3 motion) {
        double horizontal = Math.sqrt(motion.f_82479_ * motion.f_82479_ + motion.f_82481_ * motion.f_82481_);
        this.m_146922_((float) (Math.atan2(motion.f_82479_, motion.f_82481_) * 180.0D / Math.PI));
        this.m_146926_((float) (Math.atan2(motion.f_82480_, horizontal) * 180.0D / Math.PI));
    }

    /** Downward acceleration per tick. */
    protected float m_7139_() {
        return 0.03F;
    }

    protected boolean canHitEntity(Entity entity) {
        // Only living entities can be hit here, while Minecraft lets a projectile hit any pickable
        // entity, such as a boat or minecart, and spares entities riding with the owner.
        if (!(entity instanceof LivingEntity) || !entity.m_6084_() || entity.m_5833_() || entity == this) {
            return false;
        }
        Entity owner = this.m_19749_();
        return owner == null || this.leftOwner || owner != entity;
    }

    @Override
    public void m_8119_() {
        if (!this.leftOwner) {
            Entity owner = this.m_19749_();
            this.leftOwner = owner == null || !this.boxesTouch(owner, 1.0D);
        }
        super.m_8119_();
        if (this.m_9236_().f_46443_ || this.m_213877_()) {
            return;
        }
        HitResult hit = this.findHit();
        if (hit.m_6662_() != HitResult.Type.MISS) {
            this.m_6532_(hit);
        }
        if (this.m_213877_()) {
            return;
        }
        Vec3 motion = this.m_20184_();
        this.m_6034_(this.m_20185_() + motion.f_82479_, this.m_20186_() + motion.f_82480_, this.m_20189_() + motion.f_82481_);
        // Drag stays 0.99 even in water, while Minecraft's thrown projectiles slow by 0.8 there.
        Vec3 next = motion.m_82490_(0.99D);
        if (!this.hasNoGravity()) {
            next = next.m_82520_(0.0D, -this.m_7139_(), 0.0D);
        }
        this.m_20256_(next);
        this.faceMotion(next);
    }

    /** The first solid block or entity box on this tick's path, or a MISS at the path's end. */
    private HitResult findHit() {
        Vec3 from = this.m_20182_();
        Vec3 to = from.m_82549_(this.m_20184_());
        BlockHitResult blockHit = this.m_9236_().m_45547_(
                new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        if (blockHit.m_6662_() != HitResult.Type.MISS) {
            to = blockHit.m_82450_();
        }
        Entity best = null;
        double bestT = Double.MAX_VALUE;
        if (!(this.m_9236_() instanceof ServerLevel serverLevel)) {
            return blockHit;
        }
        for (Entity entity : serverLevel.getAllEntities()) {
            if (!this.canHitEntity(entity)) {
                continue;
            }
            double t = segmentEntersBox(from, to, entity, 0.3D);
            if (t >= 0.0D && t < bestT) {
                bestT = t;
                best = entity;
            }
        }
        if (best != null) {
            Vec3 point = from.m_82549_(to.m_82546_(from).m_82490_(bestT));
            return new EntityHitResult(best, point);
        }
        return blockHit;
    }

    /** Fraction (0..1) of the segment where it enters the entity's box grown by {@code grow}, or -1. */
    private static double segmentEntersBox(Vec3 from, Vec3 to, Entity entity, double grow) {
        double half = entity.m_20205_() / 2.0D + grow;
        double[] min = {entity.m_20185_() - half, entity.m_20186_() - grow, entity.m_20189_() - half};
        double[] max = {entity.m_20185_() + half, entity.m_20186_() + entity.m_20206_() + grow, entity.m_20189_() + half};
        double[] start = {from.f_82479_, from.f_82480_, from.f_82481_};
        double[] delta = {to.f_82479_ - from.f_82479_, to.f_82480_ - from.f_82480_, to.f_82481_ - from.f_82481_};
        double enter = 0.0D;
        double exit = 1.0D;
        for (int axis = 0; axis < 3; axis++) {
            if (Math.abs(delta[axis]) < 1.0E-9D) {
                if (start[axis] < min[axis] || start[axis] > max[axis]) {
                    return -1.0D;
                }
                continue;
            }
            double t1 = (min[axis] - start[axis]) / delta[axis];
            double t2 = (max[axis] - start[axis]) / delta[axis];
            enter = Math.max(enter, Math.min(t1, t2));
            exit = Math.min(exit, Math.max(t1, t2));
            if (enter > exit) {
                return -1.0D;
            }
        }
        return enter;
    }

    /** Dispatches a hit to the entity or block hook. */
    protected void m_6532_(HitResult result) {
        if (result.m_6662_() == HitResult.Type.ENTITY) {
            this.m_5790_((EntityHitResult) result);
        } else if (result.m_6662_() == HitResult.Type.BLOCK) {
            this.m_8060_((BlockHitResult) result);
        }
    }

    protected void m_5790_(EntityHitResult result) {
    }

    /**
     * The body is empty here, while Minecraft passes a block hit on to the block itself, so that a
     * target block or a bell reacts.
     */
    protected void m_8060_(BlockHitResult result) {
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        if (this.ownerUUID != null) {
            tag.m_128362_("Owner", this.ownerUUID);
        }
        tag.m_128379_("LeftOwner", this.leftOwner);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        if (tag.m_128403_("Owner")) {
            this.ownerUUID = tag.m_128342_("Owner");
            this.cachedOwner = null;
        }
        this.leftOwner = tag.m_128471_("LeftOwner");
    }
}
