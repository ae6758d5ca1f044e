// Stand-in for Minecraft's Level: a flat world (stone below y 64, air above, unless set) holding and ticking entities.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;

public abstract class Level implements net.minecraft.world.level.LevelAccessor {
    /** OVERWORLD */
    public static final ResourceKey<Level> f_46428_ = key("overworld");
    /** NETHER */
    public static final ResourceKey<Level> f_46429_ = key("the_nether");
    /** END */
    public static final ResourceKey<Level> f_46430_ = key("the_end");

    /** Height below which the flat world is stone. */
    private static final int GROUND_Y = 64;

    public final boolean f_46443_;
    private final ResourceKey<Level> dimension;
    private final WorldBorder worldBorder = new WorldBorder();
    private final Map<Long, BlockState> blocks = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();
    private long gameTime;

    protected Level(ResourceKey<Level> dimension, boolean clientSide) {
        this.dimension = dimension;
        this.f_46443_ = clientSide;
    }

    private static ResourceKey<Level> key(String path) {
        return ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("minecraft", path));
    }

    private static long blockKey(int x, int y, int z) {
        return ((long) x & 0x3FFFFFFL) << 38 | ((long) z & 0x3FFFFFFL) << 12 | ((long) y & 0xFFFL);
    }

    /** dimension */
    public ResourceKey<Level> m_46472_() {
        return this.dimension;
    }

    /** getGameTime */
    public long m_46467_() {
        return this.gameTime;
    }

    @Override
    public BlockState m_8055_(BlockPos pos) {
        BlockState state = this.blocks.get(blockKey(pos.m_123341_(), pos.m_123342_(), pos.m_123343_()));
        if (state != null) {
            return state;
        }
        return pos.m_123342_() < GROUND_Y ? Blocks.STONE.defaultBlockState() : Blocks.AIR.defaultBlockState();
    }

    @Override
    public FluidState m_6425_(BlockPos pos) {
        return m_8055_(pos).getFluidState();
    }

    /** Host: places a block (tests use it for lava, walls, water). */
    public void setBlock(BlockPos pos, BlockState state) {
        this.blocks.put(blockKey(pos.m_123341_(), pos.m_123342_(), pos.m_123343_()), state);
    }

    @Override
    public WorldBorder m_6857_() {
        return this.worldBorder;
    }

    /** Every chunk is present in the flat world. */
    @Override
    public boolean m_7232_(int chunkX, int chunkZ) {
        return true;
    }

    /** getChunkAt */
    public LevelChunk m_46745_(BlockPos pos) {
        // A new chunk object comes back on every call, unlike Minecraft, which returns the one
        // loaded chunk.
        return new LevelChunk(new ChunkPos(pos));
    }

    /** playSound at a point: nothing is heard without clients. */
    public void m_6263_(@Nullable Player player, double x, double y, double z, SoundEvent sound, SoundSource source,
            float volume, float pitch) {
    }

    /** getEntity by network id, null if absent or removed. */
    @Nullable
    public Entity m_6815_(int id) {
        for (Entity entity : this.entities) {
            if (entity.m_19879_() == id && !entity.m_213877_()) {
                return entity;
            }
        }
        return null;
    }

    /** Host: the live entity with this UUID, or null. */
    @Nullable
    protected Entity findEntity(UUID id) {
        for (Entity entity : this.entities) {
            if (id.equals(entity.m_20148_()) && !entity.m_213877_()) {
                return entity;
            }
        }
        return null;
    }

    @Override
    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB area, Predicate<? super T> filter) {
        List<T> result = new ArrayList<>();
        for (Entity entity : new ArrayList<>(this.entities)) {
            if (!entity.m_213877_() && type.isInstance(entity) && entity.m_20191_().intersects(area)) {
                T typed = type.cast(entity);
                if (filter.test(typed)) {
                    result.add(typed);
                }
            }
        }
        return result;
    }

    @Override
    public List<? extends Player> players() {
        List<Player> players = new ArrayList<>();
        for (Entity entity : this.entities) {
            if (entity instanceof Player player && !player.m_213877_()) {
                players.add(player);
            }
        }
        return players;
    }

    /**
     * addFreshEntity: posts EntityJoinLevelEvent; a canceled event, an entity already here or a
     * removed one is not added.
     */
    @Override
    public boolean m_7967_(Entity entity) {
        if (entity.m_213877_() || this.entities.contains(entity) || findEntity(entity.m_20148_()) != null) {
            return false;
        }
        if (MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this))) {
            return false;
        }
        this.entities.add(entity);
        return true;
    }

    /** Host: takes an entity out of this level (dimension change). */
    public void removeEntityHost(Entity entity) {
        this.entities.remove(entity);
    }

    /** Host: a copy of the entity list (including ones removed this tick). */
    public List<Entity> getAllEntities() {
        return new ArrayList<>(this.entities);
    }

    /** Host: one level tick: game time advances, every live entity ticks, removed ones are dropped. */
    public void tick() {
        this.gameTime++;
        for (Entity entity : new ArrayList<>(this.entities)) {
            if (!entity.m_213877_() && entity.m_9236_() == this) {
                entity.m_8119_();
            }
        }
        this.entities.removeIf(Entity::m_213877_);
    }
}
