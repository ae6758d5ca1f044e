// Stand-in for Minecraft's NumericTag: a byte, int, long or double NBT value.
package net.minecraft.nbt;

public final class NumericTag implements Tag {
    private final byte id;
    private final Number value;

    private NumericTag(byte id, Number value) {
        this.id = id;
        this.value = value;
    }

    public static NumericTag ofByte(byte value) {
        return new NumericTag((byte) 1, value);
    }

    public static NumericTag ofInt(int value) {
        return new NumericTag((byte) 3, value);
    }

    public static NumericTag ofLong(long value) {
        return new NumericTag((byte) 4, value);
    }

    public static NumericTag ofDouble(double value) {
        return new NumericTag((byte) 6, value);
    }

    /**
     * CompoundTag reads this through Number.intValue and similar calls, which truncate doubles
     * toward zero; Minecraft's DoubleTag floors, so -1.5 gives -1 here but -2 there.
     */
    public Number getValue() {
        return value;
    }

    @Override
    public byte getId() {
        return id;
    }

    @Override
    public NumericTag m_6426_() {
        return this;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof NumericTag other && other.id == id && other.value.equals(value);
    }

    @Override
    public int hashCode() {
        return value.hashCode() * 31 + id;
    }

    @Override
    public String toString() {
        return switch (id) {
            case 1 -> value + "b";
            case 4 -> value + "L";
            case 6 -> value + "d";
            default -> value.toString();
        };
    }
}
