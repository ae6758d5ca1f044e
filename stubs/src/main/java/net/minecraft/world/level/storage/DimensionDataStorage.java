// Stand-in for Minecraft's DimensionDataStorage: a level's SavedData objects by name, kept in memory.
package net.minecraft.world.level.storage;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new HashMap<>();
    private final Map<String, CompoundTag> saved = new HashMap<>();

    public DimensionDataStorage() {
    }

    /**
     * computeIfAbsent: the live data under this name; otherwise data decoded from its saved NBT
     * (after saveAll and dropLoaded), otherwise a new one from the factory.
     */
    @SuppressWarnings("unchecked")
    public synchronized <T extends SavedData> T m_164861_(Function<CompoundTag, T> load, Supplier<T> factory, String name) {
        SavedData live = cache.get(name);
        if (live != null) {
            return (T) live;
        }
        CompoundTag tag = saved.get(name);
        T data = tag != null ? load.apply(tag.m_6426_()) : factory.get();
        cache.put(name, data);
        return data;
    }

    /** Host: writes every live data to NBT (as a world save would) and clears its dirty flag. */
    public synchronized void saveAll() {
        // Writes every entry whether dirty or not, unlike Minecraft, which writes only data marked
        // dirty.
        for (Map.Entry<String, SavedData> entry : cache.entrySet()) {
            saved.put(entry.getKey(), entry.getValue().m_7176_(new CompoundTag()));
            entry.getValue().setDirty(false);
        }
    }

    /** Host: forgets the live objects, so the next lookup decodes the saved NBT (a world reload). */
    public synchronized void dropLoaded() {
        cache.clear();
    }

    /** Host: the NBT last saved under this name, or null. */
    public synchronized CompoundTag getSavedTag(String name) {
        return saved.get(name);
    }
}
