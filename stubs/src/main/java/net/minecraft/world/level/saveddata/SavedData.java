// Stand-in for Minecraft's SavedData: level-wide data saved to NBT, with a dirty flag.
package net.minecraft.world.level.saveddata;

import net.minecraft.nbt.CompoundTag;

public abstract class SavedData {
    private boolean dirty;

    /** save: writes this data into the tag and returns it. */
    public abstract CompoundTag m_7176_(CompoundTag tag);

    /** setDirty */
    public void m_77762_() {
        this.dirty = true;
    }

    /** Host: set or clear the dirty flag. */
    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }
}
