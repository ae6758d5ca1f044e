// Stand-in for Minecraft's ParticleTypes: the vanilla particle kinds the mod sends.
package net.minecraft.core.particles;

import net.minecraft.resources.ResourceLocation;

public class ParticleTypes {
    /** SOUL_FIRE_FLAME */
    public static final SimpleParticleType f_123745_ = type("soul_fire_flame");
    /** FLASH */
    public static final SimpleParticleType f_123747_ = type("flash");
    /** PORTAL */
    public static final SimpleParticleType f_123760_ = type("portal");
    /** WITCH */
    public static final SimpleParticleType f_123771_ = type("witch");
    /** REVERSE_PORTAL */
    public static final SimpleParticleType f_123789_ = type("reverse_portal");
    /** ENCHANT */
    public static final SimpleParticleType f_123809_ = type("enchant");
    /** END_ROD */
    public static final SimpleParticleType f_123810_ = type("end_rod");

    private ParticleTypes() {
    }

    /**
     * The type is not registered and keeps its id itself, while in Minecraft the particle registry
     * holds that id.
     */
    private static SimpleParticleType type(String path) {
        return new SimpleParticleType(new ResourceLocation("minecraft", path));
    }
}
