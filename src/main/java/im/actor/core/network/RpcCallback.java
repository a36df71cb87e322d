/*
 * The outcome of one rpc: the parsed response or the server's error.
 */
package im.actor.core.network;

import im.actor.core.network.parser.Response;

public interface RpcCallback<T extends Response> {

    void onResult(T response);

    void onError(RpcException e);
}
