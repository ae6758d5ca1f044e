// Stand-in for Minecraft's LevelAccessor: server access, sounds and level events (nothing is played here).
package net.minecraft.world.level;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;

public interface LevelAccessor extends net.minecraft.world.level.LevelReader, net.minecraft.world.level.LevelWriter, net.minecraft.world.level.EntityGetter {
    /** getServer: null on the client. */
    @Nullable
    MinecraftServer m_7654_();

    /** playSound at a block: nothing is heard without clients. */
    default void m_5594_(@Nullable Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume,
            float pitch) {
    }

    /** levelEvent (splash, particles...): client-side effects only, so nothing happens here. */
    default void m_46796_(int type, BlockPos pos, int data) {
    }
}
