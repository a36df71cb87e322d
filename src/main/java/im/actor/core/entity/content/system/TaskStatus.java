/*
 * Lists the task states with fixed int codes 0 to 5, and converts to them from stored text or from
 * a code.
 */
package im.actor.core.entity.content.system;

import im.actor.core.util.JavaUtil;

public enum TaskStatus {

    NOT_STARTED(0),
    DONE(1),
    DOING(2),
    CANCELED(3),
    STOPPED(4),
    REJECTED(5);

    /**
     * Returns the first constant whose name equals the text according to JavaUtil.equalsE, and
     * NOT_STARTED when none does.
     */
    public static TaskStatus fromString(String value) {
        for (TaskStatus status : values()) {
            if (JavaUtil.equalsE(status.name(), value)) {
                return status;
            }
        }
        return TaskStatus.NOT_STARTED;
    }

    /**
     * default is placed with case 0, so any code outside 0 to 5, such as -1 or 6, yields
     * NOT_STARTED. parse(s.getValue()) returns s for each constant.
     */
    public static TaskStatus parse(int value) {
        switch (value) {
            default:
            case 0:
                return NOT_STARTED;
            case 1:
                return DONE;
            case 2:
                return DOING;
            case 3:
                return CANCELED;
            case 4:
                return STOPPED;
            case 5:
                return REJECTED;
        }
    }

    private final int value;

    TaskStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
