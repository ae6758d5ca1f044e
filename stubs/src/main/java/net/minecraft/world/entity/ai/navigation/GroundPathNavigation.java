// Stand-in for Minecraft's GroundPathNavigation: ground walking navigation with the door options a mob sets.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class GroundPathNavigation extends PathNavigation {
    private boolean canOpenDoors;
    private boolean canPassDoors;

    public GroundPathNavigation(Mob mob, Level level) {
        super(mob, level);
    }

    /** setCanOpenDoors */
    public void m_26477_(boolean canOpenDoors) {
        // Stored only; this stub's straight-line walking ignores doors.
        this.canOpenDoors = canOpenDoors;
    }

    /** setCanPassDoors */
    public void m_148214_(boolean canPassDoors) {
        this.canPassDoors = canPassDoors;
    }

    public boolean canOpenDoors() {
        return canOpenDoors;
    }

    public boolean canPassDoors() {
        return canPassDoors;
    }
}
