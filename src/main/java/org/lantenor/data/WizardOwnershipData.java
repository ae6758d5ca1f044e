/*
 * Keeps a saved, server-wide record of which owner holds which allied wizards, the last known
 * position of each wizard, and which carrier instances are bound to it. Callers report positions,
 * ownership changes and carrier heartbeats. Those calls keep the owner sets, the two inverse
 * carrier maps and the location map in step. While any carrier instance of a wizard has a recent
 * heartbeat and both carrier config switches are on, the chunk at the wizard's last position holds
 * a Forge forced-chunk ticket. maintainCarrierForceLoads expires old heartbeats and drops tickets
 * that no longer qualify. The state is written as six NBT lists and rebuilt by load in an order
 * that filters each list against the ones read before it.
 */
package org.lantenor.data;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraftforge.common.world.ForgeChunkManager;

import org.lantenor.config.WizardGameplayConfig;
import org.lantenor.entity.AlliedWizardEntity;

public final class WizardOwnershipData extends SavedData {
    private static final String DATA_NAME = "lantenor_wizard_ownership";
    /**
     * Lease length in ticks: a carrier instance counts as present while the current tick minus its
     * last heartbeat is at most this value, and it is unbound once the gap exceeds it.
     */
    private static final long CARRIER_FORCE_LOAD_LEASE_TICKS = 6000L;
    /**
     * Ticks a wizard may stay unfound in a loaded chunk before cleanupStaleEntries drops it.
     */
    private static final long STALE_ENTRY_VERIFICATION_GRACE_TICKS = 20L;

    /**
     * Owner id to that owner's wizard ids. register removes a wizard from every other owner, so
     * through it a wizard sits in at most one set, and emptied sets are removed rather than kept.
     */
    private final Map<UUID, Set<UUID>> wizardsByOwner = new HashMap<>();
    /**
     * Last known position per wizard. Entries for wizards that are neither owned nor carrier-bound
     * are filtered out on load and on save.
     */
    private final Map<UUID, WizardLocation> locationsByWizard = new HashMap<>();
    /**
     * Wizard id to its carrier instance ids, kept as the inverse of wizardByCarrierInstance by
     * addCarrierInstance and removeCarrierInstance. A wizard is carrier-bound exactly while its
     * set here is non-empty.
     */
    private final Map<UUID, Set<UUID>> carrierInstancesByWizard = new HashMap<>();
    /**
     * Each carrier instance maps to a single wizard; binding an instance to a new wizard moves it
     * out of the old wizard's set.
     */
    private final Map<UUID, UUID> wizardByCarrierInstance = new HashMap<>();
    /**
     * The chunk each wizard currently holds a forced-chunk ticket for, so the same ticket can be
     * released later.
     */
    private final Map<UUID, ForcedChunk> forcedChunksByWizard = new HashMap<>();
    /**
     * Tick of the last heartbeat per carrier instance, read by the lease checks.
     */
    private final Map<UUID, Long> carrierHeartbeatTicks = new HashMap<>();
    /**
     * Tick at which a wizard was first found missing from its loaded chunk. It is never written by
     * m_7176_, so the grace period restarts after a reload.
     */
    private final Map<UUID, Long> staleEntryVerificationTicks = new HashMap<>();

    /**
     * Returns the shared instance stored under DATA_NAME, built through load when saved data
     * exists or through the empty constructor otherwise.
     */
    public static WizardOwnershipData get(MinecraftServer server) {
        return server.m_129783_().m_8895_().m_164861_(WizardOwnershipData::load, WizardOwnershipData::new, DATA_NAME);
    }

