package im.actor.core.network.parser;

import im.actor.runtime.bser.BserObject;

/**
 * An update pushed by the server, identified by its HEADER key (ApiUpdateContainer.updateHeader).
 */
public abstract class Update extends BserObject {

    public abstract int getHeaderKey();
}
