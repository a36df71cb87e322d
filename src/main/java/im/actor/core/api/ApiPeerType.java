/*
 * Maps chat types to wire codes 1 and 2 and back.
 */
package im.actor.core.api;

import java.io.IOException;

public enum ApiPeerType {

    PRIVATE(1),
    GROUP(2),
    UNSUPPORTED_VALUE(-1);

    private int value;

    ApiPeerType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Unlike ApiListLoadMode.parse, unknown codes do not throw; 5, say, returns UNSUPPORTED_VALUE,
     * whose own code is -1.
     */
    public static ApiPeerType parse(int value) throws IOException {
        switch (value) {
            case 1: return ApiPeerType.PRIVATE;
            case 2: return ApiPeerType.GROUP;
            default: return ApiPeerType.UNSUPPORTED_VALUE;
        }
    }
}
