/*
 * Defines the RPC request with a required peer and two optional flags, written as Bser fields 1 to
 * 3 under header 0xa250 and answered by ResponseStartMeet. Jackson annotations on the flag getters
 * give them fixed property names for JSON output.
 */
package im.actor.core.api.rpc;

import com.fasterxml.jackson.annotation.JsonProperty;

import im.actor.core.api.ApiOutPeer;
import im.actor.core.network.parser.Request;
import im.actor.runtime.bser.Bser;
import im.actor.runtime.bser.BserValues;
import im.actor.runtime.bser.BserWriter;

import java.io.IOException;

public class RequestStartMeet extends Request<ResponseStartMeet> {

    public static RequestStartMeet fromBytes(byte[] data) throws IOException {
        return Bser.parse(new RequestStartMeet(), data);
    }

    public static final int HEADER = 0xa250;
    private ApiOutPeer peer;
    private Boolean isAudioMuted;
    private Boolean isVideoOff;

    public RequestStartMeet(ApiOutPeer peer, Boolean isAudioMuted, Boolean isVideoOff) {
        this.peer = peer;
        this.isAudioMuted = isAudioMuted;
        this.isVideoOff = isVideoOff;
    }

    public RequestStartMeet() {

    }

    @Override
    public void parse(BserValues values) throws IOException {
        this.peer = values.getObj(1, new ApiOutPeer());
        // The flags are read with optBool so that their absence is tolerated, matching serialize,
        // which may leave them out.
        this.isAudioMuted = values.optBool(2);
        this.isVideoOff = values.optBool(3);
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        if (this.peer == null) {
            throw new IOException();
        }
        writer.writeObject(1, this.peer);
        // Null flags are skipped rather than rejected, so a request built with only a peer still
        // serializes. Unboxing happens only after the null check.
        if (this.isAudioMuted != null) {
            writer.writeBool(2, this.isAudioMuted);
        }
        if (this.isVideoOff != null) {
            writer.writeBool(3, this.isVideoOff);
        }
    }

    @Override
    public String toString() {
        String res = "rpc StartMeet{";
        res += "peer=" + this.peer;
        res += ", isAudioMuted=" + this.isAudioMuted;
        res += ", isVideoOff=" + this.isVideoOff;
        return res + "}";
    }

    @Override
    public int getHeaderKey() {
        return HEADER;
    }

    public ApiOutPeer getPeer() {
        return this.peer;
    }

    /**
     * Jackson auto-detects is-prefixed getters only for primitive boolean, so this explicit name
     * is what exposes the Boolean accessor as isAudioMuted.
     */
    @JsonProperty("isAudioMuted")
    public Boolean isAudioMuted() {
        return this.isAudioMuted;
    }

    @JsonProperty("isVideoOff")
    public Boolean isVideoOff() {
        return this.isVideoOff;
    }
}
