// Stand-in for Minecraft's IntArrayTag: an int array NBT value (how UUIDs are stored).
package net.minecraft.nbt;

import java.util.Arrays;

public final class IntArrayTag implements Tag {
    private final int[] values;

    public IntArrayTag(int[] values) {
        // Copies the array here and in the getter; Minecraft's IntArrayTag keeps the array it is
        // given and returns that same array.
        this.values = values.clone();
    }

    public int[] getAsIntArray() {
        return values.clone();
    }

    @Override
    public byte getId() {
        return 11;
    }

    @Override
    public IntArrayTag m_6426_() {
        return new IntArrayTag(values);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof IntArrayTag other && Arrays.equals(values, other.values);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(values);
    }

    @Override
    public String toString() {
        StringBuilder out = new StringBuilder("[I;");
        for (int i = 0; i < values.length; i++) {
            out.append(i == 0 ? "" : ",").append(values[i]);
        }
        return out.append(']').toString();
    }
}
