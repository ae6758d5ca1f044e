// Stand-in for Minecraft's ItemCooldowns: per-item cooldowns counted in ticks.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

public class ItemCooldowns {
    private final Map<Item, Long> endTicks = new HashMap<>();
    private long tickCount;

    /** isOnCooldown */
    public boolean m_41519_(Item item) {
        Long end = this.endTicks.get(item);
        return end != null && end > this.tickCount;
    }

    /** addCooldown: the item is on cooldown for the next {@code ticks} ticks. */
    public void m_41524_(Item item, int ticks) {
        this.endTicks.put(item, this.tickCount + ticks);
    }

    /** Host: advances one tick and drops finished cooldowns. */
    public void tick() {
        this.tickCount++;
        this.endTicks.values().removeIf(end -> end <= this.tickCount);
    }
}
