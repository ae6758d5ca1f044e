// Stand-in for Minecraft's Tag: one NBT value with its numeric type id.
package net.minecraft.nbt;

public interface Tag {
    /** The NBT type id: 1 byte, 3 int, 4 long, 6 double, 8 string, 9 list, 10 compound, 11 int array. */
    byte getId();

    /** copy: a deep copy. */
    Tag m_6426_();
}
