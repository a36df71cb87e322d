/*
 * Ordered list of PendingMessage objects stored as Bser field 1. parse loads each entry on its
 * own, and removePendingMessage drops one entry by random id and peer.
 */
package im.actor.core.modules.messaging.actions.entity;

import im.actor.core.entity.Peer;
import im.actor.runtime.bser.Bser;
import im.actor.runtime.bser.BserObject;
import im.actor.runtime.bser.BserValues;
import im.actor.runtime.bser.BserWriter;

import java.io.IOException;
import java.util.ArrayList;

public class PendingMessagesStorage extends BserObject {

    public static PendingMessagesStorage fromBytes(byte[] data) throws IOException {
        return Bser.parse(new PendingMessagesStorage(), data);
    }

    private ArrayList<PendingMessage> pendingMessages = new ArrayList<>();

    /**
     * Removes only the first match and then stops. If nothing matches, the list is unchanged.
     */
    public void removePendingMessage(Peer peer, long rId) {
        for (int i = 0; i < pendingMessages.size(); i++) {
            PendingMessage pendingMessage = pendingMessages.get(i);
            // Only getPeerId is compared, not the whole Peer, together with the random id.
            if (pendingMessage.getRid() == rId && peer.getPeerId() == pendingMessage.getPeer().getPeerId()) {
                pendingMessages.remove(i);
                break;
            }
        }
    }

    @Override
    public void parse(BserValues values) throws IOException {
        // Each entry is raw bytes parsed separately. An entry that fails to parse is skipped after
        // its stack trace is printed, and the rest still load.
        for (byte[] data : values.getRepeatedBytes(1)) {
            try {
                // Entries are appended without clearing the list first.
                pendingMessages.add(PendingMessage.fromBytes(data));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        // Written in list order, which matches the order parse reads them back.
        writer.writeRepeatedObj(1, pendingMessages);
    }

    public ArrayList<PendingMessage> getPendingMessages() {
        return pendingMessages;
    }
}
