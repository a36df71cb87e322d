package im.actor.core.network.parser;

import im.actor.runtime.bser.BserObject;

/**
 * An rpc response, identified on the wire by its HEADER key.
 */
public abstract class Response extends BserObject {

    public abstract int getHeaderKey();
}