    /**
     * Rebuilds state from NBT. The order matters: heartbeats are kept only for instances already
     * read from the bindings, forced chunks only for wizards already carrier-bound, and locations
     * are filtered last against owners and bindings together.
     */
    public static WizardOwnershipData load(CompoundTag tag) {
        WizardOwnershipData data = new WizardOwnershipData();
        // Element types 10 and 8 select compound and string list entries, matching what m_7176_
        // writes.
        ListTag owners = tag.m_128437_("Owners", 10);
        for (int i = 0; i < owners.size(); i++) {
            CompoundTag entry = owners.m_128728_(i);
            String rawOwner = entry.m_128461_("Owner");
            if (rawOwner.isBlank()) {
                continue;
            }
            // A malformed owner id skips the whole owner entry, while the inner catch skips only a
            // single bad wizard id.
            try {
                UUID ownerId = UUID.fromString(rawOwner);
                ListTag wizards = entry.m_128437_("Wizards", 8);
                Set<UUID> wizardIds = new HashSet<>();
                for (int j = 0; j < wizards.size(); j++) {
                    try {
                        wizardIds.add(UUID.fromString(wizards.m_128778_(j)));
                    } catch (IllegalArgumentException ignored) {
                    }
                }
                // An owner with no readable wizard ids is left out, matching the rule that owner
                // sets are never stored empty.
                if (!wizardIds.isEmpty()) {
                    data.wizardsByOwner.put(ownerId, wizardIds);
                }
            } catch (IllegalArgumentException ignored) {
            }
        }

        ListTag locations = tag.m_128437_("Locations", 10);
        for (int i = 0; i < locations.size(); i++) {
            CompoundTag entry = locations.m_128728_(i);
            if (!entry.m_128403_("Wizard")) {
                continue;
            }

            UUID wizardId = entry.m_128342_("Wizard");
            ResourceLocation dimension = ResourceLocation.m_135820_(entry.m_128461_("Dimension"));
            // A null result for an unparsable dimension skips the entry instead of storing a
            // location with no dimension.
            if (dimension == null) {
                continue;
            }

            BlockPos pos = new BlockPos(entry.m_128451_("X"), entry.m_128451_("Y"), entry.m_128451_("Z"));
            data.locationsByWizard.put(wizardId, new WizardLocation(dimension, pos));
        }

        ListTag carrierBindings = tag.m_128437_("CarrierBindings", 10);
        for (int i = 0; i < carrierBindings.size(); i++) {
            CompoundTag entry = carrierBindings.m_128728_(i);
            if (entry.m_128403_("Wizard") && entry.m_128403_("Instance")) {
                data.addCarrierInstance(entry.m_128342_("Wizard"), entry.m_128342_("Instance"));
            }
        }

        // The plain list of wizard ids is read only when no binding entries were found. Each id
        // gets a name-based UUID built from a fixed prefix plus the wizard id, so the same wizard
        // always yields the same instance id across loads.
        if (data.carrierInstancesByWizard.isEmpty()) {
            ListTag carrierBoundWizards = tag.m_128437_("CarrierBoundWizards", 8);
            for (int i = 0; i < carrierBoundWizards.size(); i++) {
                try {
                    UUID wizardId = UUID.fromString(carrierBoundWizards.m_128778_(i));
                    UUID legacyInstance = UUID.nameUUIDFromBytes(("lantenor:legacy_carrier:" + wizardId).getBytes(StandardCharsets.UTF_8));
                    data.addCarrierInstance(wizardId, legacyInstance);
                } catch (IllegalArgumentException ignored) {
                }
            }
        }

        ListTag carrierHeartbeats = tag.m_128437_("CarrierHeartbeats", 10);
        for (int i = 0; i < carrierHeartbeats.size(); i++) {
            CompoundTag entry = carrierHeartbeats.m_128728_(i);
            if (!entry.m_128403_("Instance")) {
                continue;
            }
            UUID instanceId = entry.m_128342_("Instance");
            // Heartbeats for instances with no binding are dropped here, which keeps the two
            // carrier maps and the heartbeat map consistent.
            if (data.wizardByCarrierInstance.containsKey(instanceId)) {
                data.carrierHeartbeatTicks.put(instanceId, entry.m_128454_("Tick"));
            }
        }

        ListTag forcedChunks = tag.m_128437_("ForcedChunks", 10);
        for (int i = 0; i < forcedChunks.size(); i++) {
            CompoundTag entry = forcedChunks.m_128728_(i);
            if (!entry.m_128403_("Wizard")) {
                continue;
            }
            UUID wizardId = entry.m_128342_("Wizard");
            // Only carrier-bound wizards may hold a forced chunk. Records restored here are map
            // entries only; no ticket call is made during load.
            if (!data.isCarrierBound(wizardId)) {
                continue;
            }
            ResourceLocation dimension = ResourceLocation.m_135820_(entry.m_128461_("Dimension"));
            if (dimension == null) {
                continue;
            }
            data.forcedChunksByWizard.put(wizardId, new ForcedChunk(
                dimension,
                entry.m_128451_("ChunkX"),
                entry.m_128451_("ChunkZ")
            ));
        }

        // Runs after owners and bindings are loaded because isTracked reads both.
        data.locationsByWizard.keySet().removeIf(wizardId -> !data.isTracked(wizardId));
        return data;
    }

    public int count(UUID ownerId) {
        Set<UUID> wizards = wizardsByOwner.get(ownerId);
        return wizards == null ? 0 : wizards.size();
    }

    /**
     * A limit of zero or less means unlimited. For example, with limit 3 an owner with 3 wizards
     * gets false, and with limit 0 the result is always true.
     */
    public boolean canSummon(UUID ownerId, int limit) {
        return limit <= 0 || count(ownerId) < limit;
    }

