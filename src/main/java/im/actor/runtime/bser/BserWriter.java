/*
 * Encodes a struct field by field in the form BserValues reads. Each write puts a varint tag of
 * field number and wire type, then the value. Ints and booleans go through writeLong, and strings
 * become UTF-8 bytes. A nested struct is serialized into its own buffer first, so its length is
 * known before its block is written. A repeated field is the single write called once per element.
 */
package im.actor.runtime.bser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Writes tagged fields to a DataOutput. Ints, longs and booleans are varints, doubles 8 bytes,
 * strings, bytes and nested structs length-prefixed blocks.
 */
public class BserWriter {

    private final DataOutput stream;

    public BserWriter(DataOutput stream) {
        this.stream = stream;
    }

    public void writeBytes(int fieldNumber, byte[] value) throws IOException {
        writeTag(fieldNumber, Bser.TYPE_BYTES);
        // value must not be null; an empty array still writes its tag and a zero-length block.
        stream.writeProtoBytes(value, 0, value.length);
    }

    public void writeString(int fieldNumber, String value) throws IOException {
        writeBytes(fieldNumber, value.getBytes(StandardCharsets.UTF_8));
    }

    public void writeBool(int fieldNumber, boolean value) throws IOException {
        // true is written as 1, and BserValues reads any nonzero value back as true.
        writeLong(fieldNumber, value ? 1 : 0);
    }

    public void writeInt(int fieldNumber, int value) throws IOException {
        // Widened to long; BserValues.getInt narrows it back to the same int, negative values
        // included.
        writeLong(fieldNumber, value);
    }

    public void writeLong(int fieldNumber, long value) throws IOException {
        writeTag(fieldNumber, Bser.TYPE_VARINT);
        stream.writeVarInt(value);
    }

    public void writeDouble(int fieldNumber, double value) throws IOException {
        writeTag(fieldNumber, Bser.TYPE_FIXED64);
        // The raw bits are written, so -0.0 and NaN read back as -0.0 and NaN.
        stream.writeLong(Double.doubleToLongBits(value));
    }

    public void writeObject(int fieldNumber, BserObject value) throws IOException {
        DataOutput outputStream = new DataOutput();
        value.serialize(new BserWriter(outputStream));
        writeBytes(fieldNumber, outputStream.toByteArray());
    }

    /**
     * An empty list writes nothing; it reads back with a count of 0 and as an empty list.
     */
    public void writeRepeatedObj(int fieldNumber, List<? extends BserObject> values) throws IOException {
        for (BserObject value : values) {
            writeObject(fieldNumber, value);
        }
    }

    public void writeRepeatedInt(int fieldNumber, List<Integer> values) throws IOException {
        for (int value : values) {
            writeInt(fieldNumber, value);
        }
    }

    public void writeRepeatedLong(int fieldNumber, List<Long> values) throws IOException {
        for (long value : values) {
            writeLong(fieldNumber, value);
        }
    }

    public void writeRepeatedString(int fieldNumber, List<String> values) throws IOException {
        for (String value : values) {
            writeString(fieldNumber, value);
        }
    }

    /**
     * Writes back a value that BserValues.buildRemaining kept: a Long (varint), a Double, a byte[]
     * or a List of these for a repeated field.
     */
    public void writeUnmapped(int fieldNumber, Object value) throws IOException {
        if (value instanceof Long) {
            writeLong(fieldNumber, (Long) value);
        } else if (value instanceof Double) {
            writeDouble(fieldNumber, (Double) value);
        } else if (value instanceof byte[]) {
            writeBytes(fieldNumber, (byte[]) value);
        } else if (value instanceof List) {
            // The recursion turns a List kept by buildRemaining into one tag per element, in the
            // stored order.
            for (Object item : (List<?>) value) {
                writeUnmapped(fieldNumber, item);
            }
        } else {
            // Any other type fails the whole serialize rather than being dropped without notice.
            throw new IOException("Unsupported unmapped value in field " + fieldNumber);
        }
    }

    private void writeTag(int fieldNumber, int wireType) {
        // The field number is widened to long before the shift so large numbers cannot overflow an
        // int. For example, field 3 with type bytes gives 3 << 3 | 2 = 26.
        stream.writeVarInt(((long) fieldNumber << 3) | wireType);
    }
}
