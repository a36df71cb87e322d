/*
 * Decodes the whole struct up front into a map from field number to all the values seen, then
 * answers typed reads from that map. Every read goes through last for one value or repeated for
 * all of them; both check the stored Java type and mark the field as read, and required turns an
 * absent value into an IOException. Ints and booleans are views of the stored Long, and strings
 * are views of the stored bytes. Nested structs are parsed from their bytes only when getObj or
 * optObj asks for them.
 */
package im.actor.runtime.bser;

import im.actor.runtime.collections.SparseArray;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The fields of one encoded struct, by field number. getX reads a required field and throws when
 * it is absent, getX(id, default) and optX (null) read an optional one. A scalar field that occurs
 * more than once gives its last value. Every field number read is remembered, and the others are
 * the remaining (unmapped) ones.
 */
public class BserValues {

    /**
     * TreeMap keeps field numbers ascending, so buildRemaining returns the unmapped fields in
     * number order; each list keeps the wire order of its values.
     */
    private final TreeMap<Integer, List<Object>> fields = new TreeMap<Integer, List<Object>>();
    private final HashSet<Integer> readFields = new HashSet<Integer>();

    public BserValues(byte[] data) throws IOException {
        DataInput input = new DataInput(data);
        while (!input.isEOF()) {
            long tag = input.readVarInt();
            // The unsigned shift drops the three wire-type bits. For example, tag 26 (binary
            // 11010) gives field 3 with wire type 2, which is bytes.
            int id = (int) (tag >>> 3);
            Object value;
            switch ((int) (tag & 7)) {
                case Bser.TYPE_VARINT:
                    value = input.readVarInt();
                    break;
                case Bser.TYPE_FIXED64:
                    // Stored as a Double, so a fixed64 field can only be read with getDouble;
                    // optLong on it throws.
                    value = Double.longBitsToDouble(input.readLong());
                    break;
                case Bser.TYPE_BYTES:
                    // A length-prefixed block kept as raw bytes; whether it is a string, a nested
                    // struct or plain bytes is decided only when it is read.
                    value = input.readProtoBytes();
                    break;
                default:
                    // Any other wire type aborts the whole decode, because the decoder cannot tell
                    // how many bytes to skip.
                    throw new IOException("Unknown wire type " + (tag & 7) + " in field " + id);
            }
            List<Object> list = fields.get(id);
            if (list == null) {
                list = new ArrayList<Object>();
                fields.put(id, list);
            }
            list.add(value);
        }
    }

    public int getInt(int id) throws IOException {
        // The narrowing cast keeps the low 32 bits, so a varint of 4294967297 (2^32 + 1) reads as
        // 1.
        return (int) getLong(id);
    }

    public int getInt(int id, int defValue) throws IOException {
        Long res = optLong(id);
        // The Long is unboxed to long first, because a Long cannot be cast straight to int.
        return res != null ? (int) (long) res : defValue;
    }

    public Integer optInt(int id) throws IOException {
        Long res = optLong(id);
        return res != null ? (int) (long) res : null;
    }

    public long getLong(int id) throws IOException {
        return required(id, optLong(id));
    }

    public Long optLong(int id) throws IOException {
        return (Long) last(id, Long.class);
    }

    public boolean getBool(int id) throws IOException {
        // Any nonzero varint counts as true, not only 1.
        return getLong(id) != 0;
    }

    public boolean getBool(int id, boolean defValue) throws IOException {
        Boolean res = optBool(id);
        return res != null ? res : defValue;
    }

    public Boolean optBool(int id) throws IOException {
        Long res = optLong(id);
        return res != null ? res != 0 : null;
    }

    public double getDouble(int id) throws IOException {
        return required(id, (Double) last(id, Double.class));
    }

    public byte[] getBytes(int id) throws IOException {
        return required(id, optBytes(id));
    }

    public byte[] optBytes(int id) throws IOException {
        return (byte[]) last(id, byte[].class);
    }

    public String getString(int id) throws IOException {
        return required(id, optString(id));
    }

    public String getString(int id, String defValue) throws IOException {
        String res = optString(id);
        return res != null ? res : defValue;
    }

