package im.actor.core.network;

/**
 * An error answer of the server: a tag such as "TOKEN_EXPIRED", a numeric code and a message.
 */
public class RpcException extends Exception {

    private final String tag;
    private final int code;

    public RpcException(String tag, int code, String message) {
        super(message);
        this.tag = tag;
        this.code = code;
    }

    public String getTag() {
        return tag;
    }

    public int getCode() {
        return code;
    }
}
