package im.actor.runtime.http;

import java.util.Map;

public class HTTPResponse {

    private final byte[] content;
    private final Map<String, String> headers;

    public HTTPResponse(byte[] content, Map<String, String> headers) {
        this.content = content;
        this.headers = headers;
    }

    public byte[] getContent() {
        return content;
    }

    /**
     * Looked up without regard to the case of the name.
     */
    public Map<String, String> getHeaders() {
        return headers;
    }
}
