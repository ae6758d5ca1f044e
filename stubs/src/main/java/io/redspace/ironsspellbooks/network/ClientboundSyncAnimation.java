// Stand-in for Iron's Spells's ClientboundSyncAnimation: the "play this attack animation" message for an entity.
package io.redspace.ironsspellbooks.network;

import net.minecraft.world.entity.Entity;

public class ClientboundSyncAnimation {
    private final String animationId;
    private final int entityId;

    public ClientboundSyncAnimation(String animationId, Entity entity) {
        this.animationId = animationId;
        this.entityId = entity.m_19879_();
    }

    @Override
    public String toString() {
        return "ClientboundSyncAnimation[" + this.animationId + " -> entity " + this.entityId + "]";
    }
}
