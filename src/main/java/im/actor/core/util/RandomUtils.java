package im.actor.core.util;

import java.security.SecureRandom;

public class RandomUtils {

    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * A random id for a new message or record.
     */
    public static long nextRid() {
        return RANDOM.nextLong();
    }

    /**
     * A random number from 0 to max, max excluded.
     */
    public static int randomId(int max) {
        return RANDOM.nextInt(max);
    }
}
