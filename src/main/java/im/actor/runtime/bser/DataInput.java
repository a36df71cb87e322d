/*
 * Decodes a byte array front to back with one cursor that every read moves forward. Each read
 * first checks how many bytes remain and throws IOException rather than reading past the end, so a
 * short or corrupt buffer fails instead of yielding partial values.
 */
package im.actor.runtime.bser;

import java.io.IOException;

/**
 * Reads bytes, varints and length-prefixed byte blocks from an array.
 */
public class DataInput {

    private final byte[] data;
    /**
     * Index of the next unread byte, starting at 0.
     */
    private int offset;

    public DataInput(byte[] data) {
        this.data = data;
    }

    public boolean isEOF() {
        return offset >= data.length;
    }

    public int readByte() throws IOException {
        if (offset >= data.length) {
            throw new IOException("Unexpected end of data");
        }
        // The mask turns the signed byte into 0..255, so byte 0xFF reads as 255, not -1.
        return data[offset++] & 0xFF;
    }

    public byte[] readBytes(int count) throws IOException {
        if (count < 0 || count > data.length - offset) {
            throw new IOException("Bad length " + count);
        }
        byte[] res = new byte[count];
        System.arraycopy(data, offset, res, 0, count);
        offset += count;
        return res;
    }

    public long readVarInt() throws IOException {
        long res = 0;
        for (int shift = 0; shift < 64; shift += 7) {
            int b = readByte();
            // Seven bits per byte, lowest group first; a set high bit means more follow, e.g. 0xAC
            // 0x02 gives 44 | (2 << 7) = 300.
            res |= (long) (b & 0x7F) << shift;
            if ((b & 0x80) == 0) {
                return res;
            }
        }
        throw new IOException("Varint is too long");
    }

    public long readLong() throws IOException {
        long res = 0;
        for (int i = 0; i < 8; i++) {
            // Big-endian: the first byte read ends up most significant.
            res = (res << 8) | readByte();
        }
        return res;
    }

    public byte[] readProtoBytes() throws IOException {
        long len = readVarInt();
        // Rejects lengths beyond int range before the cast would truncate them.
        if (len > Integer.MAX_VALUE) {
            throw new IOException("Bad length " + len);
        }
        return readBytes((int) len);
    }
}