    /**
     * Builds one entry per wizard of the owner, sorted by the UUID's string form so the order is
     * stable between calls. A loaded, alive wizard supplies its live name and position; otherwise
     * a generic translated name and the stored location are used, and that location may be null.
     * The stored location itself is not updated here.
     */
    public List<WizardInfo> getWizardInfos(MinecraftServer server, UUID ownerId) {
        List<WizardInfo> infos = new ArrayList<>();
        if (ownerId == null) {
            return infos;
        }
        Set<UUID> wizards = wizardsByOwner.get(ownerId);
        if (wizards == null || wizards.isEmpty()) {
            return infos;
        }

        wizards.stream()
            .sorted(Comparator.comparing(UUID::toString))
            .forEach(wizardId -> {
                // With a null server no live lookup is made, so every entry is reported as not
                // loaded.
                AlliedWizardEntity wizard = server == null ? null : findLoadedWizard(server, wizardId);
                WizardLocation loc = locationsByWizard.get(wizardId);
                Component name = Component.m_237115_("entity.lantenor.allied_wizard");
                if (wizard != null) {
                    name = wizard.m_5446_();
                    ResourceLocation dimension = wizard.m_9236_().m_46472_().m_135782_();
                    loc = new WizardLocation(dimension, wizard.m_20183_());
                }

                infos.add(new WizardInfo(wizardId, name, loc, wizard != null, isCarrierBound(wizardId)));
            });
        return infos;
    }

    /**
     * Removes this owner's entries whose wizard is gone or now belongs to someone else.
     * A wizard whose chunk is loaded but which cannot be found is only dropped after a short grace period.
     * Returns the number of removed entries.
     */
    public int cleanupStaleEntries(MinecraftServer server, UUID ownerId) {
        if (server == null || ownerId == null) {
            return 0;
        }
        Set<UUID> wizards = wizardsByOwner.get(ownerId);
        if (wizards == null || wizards.isEmpty()) {
            return 0;
        }

        int removed = 0;
        // The explicit iterator allows removal from the owner's set during the walk.
        Iterator<UUID> iterator = wizards.iterator();
        while (iterator.hasNext()) {
            UUID wizardId = iterator.next();
            if (isWizardEntryStillValid(server, ownerId, wizardId)) {
                continue;
            }
            iterator.remove();
            // A dropped wizard also loses its carrier bindings, grace timer, chunk ticket and
            // location, so nothing about it is left tracked.
            removeAllCarrierInstances(wizardId);
            staleEntryVerificationTicks.remove(wizardId);
            releaseForcedChunk(server, wizardId);
            locationsByWizard.remove(wizardId);
            removed++;
        }
        // A set emptied by the removals is removed from the map, keeping owner sets non-empty.
        if (wizards.isEmpty()) {
            wizardsByOwner.remove(ownerId);
        }
        if (removed > 0) {
            m_77762_();
        }
        return removed;
    }

    /**
     * Decides whether an owner's entry should be kept. A live wizard is valid only if it reports
     * this owner. With no stored location the entry is invalid. A missing level, or a chunk that
     * fails the m_7232_ check, keeps the entry, since absence cannot be confirmed there. Otherwise
     * the wizard must reappear within the grace period.
     */
    private boolean isWizardEntryStillValid(MinecraftServer server, UUID ownerId, UUID wizardId) {
        AlliedWizardEntity loaded = findLoadedWizard(server, wizardId);
        if (loaded != null) {
            staleEntryVerificationTicks.remove(wizardId);
            // A wizard with no owner reported counts as owned by nobody, so the entry is dropped.
            return loaded.getOwnerUUID().map(ownerId::equals).orElse(false);
        }

        WizardLocation location = locationsByWizard.get(wizardId);
        if (location == null) {
            return false;
        }

        ResourceKey<Level> levelKey = ResourceKey.m_135785_(Registries.f_256858_, location.dimension());
        ServerLevel level = server.m_129880_(levelKey);
        if (level == null) {
            // The level for the stored dimension is not available, so the entry is kept and left
            // for a later check.
            return true;
        }

        ChunkPos chunkPos = new ChunkPos(location.position());
        if (!level.m_7232_(chunkPos.f_45578_, chunkPos.f_45579_)) {
            return true;
        }

        AlliedWizardEntity afterLoad = findLoadedWizard(server, wizardId);
        if (afterLoad != null) {
            staleEntryVerificationTicks.remove(wizardId);
            return afterLoad.getOwnerUUID().map(ownerId::equals).orElse(false);
        }

        long now = server.m_129783_().m_46467_();
        // putIfAbsent returns null on the first miss, so the first miss records the tick and keeps
        // the entry. For example, a first miss at tick 100 keeps it at ticks 100 and 110; at tick
        // 120 the gap is 20, which is not below 20, so the entry is dropped.
        Long firstCheck = staleEntryVerificationTicks.putIfAbsent(wizardId, now);
        if (firstCheck == null || now - firstCheck < STALE_ENTRY_VERIFICATION_GRACE_TICKS) {
            return true;
        }
        // The timer is cleared once the entry is declared stale so it cannot affect a later
        // registration of the same id.
        staleEntryVerificationTicks.remove(wizardId);
        return false;
    }

