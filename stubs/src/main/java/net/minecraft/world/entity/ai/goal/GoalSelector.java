// Stand-in for Minecraft's GoalSelector: picks, runs and stops goals by priority and control flags.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class GoalSelector {
    private final List<Entry> goals = new ArrayList<>();
    private final Map<Goal.Flag, Entry> lockedFlags = new EnumMap<>(Goal.Flag.class);
    private int tickCount;

    /** addGoal: lower priority numbers win the flags they share with other goals. */
    public void m_25352_(int priority, Goal goal) {
        goals.add(new Entry(priority, goal));
    }

    /**
     * One AI tick. Every other call (starting with the first) is a selection tick, as in vanilla:
     * running goals that cannot continue stop; then, in insertion order, each idle goal whose
     * flags are free or held only by interruptible goals of a larger priority number, and whose
     * canUse is true, takes those flags (stopping their holders) and starts; then every running
     * goal ticks. On the other calls only running goals that require an update every tick tick.
     */
    public void tick() {
        // In vanilla the Mob picks selection ticks from its tick count and id; here each selector
        // counts its own calls.
        boolean selectionTick = tickCount++ % 2 == 0;
        if (!selectionTick) {
            tickRunning(false);
            return;
        }

        for (Entry entry : goals) {
            if (entry.running && !entry.goal.m_8045_()) {
                entry.stop();
            }
        }
        lockedFlags.values().removeIf(holder -> !holder.running);

        for (Entry entry : goals) {
            if (entry.running || !flagsAvailableFor(entry) || !entry.goal.m_8036_()) {
                continue;
            }
            for (Goal.Flag flag : entry.goal.getFlags()) {
                Entry holder = lockedFlags.get(flag);
                if (holder != null && holder != entry && holder.running) {
                    holder.stop();
                }
                lockedFlags.put(flag, entry);
            }
            entry.start();
        }
        lockedFlags.values().removeIf(holder -> !holder.running);

        tickRunning(true);
    }

    private boolean flagsAvailableFor(Entry entry) {
        for (Goal.Flag flag : entry.goal.getFlags()) {
            Entry holder = lockedFlags.get(flag);
            if (holder != null && holder.running
                    && !(holder.goal.isInterruptable() && entry.priority < holder.priority)) {
                return false;
            }
        }
        return true;
    }

    private void tickRunning(boolean all) {
        for (Entry entry : new ArrayList<>(goals)) {
            if (entry.running && (all || entry.goal.m_183429_())) {
                entry.goal.m_8037_();
            }
        }
    }

    private static final class Entry {
        final int priority;
        final Goal goal;
        boolean running;

        Entry(int priority, Goal goal) {
            this.priority = priority;
            this.goal = goal;
        }

        void start() {
            running = true;
            goal.m_8056_();
        }

        void stop() {
            running = false;
            goal.m_8041_();
        }
    }
}
