// Stand-in for Minecraft's ThrownPotion: a splash potion that applies its effects around the impact, weaker with distance.
package net.minecraft.world.entity.projectile;

import java.util.List;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.alchemy.PotionUtils;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;

public class ThrownPotion extends ThrowableItemProjectile {
    public ThrownPotion(EntityType<? extends ThrownPotion> type, Level level) {
        super(type, level);
    }

    public ThrownPotion(Level level, LivingEntity shooter) {
        super(EntityType.f_20486_, shooter, level);
    }

    public ThrownPotion(Level level, double x, double y, double z) {
        super(EntityType.f_20486_, x, y, z, level);
    }

    @Override
    protected float m_7139_() {
        return 0.05F;
    }

    /** Splashes: every living entity within 4 blocks gets the potion's effects scaled by distance, then the potion is gone. */
    @Override
    protected void m_6532_(HitResult result) {
        super.m_6532_(result);
        if (this.m_9236_().f_46443_) {
            return;
        }
        ItemStack stack = this.m_7846_();
        List<MobEffectInstance> effects = PotionUtils.m_43547_(stack);
        // Water and lingering potions get no special case here, while Minecraft puts out fires and
        // hurts water-sensitive mobs for water and leaves an effect cloud for lingering ones.
        if (!effects.isEmpty()) {
            Entity direct = result instanceof EntityHitResult entityHit ? entityHit.m_82443_() : null;
            Entity owner = this.m_19749_();
            for (LivingEntity target : this.m_9236_().m_45976_(LivingEntity.class, this.m_20191_().m_82377_(4.0D, 2.0D, 4.0D))) {
                double distanceSqr = this.m_20280_(target);
                if (!target.m_5801_() || distanceSqr >= 16.0D) {
                    continue;
                }
                double scale = target == direct ? 1.0D : 1.0D - Math.sqrt(distanceSqr) / 4.0D;
                for (MobEffectInstance instance : effects) {
                    MobEffect effect = instance.m_19544_();
                    if (effect.m_8093_()) {
                        effect.m_19461_(this, owner, target, instance.m_19564_(), scale);
                    } else {
                        int duration = (int) (scale * instance.m_19557_() + 0.5D);
                        if (duration > 20) {
                            target.m_147207_(new MobEffectInstance(effect, duration, instance.m_19564_(),
                                    instance.m_19571_(), instance.m_19572_()), owner);
                        }
                    }
                }
            }
        }
        // Minecraft sends event 2007 instead for potions with instant effects.
        this.m_9236_().m_46796_(2002, this.m_20183_(), PotionUtils.m_43575_(stack));
        this.m_146870_();
    }
}
