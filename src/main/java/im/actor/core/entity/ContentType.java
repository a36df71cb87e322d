package im.actor.core.entity;

/**
 * Kind of a message's content. The values of the JSON kinds (100 and up) name the JSON data type
 * of the message, see {@link #fromDataType(String)}.
 */
public enum ContentType {
    TEXT(0),
    SERVICE(1),
    PHOTO(2),
    DOCUMENT(3),
    VOICE(4),
    CONTACT(5),
    LOCATION(6),
    STICKER(7),
    JSON(8),
    USER(9),
    VIDEO(13),
    ANIMATION(14),
    MUSIC(15),
    SERVICE_ACT(16),
    TASK(100),
    TRANSACTION(101),
    FORM(102),
    ADMIN_TAG(103),
    ADMIN_TASK_LIST(104),
    ADMIN_SOURCE(105),
    LONGPOST(106),
    FORWARDED_FORM(107),
    TIME_TRACK(108),
    VOUCHER(110),
    PRESENT(200),
    UNSUPPORTED(-1);

    private final int value;

    ContentType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static ContentType fromValue(int value) {
        for (ContentType t : values()) {
            if (t.value == value) {
                return t;
            }
        }
        return UNSUPPORTED;
    }

    /**
     * The kind of a JSON message from its "dataType"; a data type with no kind of its own is JSON.
     */
    public static ContentType fromDataType(String dataType) {
        if (dataType == null) {
            return JSON;
        }
        switch (dataType) {
            case "task":
                return TASK;
            case "transaction":
                return TRANSACTION;
            case "wg_form":
                return FORM;
            case "admin_tag":
                return ADMIN_TAG;
            case "admin_task_list":
                return ADMIN_TASK_LIST;
            case "admin_source":
                return ADMIN_SOURCE;
            case "longpost":
                return LONGPOST;
            case "forwarded_form":
                return FORWARDED_FORM;
            case "time_track":
                return TIME_TRACK;
            case "voucher":
                return VOUCHER;
            case "present":
                return PRESENT;
            case "contact":
                return CONTACT;
            case "location":
                return LOCATION;
            case "user":
                return USER;
            default:
                return JSON;
        }
    }

    public static ContentType[] getServiceTypes() {
        return new ContentType[]{SERVICE, SERVICE_ACT};
    }

    /**
     * The structured records of a sub-system group, which its own screens show instead of the chat.
     */
    public static ContentType[] getEntityTypes() {
        return new ContentType[]{JSON, TASK, TRANSACTION, FORM, ADMIN_TAG, ADMIN_TASK_LIST, ADMIN_SOURCE, TIME_TRACK, PRESENT};
    }

    public static ContentType[] getAttachableTypes() {
        return new ContentType[]{PHOTO, VIDEO, ANIMATION, DOCUMENT, VOICE, MUSIC};
    }
}
