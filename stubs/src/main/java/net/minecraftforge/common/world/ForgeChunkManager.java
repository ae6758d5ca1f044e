// Stand-in for Forge's ForgeChunkManager: keeps chunk-loading tickets per level and owner.
package net.minecraftforge.common.world;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.server.level.ServerLevel;

public class ForgeChunkManager {
    /** One ticket: which mod and owner force which chunk. */
    public record Ticket(String modId, UUID owner, int chunkX, int chunkZ, boolean ticking) {
    }

    private static final Map<ServerLevel, Set<Ticket>> TICKETS = new WeakHashMap<>();

    /** Adds or removes one owner's ticket on a chunk; returns true when the ticket set changed. */
    public static synchronized boolean forceChunk(ServerLevel level, String modId, UUID owner, int chunkX, int chunkZ,
            boolean add, boolean ticking) {
        Set<Ticket> tickets = TICKETS.computeIfAbsent(level, l -> new LinkedHashSet<>());
        Ticket ticket = new Ticket(modId, owner, chunkX, chunkZ, ticking);
        boolean changed = add ? tickets.add(ticket) : tickets.remove(ticket);
        if (changed) {
            // Drives the vanilla force-load flag, so dropping the last ticket also clears a
            // /forceload there; Forge keeps tickets apart from it.
            level.setChunkForced(chunkX, chunkZ, isChunkForced(level, chunkX, chunkZ));
        }
        return changed;
    }

    /** Host: the tickets held in a level. */
    public static synchronized Set<Ticket> getTickets(ServerLevel level) {
        Set<Ticket> tickets = TICKETS.get(level);
        return tickets == null ? Set.of() : Collections.unmodifiableSet(new LinkedHashSet<>(tickets));
    }

    /** Host: the chunks with at least one ticket, as ChunkPos longs (x low 32 bits, z high 32 bits). */
    public static synchronized Set<Long> getForcedChunks(ServerLevel level) {
        Set<Long> chunks = new LinkedHashSet<>();
        for (Ticket ticket : getTickets(level)) {
            chunks.add((ticket.chunkX() & 0xFFFFFFFFL) | ((ticket.chunkZ() & 0xFFFFFFFFL) << 32));
        }
        return chunks;
    }

    /** Host: whether any ticket forces this chunk. */
    public static synchronized boolean isChunkForced(ServerLevel level, int chunkX, int chunkZ) {
        for (Ticket ticket : getTickets(level)) {
            if (ticket.chunkX() == chunkX && ticket.chunkZ() == chunkZ) {
                return true;
            }
        }
        return false;
    }
}
