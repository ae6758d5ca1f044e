// Stand-in for Minecraft's FriendlyByteBuf: an in-memory big-endian byte buffer with separate read and write positions.
package net.minecraft.network;

import java.util.Arrays;

public class FriendlyByteBuf {
    private byte[] bytes = new byte[16];
    private int readerIndex;
    private int writerIndex;

    public FriendlyByteBuf() {
    }

    public FriendlyByteBuf writeInt(int value) {
        ensureWritable(4);
        for (int shift = 24; shift >= 0; shift -= 8) {
            bytes[writerIndex++] = (byte) (value >>> shift);
        }
        return this;
    }

    /** Reads the next four bytes; throws IndexOutOfBoundsException when fewer are left. */
    public int readInt() {
        if (readableBytes() < 4) {
            throw new IndexOutOfBoundsException("readerIndex(" + readerIndex + ") + length(4) exceeds writerIndex("
                    + writerIndex + ")");
        }
        int value = 0;
        for (int i = 0; i < 4; i++) {
            value = (value << 8) | (bytes[readerIndex++] & 0xFF);
        }
        return value;
    }

    public int readableBytes() {
        return writerIndex - readerIndex;
    }

    private void ensureWritable(int count) {
        if (writerIndex + count > bytes.length) {
            bytes = Arrays.copyOf(bytes, Math.max(bytes.length * 2, writerIndex + count));
        }
    }
}
