/*
 * Converts between bytes and standard Base64 text with the JDK codec.
 */
package im.actor.runtime.crypto;

import java.util.Base64;

public class Base64Utils {

    public static String toBase64(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }

    public static byte[] fromBase64(String data) {
        // Malformed text throws IllegalArgumentException.
        return Base64.getDecoder().decode(data);
    }
}
