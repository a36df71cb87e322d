/*
 * Hashes bytes with the JDK's SHA-256, giving 32 bytes; a missing algorithm becomes an unchecked
 * exception.
 */
package im.actor.runtime;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Crypto {

    public static byte[] SHA256(byte[] data) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }
}
