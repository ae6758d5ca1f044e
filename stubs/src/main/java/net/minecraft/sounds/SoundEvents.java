// Stand-in for Minecraft's SoundEvents: the vanilla sounds the mod plays.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public class SoundEvents {
    /** ENDERMAN_TELEPORT */
    public static final SoundEvent f_11852_ = sound("entity.enderman.teleport");
    /** END_PORTAL_FRAME_FILL */
    public static final SoundEvent f_11859_ = sound("block.end_portal_frame.fill");
    /** ITEM_PICKUP */
    public static final SoundEvent f_12019_ = sound("entity.item.pickup");
    /** PLAYER_LEVELUP */
    public static final SoundEvent f_12275_ = sound("entity.player.levelup");
    /** PLAYER_ATTACK_SWEEP */
    public static final SoundEvent f_12317_ = sound("entity.player.attack.sweep");
    /** WITHER_SPAWN */
    public static final SoundEvent f_12563_ = sound("entity.wither.spawn");

    private SoundEvents() {
    }

    private static SoundEvent sound(String path) {
        // Minecraft registers each vanilla sound in the sound-event registry, but this stub only
        // builds the object and registers nothing.
        return new SoundEvent(new ResourceLocation("minecraft", path));
    }
}
