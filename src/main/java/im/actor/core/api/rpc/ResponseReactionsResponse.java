/*
 * Carries the outcome of a reaction change: an update sequence number in field 1, a state byte
 * array in field 2, and the message's reaction list in repeated field 3. parse reads them in that
 * order, preparing one blank ApiMessageReaction per counted entry. serialize writes them back in
 * the same order and refuses to write without a state array. The same seq and state pair appears
 * in ResponseSeq and ResponseSeqDate.
 */
package im.actor.core.api.rpc;

import im.actor.core.api.ApiMessageReaction;
import im.actor.core.network.parser.Response;
import im.actor.runtime.bser.Bser;
import im.actor.runtime.bser.BserValues;
import im.actor.runtime.bser.BserWriter;
import im.actor.runtime.bser.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The reactions of the message after the change.
 */
public class ResponseReactionsResponse extends Response {

    public static final int HEADER = 0x5cb;
    public static ResponseReactionsResponse fromBytes(byte[] data) throws IOException {
        return Bser.parse(new ResponseReactionsResponse(), data);
    }

    private int seq;
    private byte[] state;
    private List<ApiMessageReaction> reactions;

    public ResponseReactionsResponse(int seq, byte[] state, List<ApiMessageReaction> reactions) {
        this.seq = seq;
        this.state = state;
        this.reactions = reactions;
    }

    public ResponseReactionsResponse() {

    }

    public int getSeq() {
        return this.seq;
    }

    public byte[] getState() {
        return this.state;
    }

    public List<ApiMessageReaction> getReactions() {
        return this.reactions;
    }

    @Override
    public void parse(BserValues values) throws IOException {
        // seq and state are read with the required getters, unlike the fields that other classes
        // here read through opt methods.
        this.seq = values.getInt(1);
        this.state = values.getBytes(2);
        List<ApiMessageReaction> _reactions = new ArrayList<ApiMessageReaction>();
        for (int i = 0; i < values.getRepeatedCount(3); i ++) {
            _reactions.add(new ApiMessageReaction());
        }
        this.reactions = values.getRepeatedObj(3, _reactions);
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        writer.writeInt(1, this.seq);
        // state is required on the wire. A null array makes serialize throw IOException before
        // field 2, by which time field 1 has already been handed to the writer.
        if (this.state == null) {
            throw new IOException();
        }
        writer.writeBytes(2, this.state);
        writer.writeRepeatedObj(3, this.reactions);
    }

    @Override
    public String toString() {
        String res = "tuple ReactionsResponse{";
        res += "seq=" + this.seq;
        // The state bytes are shown through Utils.byteArrayToStringCompact, because a byte array's
        // default text shows only its type and identity hash.
        res += ", state=" + Utils.byteArrayToStringCompact(this.state);
        res += ", reactions=" + this.reactions;
        res += "}";
        return res;
    }

    @Override
    public int getHeaderKey() {
        return HEADER;
    }
}
