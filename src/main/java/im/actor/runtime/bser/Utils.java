package im.actor.runtime.bser;

public class Utils {

    /**
     * Short form of a byte array for logs: its length and at most its first 8 bytes in hex.
     */
    public static String byteArrayToStringCompact(byte[] data) {
        if (data == null) {
            return "null";
        }
        StringBuilder res = new StringBuilder("byte[" + data.length + "]{");
        for (int i = 0; i < data.length && i < 8; i++) {
            res.append(String.format("%02x", data[i] & 0xFF));
        }
        if (data.length > 8) {
            res.append("...");
        }
        return res.append("}").toString();
    }
}
