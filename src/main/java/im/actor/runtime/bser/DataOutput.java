/*
 * Appends every value to one in-memory stream; toByteArray copies out all bytes written so far,
 * and writing can go on after it.
 */
package im.actor.runtime.bser;

import java.io.ByteArrayOutputStream;

/**
 * Growing byte buffer with the writes that DataInput reads back.
 */
public class DataOutput {

    private final ByteArrayOutputStream data = new ByteArrayOutputStream();

    public void writeByte(int v) {
        data.write(v);
    }

    public void writeBytes(byte[] v, int ofs, int len) {
        data.write(v, ofs, len);
    }

    public void writeVarInt(long v) {
        // Writes the low seven bits with the high bit set while higher bits remain; the unsigned
        // shift ends negative values after ten bytes, e.g. 300 writes 0xAC then 0x02.
        while ((v & ~0x7FL) != 0) {
            data.write((int) ((v & 0x7F) | 0x80));
            v >>>= 7;
        }
        data.write((int) v);
    }

    public void writeLong(long v) {
        for (int i = 56; i >= 0; i -= 8) {
            // Each write keeps only the low 8 bits, so shifting from 56 down to 0 writes
            // big-endian.
            data.write((int) (v >> i));
        }
    }

    public void writeProtoBytes(byte[] v, int ofs, int len) {
        writeVarInt(len);
        writeBytes(v, ofs, len);
    }

    public byte[] toByteArray() {
        return data.toByteArray();
    }
}
