// Stand-in for Iron's Spells's TeleportSpell: instant spell moving the caster to its TeleportData position.
package io.redspace.ironsspellbooks.spells.ender;

import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.spells.CastType;
import io.redspace.ironsspellbooks.api.spells.ICastData;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class TeleportSpell extends io.redspace.ironsspellbooks.api.spells.AbstractSpell {
    public TeleportSpell() {
        super("teleport", CastType.INSTANT, 0, 3, 10, 0, 10.0F, 2.0F);
    }

    /** Teleports to the position set before the cast; without one the caster stays where it is. */
    @Override
    public void onCast(Level level, int spellLevel, LivingEntity entity, MagicData magicData) {
        if (magicData.getAdditionalCastData() instanceof TeleportData data) {
            Vec3 dest = data.getTeleportTargetPosition();
            entity.m_6021_(dest.f_82479_, dest.f_82480_, dest.f_82481_);
        }
    }

    /** Where a teleport cast will land. */
    public static class TeleportData implements ICastData {
        private Vec3 teleportTargetPosition;

        public TeleportData(Vec3 teleportTargetPosition) {
            this.teleportTargetPosition = teleportTargetPosition;
        }

        public Vec3 getTeleportTargetPosition() {
            return this.teleportTargetPosition;
        }
    }
}
