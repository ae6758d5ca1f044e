// Stand-in for Minecraft's DamageSources: factory of the damage sources entities and the mod use.
package net.minecraft.world.damagesource;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public class DamageSources {
    public DamageSource m_269264_() {
        // A new source is built on each call here, while Minecraft's DamageSources keeps one
        // shared instance each for generic, magic and wither.
        return new DamageSource("generic", null, null);
    }

    public DamageSource m_269425_() {
        return new DamageSource("magic", null, null);
    }

    public DamageSource m_269251_() {
        return new DamageSource("wither", null, null);
    }

    public DamageSource m_269104_(Entity direct, @Nullable Entity causing) {
        return new DamageSource("indirectMagic", direct, causing);
    }

    public DamageSource m_269333_(LivingEntity attacker) {
        return new DamageSource("mob", attacker, attacker);
    }

    public DamageSource m_269075_(Player attacker) {
        return new DamageSource("player", attacker, attacker);
    }
}
