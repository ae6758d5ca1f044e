// Stand-in for Minecraft's DamageSource: a damage kind (message id) with its direct and causing entities.
package net.minecraft.world.damagesource;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public class DamageSource {
    private final String msgId;
    @Nullable
    private final Entity directEntity;
    @Nullable
    private final Entity causingEntity;

    /** Host: a source of kind {@code msgId} (e.g. "mob", "magic"). */
    public DamageSource(String msgId, @Nullable Entity directEntity, @Nullable Entity causingEntity) {
        this.msgId = msgId;
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
    }

    @Nullable
    public Entity m_7639_() {
        return this.causingEntity;
    }

    @Nullable
    public Entity m_7640_() {
        return this.directEntity;
    }

    /** "death.attack.&lt;msgId&gt;" with the victim's name and, when there is one, the attacker's. */
    public Component m_6157_(LivingEntity victim) {
        String key = "death.attack." + this.msgId;
        Entity attacker = this.causingEntity != null ? this.causingEntity : this.directEntity;
        // Unlike Minecraft, no kill-credit ".player" or held-item ".item" key is ever chosen.
        if (attacker == null) {
            return Component.m_237110_(key, victim.m_5446_());
        }
        return Component.m_237110_(key, victim.m_5446_(), attacker.m_5446_());
    }

    @Override
    public String toString() {
        return "DamageSource(" + this.msgId + ")";
    }
}
