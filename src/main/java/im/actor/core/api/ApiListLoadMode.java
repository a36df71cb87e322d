/*
 * Maps load directions to the integer codes used on the wire and back.
 */
package im.actor.core.api;

import java.io.IOException;

/**
 * Which side of a position in the history to load.
 */
public enum ApiListLoadMode {

    FORWARD(1),
    BACKWARD(2),
    BOTH(3),
    UNSUPPORTED_VALUE(-1);

    private int value;

    ApiListLoadMode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Only 1, 2 and 3 map to a mode; any other code, -1 included, throws IOException instead of
     * yielding UNSUPPORTED_VALUE.
     */
    public static ApiListLoadMode parse(int value) throws IOException {
        switch (value) {
            case 1: return ApiListLoadMode.FORWARD;
            case 2: return ApiListLoadMode.BACKWARD;
            case 3: return ApiListLoadMode.BOTH;
            default: throw new IOException("Unknown ApiListLoadMode value " + value);
        }
    }
}
