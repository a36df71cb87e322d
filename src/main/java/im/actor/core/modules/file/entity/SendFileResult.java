/*
 * Carries the outcome of sending a file: success or a failure code. Instances come only from the
 * two static factories, so a success always has NO_ERROR.
 */
package im.actor.core.modules.file.entity;

public class SendFileResult {

    /**
     * Error codes that are returned by getErrorCode; a failure can be built with any int.
     */
    public static final int NO_ERROR = 0;
    public static final int FILE_SIZE_ERROR = 1;
    public static final int FILE_NOT_FOUND_ERROR = 2;
    public static final int FAST_THUMB_ERROR = 3;
    public static final int UNKNOWN_ERROR = 4;

    private final boolean isSuccess;
    private final int errorCode;

    private SendFileResult(boolean isSuccess, int errorCode) {
        this.isSuccess = isSuccess;
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public static SendFileResult success() {
        return new SendFileResult(true, NO_ERROR);
    }

    public static SendFileResult failure(int errorCode) {
        return new SendFileResult(false, errorCode);
    }
}
