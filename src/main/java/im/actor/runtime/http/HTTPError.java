package im.actor.runtime.http;

/**
 * A request that failed: the status code as code and message, or 0 when no response came.
 */
public class HTTPError extends Exception {

    private final int errorCode;

    public HTTPError(int errorCode) {
        super(String.valueOf(errorCode));
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
