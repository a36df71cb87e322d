package im.actor.core.api;

import java.io.IOException;

/**
 * A detail of a group that its admins change: the title (a string), the short name of its public
 * link (a string, none for a private group), whether the members of its parent may join it (a
 * bool), its parent (a long, none to leave the parent) and its avatar (a map of the image file's
 * file_id, access_hash and file_size, longs; none to remove it).
 */
public enum ApiGroupField {

    TITLE(1),
    SHORT_NAME(2),
    ACCESS_IN_PARENT(3),
    PARENT(4),
    AVATAR(5),
    UNSUPPORTED_VALUE(-1);

    private int value;

    ApiGroupField(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static ApiGroupField parse(int value) throws IOException {
        switch (value) {
            case 1: return ApiGroupField.TITLE;
            case 2: return ApiGroupField.SHORT_NAME;
            case 3: return ApiGroupField.ACCESS_IN_PARENT;
            case 4: return ApiGroupField.PARENT;
            case 5: return ApiGroupField.AVATAR;
            default: throw new IOException("Unknown ApiGroupField value " + value);
        }
    }
}
