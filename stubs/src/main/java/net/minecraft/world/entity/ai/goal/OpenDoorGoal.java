// Stand-in for Minecraft's OpenDoorGoal: opens doors on the mob's path; the stand-in world has no doors, so it never starts.
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.Mob;

public class OpenDoorGoal extends Goal {
    private final Mob mob;
    private final boolean closeDoor;

    public OpenDoorGoal(Mob mob, boolean closeDoor) {
        this.mob = mob;
        this.closeDoor = closeDoor;
    }

    /** canUse: there is a door next to the mob on its way; the flat stand-in world holds no door blocks. */
    @Override
    public boolean m_8036_() {
        return false;
    }
}
