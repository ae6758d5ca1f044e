// Stand-in for Minecraft's ServerLevel: a server-side flat level with its server, saved data and forced chunks.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class ServerLevel extends net.minecraft.world.level.Level {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage = new DimensionDataStorage();
    private final Set<Long> forcedChunks = new LinkedHashSet<>();

    /** Host ctor: a level of the server for the dimension key. */
    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false);
        this.server = server;
    }

    @Override
    public MinecraftServer m_7654_() {
        return this.server;
    }

    /** getDataStorage */
    public DimensionDataStorage m_8895_() {
        return this.dataStorage;
    }

    /** getEntity by UUID: the live entity, or null. */
    @Nullable
    public Entity m_8791_(UUID id) {
        return findEntity(id);
    }

    @Override
    public List<ServerPlayer> players() {
        List<ServerPlayer> players = new ArrayList<>();
        for (Entity entity : getAllEntities()) {
            if (entity instanceof ServerPlayer player && !player.m_213877_()) {
                players.add(player);
            }
        }
        return players;
    }

    /**
     * sendParticles: nothing is drawn; returns how many players would receive them (those within
     * 32 blocks), as Minecraft does.
     */
    public <T extends ParticleOptions> int m_8767_(T type, double x, double y, double z, int count, double dx,
            double dy, double dz, double speed) {
        int receivers = 0;
        for (ServerPlayer player : players()) {
            double ox = player.m_20185_() - x;
            double oy = player.m_20186_() - y;
            double oz = player.m_20189_() - z;
            if (ox * ox + oy * oy + oz * oz <= 32.0D * 32.0D) {
                receivers++;
            }
        }
        return receivers;
    }

    /** Host: forces or releases a chunk; true if that changed anything. */
    public boolean setChunkForced(int chunkX, int chunkZ, boolean forced) {
        long key = new ChunkPos(chunkX, chunkZ).m_45588_();
        // Only the set changes; Minecraft also loads the chunk and marks the forced-chunk data
        // dirty.
        return forced ? this.forcedChunks.add(key) : this.forcedChunks.remove(key);
    }

    /** Host: the forced chunks (ChunkPos.m_45588_ values). */
    public Set<Long> getForcedChunks() {
        return Collections.unmodifiableSet(this.forcedChunks);
    }
}