    public String optString(int id) throws IOException {
        byte[] res = optBytes(id);
        // new String replaces malformed UTF-8 sequences rather than throwing.
        return res != null ? new String(res, StandardCharsets.UTF_8) : null;
    }

    public <T extends BserObject> T getObj(int id, T obj) throws IOException {
        // A nested struct is a bytes field parsed into the caller's instance, which is filled and
        // returned.
        return Bser.parse(obj, getBytes(id));
    }

    public <T extends BserObject> T optObj(int id, T obj) throws IOException {
        byte[] res = optBytes(id);
        return res != null ? Bser.parse(obj, res) : null;
    }

    public int getRepeatedCount(int id) {
        List<Object> list = fields.get(id);
        // Counts the values without marking the field as read, so a field that is only counted
        // stays among the remaining ones.
        return list != null ? list.size() : 0;
    }

    /**
     * Parses the elements of a repeated field into the given instances, one per element, and
     * returns the list.
     */
    public <T extends BserObject> List<T> getRepeatedObj(int id, List<T> objs) throws IOException {
        // objs.size() decides how many elements are parsed; with getRepeatedCount(id) instances,
        // each element fills one of them.
        List<byte[]> items = getRepeatedBytes(id);
        for (int i = 0; i < objs.size(); i++) {
            Bser.parse(objs.get(i), items.get(i));
        }
        return objs;
    }

    public List<Integer> getRepeatedInt(int id) throws IOException {
        List<Integer> res = new ArrayList<Integer>();
        for (Long v : repeated(id, Long.class)) {
            // Each value is narrowed the same way as in getInt.
            res.add((int) (long) v);
        }
        return res;
    }

    public List<Long> getRepeatedLong(int id) throws IOException {
        return repeated(id, Long.class);
    }

    public List<String> getRepeatedString(int id) throws IOException {
        List<String> res = new ArrayList<String>();
        for (byte[] v : repeated(id, byte[].class)) {
            res.add(new String(v, StandardCharsets.UTF_8));
        }
        return res;
    }

    public List<byte[]> getRepeatedBytes(int id) throws IOException {
        return repeated(id, byte[].class);
    }

    public boolean hasRemaining() {
        // An empty struct gives false; otherwise the result is true while any field present in the
        // data has not passed through last or repeated.
        return !readFields.containsAll(fields.keySet());
    }

    /**
     * The fields not read so far: a Long, Double or byte[] for a field that occurs once, a List of
     * them for a repeated one.
     */
    public SparseArray<Object> buildRemaining() {
        SparseArray<Object> res = new SparseArray<Object>();
        for (Map.Entry<Integer, List<Object>> e : fields.entrySet()) {
            if (!readFields.contains(e.getKey())) {
                List<Object> list = e.getValue();
                // A field seen once is stored bare, and a repeated one as its list, which
                // BserWriter.writeUnmapped writes back one element at a time under the same
                // number.
                res.put(e.getKey(), list.size() == 1 ? list.get(0) : list);
            }
        }
        return res;
    }

    private Object last(int id, Class<?> type) throws IOException {
        List<Object> list = fields.get(id);
        // The field is marked read before the checks, so a missing or mistyped field never shows
        // up as remaining.
        readFields.add(id);
        if (list == null) {
            return null;
        }
        Object res = list.get(list.size() - 1);
        // The wire type, not the caller, sets the Java type, so asking for a string on a varint
        // field throws here.
        if (!type.isInstance(res)) {
            throw new IOException("Field " + id + " is not of type " + type.getSimpleName());
        }
        return res;
    }

    @SuppressWarnings("unchecked")
    private <T> List<T> repeated(int id, Class<T> type) throws IOException {
        List<Object> list = fields.get(id);
        readFields.add(id);
        // An absent field gives an empty list, never null.
        List<T> res = new ArrayList<T>();
        if (list != null) {
            for (Object v : list) {
                if (!type.isInstance(v)) {
                    throw new IOException("Field " + id + " is not of type " + type.getSimpleName());
                }
                res.add((T) v);
            }
        }
        return res;
    }

    private static <T> T required(int id, T value) throws IOException {
        if (value == null) {
            throw new IOException("Field " + id + " is missing");
        }
        return value;
    }
}
