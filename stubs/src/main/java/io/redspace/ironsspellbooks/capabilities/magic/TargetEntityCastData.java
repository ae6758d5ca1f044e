// Stand-in for Iron's Spells's TargetEntityCastData: cast data naming the entity a spell is aimed at.
package io.redspace.ironsspellbooks.capabilities.magic;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public class TargetEntityCastData implements io.redspace.ironsspellbooks.api.spells.ICastData {
    private final UUID targetUUID;
    private final LivingEntity target;

    public TargetEntityCastData(LivingEntity target) {
        this.target = target;
        this.targetUUID = target.m_20148_();
    }

    /** The target as the level knows it now, or null when it is gone from that level. */
    @Nullable
    public LivingEntity getTarget(ServerLevel level) {
        Entity found = level.m_8791_(this.targetUUID);
        if (found instanceof LivingEntity living) {
            return living;
        }
        return this.target.m_9236_() == level && !this.target.m_213877_() ? this.target : null;
    }
}
