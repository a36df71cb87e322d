/*
 * Maps an update's header key to the update class that decodes its payload; each case returns that
 * class's fromBytes result. A key with no case makes read throw an IOException naming the key, so
 * each new update type needs its own case here.
 */
package im.actor.core.api.parser;

import im.actor.core.api.updates.UpdateBrandConfigsChanged;
import im.actor.core.api.updates.UpdateGroupChanged;
import im.actor.core.api.updates.UpdateMessage;
import im.actor.core.api.updates.UpdateMessageArchived;
import im.actor.core.api.updates.UpdateMessageContentChanged;
import im.actor.core.api.updates.UpdateMessageDelete;
import im.actor.core.api.updates.UpdateMessagePinned;
import im.actor.core.api.updates.UpdateMessageRead;
import im.actor.core.api.updates.UpdateReactionsUpdate;
import im.actor.core.api.updates.UpdateWalletChanged;
import im.actor.core.network.parser.Update;

import java.io.IOException;

/**
 * Builds the update whose HEADER key is type (ApiUpdateContainer.updateHeader) from its bytes.
 */
public class UpdatesParser {

    /**
     * type selects the decoder. For example, 0x5d9 sends the bytes to
     * UpdateMessageContentChanged.fromBytes, while 0x5df has no case and ends in the IOException
     * below. Decoding errors thrown by fromBytes are not caught here.
     */
    public Update read(int type, byte[] payload) throws IOException {
        switch (type) {
            case 0x90: return UpdateWalletChanged.fromBytes(payload);
            case 0x5d8: return UpdateMessage.fromBytes(payload);
            case 0x5d9: return UpdateMessageContentChanged.fromBytes(payload);
            case 0x5da: return UpdateMessageDelete.fromBytes(payload);
            case 0x5db: return UpdateMessageRead.fromBytes(payload);
            case 0x5dc: return UpdateReactionsUpdate.fromBytes(payload);
            case 0x5dd: return UpdateMessagePinned.fromBytes(payload);
            case 0x5de: return UpdateMessageArchived.fromBytes(payload);
            case 0xb46: return UpdateGroupChanged.fromBytes(payload);
            case 0xd91: return UpdateBrandConfigsChanged.fromBytes(payload);
        }
        // Reached only when no case matched, since every case returns.
        throw new IOException("Unable to read update #" + type);
    }
}
