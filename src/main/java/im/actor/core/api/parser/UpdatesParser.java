package im.actor.core.api.parser;

import im.actor.core.api.updates.UpdateBrandConfigsChanged;
import im.actor.core.api.updates.UpdateWalletChanged;
import im.actor.core.network.parser.Update;

import java.io.IOException;

/**
 * Builds the update whose HEADER key is type (ApiUpdateContainer.updateHeader) from its bytes.
 */
public class UpdatesParser {

    public Update read(int type, byte[] payload) throws IOException {
        switch (type) {
            case 0x90: return UpdateWalletChanged.fromBytes(payload);
            case 0xd91: return UpdateBrandConfigsChanged.fromBytes(payload);
        }
        throw new IOException("Unable to read update #" + type);
    }
}