    @Nullable
    private static AlliedWizardEntity findLoadedWizard(MinecraftServer server, UUID wizardId) {
        // Checks every level and returns the first match of the right type that passes m_6084_, or
        // null.
        for (ServerLevel level : server.m_129785_()) {
            if (level.m_8791_(wizardId) instanceof AlliedWizardEntity wizard && wizard.m_6084_()) {
                return wizard;
            }
        }
        return null;
    }

    /**
     * Assigns the wizard to the owner and takes it away from any other owner. Any pending
     * stale-entry timer is cleared, because the caller has just vouched for the wizard. m_77762_
     * runs only if a set actually changed.
     */
    public void register(UUID ownerId, UUID wizardId) {
        if (ownerId == null || wizardId == null) {
            return;
        }
        staleEntryVerificationTicks.remove(wizardId);
        boolean changed = removeWizardFromOtherOwners(ownerId, wizardId);
        changed |= wizardsByOwner.computeIfAbsent(ownerId, ignored -> new HashSet<>()).add(wizardId);
        if (changed) {
            m_77762_();
        }
    }

    /**
     * Removes the wizard from every owner except currentOwnerId and drops any other owner's set
     * that is empty afterwards. The result is true only when the wizard was actually removed
     * somewhere.
     */
    private boolean removeWizardFromOtherOwners(UUID currentOwnerId, UUID wizardId) {
        boolean changed = false;
        Iterator<Map.Entry<UUID, Set<UUID>>> iterator = wizardsByOwner.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, Set<UUID>> candidate = iterator.next();
            if (candidate.getKey().equals(currentOwnerId)) {
                continue;
            }
            if (candidate.getValue().remove(wizardId)) {
                changed = true;
            }
            if (candidate.getValue().isEmpty()) {
                iterator.remove();
            }
        }
        return changed;
    }

    /**
     * Registers the wizard for the owner and records its current location.
     */
    public void register(UUID ownerId, UUID wizardId, ResourceKey<Level> dimension, BlockPos pos) {
        register(ownerId, wizardId);
        updateTrackedLocation(wizardId, dimension, pos);
    }

    /**
     * Unlike the four-argument register overload, this does nothing at all if any argument is
     * null.
     */
    public void updateLocation(UUID ownerId, UUID wizardId, ResourceKey<Level> dimension, BlockPos pos) {
        if (ownerId == null || wizardId == null || dimension == null || pos == null) {
            return;
        }
        register(ownerId, wizardId);
        updateTrackedLocation(wizardId, dimension, pos);
    }

    /**
     * Stores the dimension id and the position passed through m_7949_. Because WizardLocation
     * compares by value, m_77762_ runs only for a new wizard or a real move.
     */
    private void updateTrackedLocation(UUID wizardId, ResourceKey<Level> dimension, BlockPos pos) {
        if (wizardId == null || dimension == null || pos == null) {
            return;
        }

        WizardLocation next = new WizardLocation(dimension.m_135782_(), pos.m_7949_());
        WizardLocation previous = locationsByWizard.put(wizardId, next);
        if (!next.equals(previous)) {
            m_77762_();
        }
    }

    /**
     * Used for position reports that may come without an owner. With an owner, the wizard is
     * registered normally. Without one, the report is ignored unless the wizard is carrier-bound,
     * in which case the wizard is detached from every owner. For a carrier-bound wizard the chunk
     * ticket then follows the new position, or is released when the lease has lapsed or the config
     * is off.
     */
    public void updateLocationAndChunk(MinecraftServer server, @Nullable UUID ownerId, UUID wizardId, ResourceKey<Level> dimension, BlockPos pos) {
        if (server == null || wizardId == null || dimension == null || pos == null) {
            return;
        }
        if (ownerId != null) {
            register(ownerId, wizardId);
        } else if (!isCarrierBound(wizardId)) {
            return;
        } else {
            removeWizardFromAllOwners(wizardId);
        }
        updateTrackedLocation(wizardId, dimension, pos);
        if (isCarrierBound(wizardId)) {
            if (shouldForceLoadCarrier(server, wizardId)) {
                updateForcedChunk(server, wizardId, dimension, pos);
            } else if (releaseForcedChunk(server, wizardId)) {
                m_77762_();
            }
        }
    }

    /**
     * Returns a location only when the wizard belongs to this owner, so one owner cannot read
     * another's wizard positions.
     */
    public Optional<WizardLocation> getLocation(UUID ownerId, UUID wizardId) {
        if (ownerId == null || wizardId == null) {
            return Optional.empty();
        }
        Set<UUID> wizards = wizardsByOwner.get(ownerId);
        if (wizards == null || !wizards.contains(wizardId)) {
            return Optional.empty();
        }
        return Optional.ofNullable(locationsByWizard.get(wizardId));
    }

    /**
     * Returns the stored location for any tracked wizard, whether it is owned or only
     * carrier-bound.
     */
    public Optional<WizardLocation> getLocation(UUID wizardId) {
        if (wizardId == null || !isTracked(wizardId)) {
            return Optional.empty();
        }
        return Optional.ofNullable(locationsByWizard.get(wizardId));
    }

    public boolean isCarrierBound(UUID wizardId) {
        Set<UUID> instances = wizardId == null ? null : carrierInstancesByWizard.get(wizardId);
        return instances != null && !instances.isEmpty();
    }

    private boolean addCarrierInstance(UUID wizardId, UUID instanceId) {
        if (wizardId == null || instanceId == null) {
            return false;
        }
        boolean changed = false;
        UUID previousWizard = wizardByCarrierInstance.put(instanceId, wizardId);
        if (previousWizard == null || !previousWizard.equals(wizardId)) {
            changed = true;
        }
        if (previousWizard != null && !previousWizard.equals(wizardId)) {
            Set<UUID> previousInstances = carrierInstancesByWizard.get(previousWizard);
            if (previousInstances != null) {
                previousInstances.remove(instanceId);
                if (previousInstances.isEmpty()) {
                    carrierInstancesByWizard.remove(previousWizard);
                }
            }
        }
        changed |= carrierInstancesByWizard.computeIfAbsent(wizardId, ignored -> new HashSet<>()).add(instanceId);
        return changed;
    }

    /**
     * Unbinds one instance and drops its heartbeat. The two-argument map remove leaves the reverse
     * entry alone if the instance has since been rebound to another wizard.
     */
    private boolean removeCarrierInstance(UUID wizardId, UUID instanceId) {
        if (wizardId == null || instanceId == null) {
            return false;
        }
        boolean changed = false;
        Set<UUID> instances = carrierInstancesByWizard.get(wizardId);
        if (instances != null && instances.remove(instanceId)) {
            changed = true;
            if (instances.isEmpty()) {
                carrierInstancesByWizard.remove(wizardId);
            }
        }
        changed |= wizardByCarrierInstance.remove(instanceId, wizardId);
        changed |= carrierHeartbeatTicks.remove(instanceId) != null;
        return changed;
    }

    /**
     * Unbinds every instance of the wizard along with their heartbeats. It does not call m_77762_
     * itself; callers do that when they get true.
     */
    private boolean removeAllCarrierInstances(UUID wizardId) {
        Set<UUID> instances = carrierInstancesByWizard.remove(wizardId);
        if (instances == null || instances.isEmpty()) {
            return false;
        }
        for (UUID instanceId : instances) {
            wizardByCarrierInstance.remove(instanceId, wizardId);
            carrierHeartbeatTicks.remove(instanceId);
        }
        return true;
    }

    /**
     * Binds the instance if needed and stamps its heartbeat with the current tick, which renews
     * the force-load lease. m_77762_ runs on every call because the heartbeat always changes.
     */
    public void markCarrierPresent(MinecraftServer server, UUID wizardId, UUID instanceId) {
        if (server == null || wizardId == null || instanceId == null) {
            return;
        }
        addCarrierInstance(wizardId, instanceId);
        long now = server.m_129783_().m_46467_();
        carrierHeartbeatTicks.put(instanceId, now);
        m_77762_();
    }

    /**
     * Periodic upkeep. The instance keys are copied first because removeCarrierInstance changes
     * the maps during the loop. An instance with no heartbeat is given the current tick, which
     * starts its lease. An instance whose heartbeat is more than the lease old is unbound; for
     * example, a heartbeat at 1000 survives at tick 7000 and expires at tick 7001. Afterwards
     * every ticket whose wizard no longer qualifies is released, and all tickets are released when
     * the config is off.
     */
    public void maintainCarrierForceLoads(MinecraftServer server) {
        if (server == null) {
            return;
        }
        long now = server.m_129783_().m_46467_();
        boolean forceLoadEnabled = WizardGameplayConfig.CARRIER_ENABLED.get() && WizardGameplayConfig.CARRIER_FORCE_LOAD_WIZARD_CHUNK.get();
        boolean changed = false;
        for (UUID instanceId : new HashSet<>(wizardByCarrierInstance.keySet())) {
            Long heartbeat = carrierHeartbeatTicks.get(instanceId);
            if (heartbeat == null) {
                carrierHeartbeatTicks.put(instanceId, now);
                changed = true;
                continue;
            }
            if (now - heartbeat > CARRIER_FORCE_LOAD_LEASE_TICKS) {
                UUID wizardId = wizardByCarrierInstance.get(instanceId);
                if (wizardId != null) {
                    changed |= removeCarrierInstance(wizardId, instanceId);
                }
            }
        }
        for (UUID wizardId : new HashSet<>(forcedChunksByWizard.keySet())) {
            if (!forceLoadEnabled || !shouldForceLoadCarrier(server, wizardId)) {
                changed |= releaseForcedChunk(server, wizardId);
            }
        }
        if (changed) {
            m_77762_();
        }
    }

    /**
     * True only when both carrier config switches are on and at least one instance of the wizard
     * has a heartbeat within the lease, using the same at-most-6000 boundary that
     * maintainCarrierForceLoads uses for expiry.
     */
    private boolean shouldForceLoadCarrier(MinecraftServer server, UUID wizardId) {
        if (server == null || wizardId == null
            || !WizardGameplayConfig.CARRIER_ENABLED.get()
            || !WizardGameplayConfig.CARRIER_FORCE_LOAD_WIZARD_CHUNK.get()) {
            return false;
        }
        Set<UUID> instances = carrierInstancesByWizard.get(wizardId);
        if (instances == null || instances.isEmpty()) {
            return false;
        }
        long now = server.m_129783_().m_46467_();
        for (UUID instanceId : instances) {
            Long heartbeat = carrierHeartbeatTicks.get(instanceId);
            if (heartbeat != null && now - heartbeat <= CARRIER_FORCE_LOAD_LEASE_TICKS) {
                return true;
            }
        }
        return false;
    }

    /**
     * Binds the instance, renews its heartbeat, records the position, and then places the ticket
     * at the position's chunk or releases any existing ticket. markCarrierPresent runs before the
     * lease check so that a fresh heartbeat makes shouldForceLoadCarrier pass.
     */
    public void bindCarrier(MinecraftServer server, UUID wizardId, UUID instanceId, ResourceKey<Level> dimension, BlockPos pos) {
        if (server == null || wizardId == null || instanceId == null || dimension == null || pos == null) {
            return;
        }
        boolean changed = addCarrierInstance(wizardId, instanceId);
        markCarrierPresent(server, wizardId, instanceId);
        updateTrackedLocation(wizardId, dimension, pos);
        if (shouldForceLoadCarrier(server, wizardId)) {
            updateForcedChunk(server, wizardId, dimension, pos);
        } else {
            changed |= releaseForcedChunk(server, wizardId);
        }
        if (changed) {
            m_77762_();
        }
    }

    /**
     * markCarrierPresent runs first so the wizard counts as carrier-bound, which lets getLocation
     * return a stored position even for an unowned wizard. A stored position is preferred over the
     * fallback. If neither is available, only the binding and heartbeat are recorded and no ticket
     * is placed.
     */
    public void ensureCarrierBound(MinecraftServer server, UUID wizardId, UUID instanceId, @Nullable ResourceKey<Level> fallbackDimension, @Nullable BlockPos fallbackPos) {
        if (server == null || wizardId == null || instanceId == null) {
            return;
        }
        markCarrierPresent(server, wizardId, instanceId);
        WizardLocation tracked = getLocation(wizardId).orElse(null);
        if (tracked != null) {
            ResourceKey<Level> dimension = ResourceKey.m_135785_(Registries.f_256858_, tracked.dimension());
            bindCarrier(server, wizardId, instanceId, dimension, tracked.position());
        } else if (fallbackDimension != null && fallbackPos != null) {
            bindCarrier(server, wizardId, instanceId, fallbackDimension, fallbackPos);
        }
    }

    /**
     * Removes one instance. Only when it was the last one is the ticket released, and only if no
     * owner remains is the location forgotten as well, since an owned wizard still needs its
     * position.
     */
    public void unbindCarrier(MinecraftServer server, UUID wizardId, UUID instanceId) {
        if (server == null || wizardId == null || instanceId == null) {
            return;
        }
        boolean changed = removeCarrierInstance(wizardId, instanceId);
        staleEntryVerificationTicks.remove(wizardId);
        if (!isCarrierBound(wizardId)) {
            changed |= releaseForcedChunk(server, wizardId);
            if (!isOwnedWizard(wizardId) && locationsByWizard.remove(wizardId) != null) {
                changed = true;
            }
        }
        if (changed) {
            m_77762_();
        }
    }

    /**
     * Detaches the wizard from every owner, removes emptied sets, and calls m_77762_ itself when
     * something was removed.
     */
    public boolean removeWizardFromAllOwners(UUID wizardId) {
        if (wizardId == null) {
            return false;
        }
        boolean changed = false;
        Iterator<Map.Entry<UUID, Set<UUID>>> iterator = wizardsByOwner.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, Set<UUID>> entry = iterator.next();
            if (entry.getValue().remove(wizardId)) {
                changed = true;
            }
            if (entry.getValue().isEmpty()) {
                iterator.remove();
            }
        }
        if (changed) {
            m_77762_();
        }
        return changed;
    }

    /**
     * Forgets the wizard completely: bindings, heartbeats, grace timer, ticket and location. It
     * then clears it from the given owner and from any other owner, so a null or wrong ownerId
     * still leaves no ownership behind.
     */
    public void unregister(MinecraftServer server, @Nullable UUID ownerId, UUID wizardId) {
        if (server == null || wizardId == null) {
            return;
        }
        boolean changed = removeAllCarrierInstances(wizardId);
        staleEntryVerificationTicks.remove(wizardId);
        changed |= releaseForcedChunk(server, wizardId);
        changed |= locationsByWizard.remove(wizardId) != null;
        if (ownerId != null) {
            Set<UUID> wizards = wizardsByOwner.get(ownerId);
            if (wizards != null && wizards.remove(wizardId)) {
                changed = true;
                if (wizards.isEmpty()) {
                    wizardsByOwner.remove(ownerId);
                }
            }
        }
        changed |= removeWizardFromAllOwners(wizardId);
        if (changed) {
            m_77762_();
        }
    }

    private boolean isOwnedWizard(UUID wizardId) {
        if (wizardId == null) {
            return false;
        }
        for (Set<UUID> wizards : wizardsByOwner.values()) {
            if (wizards.contains(wizardId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks the lease again so a direct call cannot place a ticket for a wizard that no longer
     * qualifies. Chunk coordinates come from the block X and Z shifted right by 4; for example,
     * block X 37 gives chunk 2 and block X -1 gives chunk -1. An unchanged chunk returns early
     * without another ticket call. On a move, the old ticket is released before the new one is
     * added.
     */
    private void updateForcedChunk(MinecraftServer server, UUID wizardId, ResourceKey<Level> dimension, BlockPos pos) {
        if (!shouldForceLoadCarrier(server, wizardId)) {
            if (releaseForcedChunk(server, wizardId)) {
                m_77762_();
            }
            return;
        }

        ForcedChunk next = new ForcedChunk(dimension.m_135782_(), pos.m_123341_() >> 4, pos.m_123343_() >> 4);
        ForcedChunk previous = forcedChunksByWizard.get(wizardId);
        if (next.equals(previous)) {
            return;
        }
        if (previous != null) {
            setChunkForced(server, wizardId, previous, false);
        }
        setChunkForced(server, wizardId, next, true);
        forcedChunksByWizard.put(wizardId, next);
        m_77762_();
    }

    /**
     * The map entry is removed even when the level is unavailable and no ticket call can be made.
     * The result is true only if a chunk had been recorded.
     */
    private boolean releaseForcedChunk(MinecraftServer server, UUID wizardId) {
        ForcedChunk previous = forcedChunksByWizard.remove(wizardId);
        if (previous == null) {
            return false;
        }
        setChunkForced(server, wizardId, previous, false);
        return true;
    }

    /**
     * Adds or removes a Forge forced-chunk ticket under the "lantenor" id, owned by the wizard
     * UUID, with the final true asking for a ticking ticket. Adding and removing must use the same
     * owner UUID and chunk for the ticket to match, which is why ForcedChunk stores both
     * coordinates. Nothing happens if the level cannot be found.
     */
    private static void setChunkForced(MinecraftServer server, UUID wizardId, ForcedChunk forcedChunk, boolean forced) {
        ResourceKey<Level> key = ResourceKey.m_135785_(Registries.f_256858_, forcedChunk.dimension());
        ServerLevel level = server.m_129880_(key);
        if (level != null) {
            ForgeChunkManager.forceChunk(
                level,
                "lantenor",
                wizardId,
                forcedChunk.chunkX(),
                forcedChunk.chunkZ(),
                forced,
                true
            );
        }
    }

    /**
     * A wizard is tracked while it is carrier-bound or owned by anyone; locations are kept and
     * saved only for tracked wizards.
     */
    private boolean isTracked(UUID wizardId) {
        if (wizardId == null) {
            return false;
        }
        if (isCarrierBound(wizardId)) {
            return true;
        }
        for (Set<UUID> wizards : wizardsByOwner.values()) {
            if (wizards.contains(wizardId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Writes the six lists that load reads back. Empty owner or instance sets, locations of
     * untracked wizards, heartbeats of unbound instances, and chunks of unbound wizards are left
     * out. The bound wizard ids are written both as a plain list and as wizard-instance pairs;
     * load uses the plain list only when no pairs were read.
     */
    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag owners = new ListTag();
        for (Map.Entry<UUID, Set<UUID>> entry : wizardsByOwner.entrySet()) {
            if (entry.getValue().isEmpty()) {
                continue;
            }
            CompoundTag ownerTag = new CompoundTag();
            ownerTag.m_128359_("Owner", entry.getKey().toString());
            ListTag wizards = new ListTag();
            for (UUID wizardId : entry.getValue()) {
                wizards.add(StringTag.m_129297_(wizardId.toString()));
            }
            ownerTag.m_128365_("Wizards", wizards);
            owners.add(ownerTag);
        }

        ListTag locations = new ListTag();
        for (Map.Entry<UUID, WizardLocation> entry : locationsByWizard.entrySet()) {
            if (!isTracked(entry.getKey())) {
                continue;
            }
            WizardLocation location = entry.getValue();
            CompoundTag locationTag = new CompoundTag();
            locationTag.m_128362_("Wizard", entry.getKey());
            locationTag.m_128359_("Dimension", location.dimension().toString());
            locationTag.m_128405_("X", location.position().m_123341_());
            locationTag.m_128405_("Y", location.position().m_123342_());
            locationTag.m_128405_("Z", location.position().m_123343_());
            locations.add(locationTag);
        }

        ListTag carrierBoundWizards = new ListTag();
        ListTag carrierBindings = new ListTag();
        for (Map.Entry<UUID, Set<UUID>> entry : carrierInstancesByWizard.entrySet()) {
            if (entry.getValue().isEmpty()) {
                continue;
            }
            carrierBoundWizards.add(StringTag.m_129297_(entry.getKey().toString()));
            for (UUID instanceId : entry.getValue()) {
                CompoundTag bindingTag = new CompoundTag();
                bindingTag.m_128362_("Wizard", entry.getKey());
                bindingTag.m_128362_("Instance", instanceId);
                carrierBindings.add(bindingTag);
            }
        }

        ListTag carrierHeartbeats = new ListTag();
        for (Map.Entry<UUID, Long> entry : carrierHeartbeatTicks.entrySet()) {
            if (!wizardByCarrierInstance.containsKey(entry.getKey())) {
                continue;
            }
            CompoundTag heartbeatTag = new CompoundTag();
            heartbeatTag.m_128362_("Instance", entry.getKey());
            heartbeatTag.m_128356_("Tick", entry.getValue());
            carrierHeartbeats.add(heartbeatTag);
        }

        ListTag forcedChunks = new ListTag();
        for (Map.Entry<UUID, ForcedChunk> entry : forcedChunksByWizard.entrySet()) {
            if (!isCarrierBound(entry.getKey())) {
                continue;
            }
            ForcedChunk forcedChunk = entry.getValue();
            CompoundTag forcedTag = new CompoundTag();
            forcedTag.m_128362_("Wizard", entry.getKey());
            forcedTag.m_128359_("Dimension", forcedChunk.dimension().toString());
            forcedTag.m_128405_("ChunkX", forcedChunk.chunkX());
            forcedTag.m_128405_("ChunkZ", forcedChunk.chunkZ());
            forcedChunks.add(forcedTag);
        }

        tag.m_128365_("Owners", owners);
        tag.m_128365_("Locations", locations);
        tag.m_128365_("CarrierBoundWizards", carrierBoundWizards);
        tag.m_128365_("CarrierBindings", carrierBindings);
        tag.m_128365_("CarrierHeartbeats", carrierHeartbeats);
        tag.m_128365_("ForcedChunks", forcedChunks);
        return tag;
    }

    /**
     * location is null when the wizard is not loaded and no position was stored; carrierBound
     * reflects the binding maps at the time of the call.
     */
    public record WizardInfo(UUID wizardId, Component name, @Nullable WizardLocation location, boolean loaded, boolean carrierBound) {
    }

    /**
     * Holds chunk coordinates, not block coordinates, together with the dimension id needed to
     * find the level when the ticket is released.
     */
    private record ForcedChunk(ResourceLocation dimension, int chunkX, int chunkZ) {
    }

    /**
     * An immutable dimension-and-position pair compared by value. Its private constructor means
     * only this class creates instances.
     */
    public static final class WizardLocation {
        private final ResourceLocation dimension;
        private final BlockPos position;

        private WizardLocation(ResourceLocation dimension, BlockPos position) {
            this.dimension = dimension;
            // The position is passed through m_7949_ so the stored value matches what equals and
            // hashCode compare.
            this.position = position.m_7949_();
        }

        public ResourceLocation dimension() {
            return dimension;
        }

        public BlockPos position() {
            return position;
        }

        @Override
        public boolean equals(@Nullable Object object) {
            if (this == object) {
                return true;
            }
            if (!(object instanceof WizardLocation that)) {
                return false;
            }
            // Value equality lets updateTrackedLocation skip m_77762_ when a wizard reports the
            // same place again.
            return dimension.equals(that.dimension) && position.equals(that.position);
        }

        @Override
        public int hashCode() {
            // Combines the same two fields that equals compares, so equal locations always hash
            // alike.
            int result = dimension.hashCode();
            result = 31 * result + position.hashCode();
            return result;
        }
    }
}
