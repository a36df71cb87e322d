package im.actor.core.network.parser;

import im.actor.runtime.bser.BserObject;

/**
 * An rpc request. T is the response that the server answers it with. HEADER keys identify the
 * request and response classes on the wire.
 */
public abstract class Request<T extends Response> extends BserObject {

    public abstract int getHeaderKey();
}
