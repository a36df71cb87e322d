/*
 * Runs one socket to the server on its own daemon thread and carries every rpc call over it.
 * request assigns each call an id, records it in pending, and writes it when a stream is open. On
 * each connect, the thread in run writes every pending call again, then reads frames until an
 * error. onFrame completes calls by matching response and error ids against pending. After a drop,
 * out is cleared, isConnecting turns true, and the thread waits a growing delay before the next
 * endpoint. This object's monitor guards out and nextId, and wake lets reconnect cut the wait
 * short.
 */
package im.actor.core.network;

import im.actor.core.api.parser.RpcParser;
import im.actor.core.modules.api.AuthKeyStorage;
import im.actor.core.network.mtp.entity.MTPush;
import im.actor.core.network.mtp.entity.MTRpcError;
import im.actor.core.network.mtp.entity.MTRpcRequest;
import im.actor.core.network.mtp.entity.MTRpcResponse;
import im.actor.core.network.mtp.entity.ProtoStruct;
import im.actor.core.network.parser.Request;
import im.actor.core.network.parser.Response;
import im.actor.runtime.Log;
import im.actor.runtime.Runtime;
import im.actor.runtime.actors.ThreadPriority;
import im.actor.runtime.bser.DataInput;
import im.actor.runtime.mvvm.ValueModel;
import im.actor.runtime.promise.Promise;
import im.actor.runtime.threading.ImmediateDispatcher;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.URI;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

import javax.net.ssl.SSLSocketFactory;

/**
 * The connection to the server. Each frame on the socket is its length (4 bytes) and a
 * {@link ProtoStruct}: requests go out as MTRpcRequest with an id of their own, and the answer
 * with that id (MTRpcResponse, or MTRpcError as an RpcException) completes them; MTPush frames
 * go to the listener. A lost connection is opened again, on the next endpoint, and the requests
 * still unanswered are sent again.
 */
public class ActorApi {

    private static final String TAG = "ActorApi";
    private static final RpcParser PARSER = new RpcParser();

    public interface Listener {
        void onConnected();

        void onPush(byte[] payload);
    }

    private final String[] endpoints;
    private final AuthKeyStorage authKeyStorage;
    private final ValueModel<Boolean> isConnecting;
    private final Listener listener;
    /**
     * Every result, error and listener call is handed to this dispatcher, not called directly in
     * onFrame.
     */
    private final ImmediateDispatcher callbacks = Runtime.createImmediateDispatcher("api", ThreadPriority.NORMAL);
    /**
     * Keyed by request id. Because it is sorted, resends after a reconnect go out in the order the
     * calls were made. An entry leaves only when a response or error with its id arrives.
     */
    private final ConcurrentSkipListMap<Long, Pending<?>> pending = new ConcurrentSkipListMap<>();
    private final Object wake = new Object();
    /**
     * Guarded by this object's monitor. It starts at 1 and only grows, so ids stay unique across
     * reconnects on this instance.
     */
    private long nextId = 1;
    /**
     * Null while no socket is open. run sets and clears it under this object's monitor.
     */
    private DataOutputStream out;

    public ActorApi(String[] endpoints, AuthKeyStorage authKeyStorage, ValueModel<Boolean> isConnecting, Listener listener) {
        this.endpoints = endpoints;
        this.authKeyStorage = authKeyStorage;
        this.isConnecting = isConnecting;
        this.listener = listener;
    }

    /**
     * Opens the connection, and keeps it open from then on.
     */
    public void start() {
        Thread thread = new Thread(this::run, "api-connection");
        // As a daemon, the connection thread does not keep the JVM alive.
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Holding the monitor while storing and writing keeps this from interleaving with run's resend
     * loop. A new call is therefore written here or by the resend, not missed between them.
     */
    public synchronized <T extends Response> void request(Request<T> request, RpcCallback<T> callback) {
        long id = nextId++;
        pending.put(id, new Pending<>(request, callback));
        // With no stream open, the call just waits in pending, and run writes it on the next
        // connect.
        if (out != null) {
            send(id, request);
        }
    }

    /**
     * Wraps the callback form: the promise resolves with the response or fails with the
     * RpcException.
     */
    public <T extends Response> Promise<T> request(Request<T> request) {
        return new Promise<>(resolver -> request(request, new RpcCallback<T>() {
            @Override
            public void onResult(T response) {
                resolver.result(response);
            }

            @Override
            public void onError(RpcException e) {
                resolver.error(e);
            }
        }));
    }

    /**
     * Tries the connection again at once when it is down.
     */
    public void reconnect() {
        synchronized (wake) {
            wake.notifyAll();
        }
    }

    /**
     * A failed write is only logged. The entry stays in pending, so it is written again after the
     * next connect.
     */
    private void send(long id, Request<?> request) {
        try {
            writeFrame(out, new MTRpcRequest(authKeyStorage.getAuthKey(), id, request.getHeaderKey(), request.toByteArray()));
        } catch (IOException e) {
            Log.d(TAG, "Send failed: " + e);
        }
    }

    private void run() {
        // attempt counts tries since the last successful connect and picks the endpoint
        // round-robin. For example, with two endpoints the tries go 0, 1, 0, 1 and so on.
        for (int attempt = 0; ; attempt++) {
            if (endpoints.length > 0) {
                // try-with-resources closes the socket however the read loop ends.
                try (Socket socket = open(endpoints[attempt % endpoints.length])) {
                    DataInputStream in = new DataInputStream(socket.getInputStream());
                    // out is set and the resend runs under the monitor, so a concurrent request
                    // waits until the stream is ready and every older call has been written.
                    synchronized (this) {
                        out = new DataOutputStream(socket.getOutputStream());
                        for (Map.Entry<Long, Pending<?>> p : pending.entrySet()) {
                            send(p.getKey(), p.getValue().request);
                        }
                    }
                    // A successful connect resets the backoff. After a drop, the loop's attempt++
                    // makes it 1, so the next try uses the next endpoint after a 1-second wait.
                    attempt = 0;
                    isConnecting.change(false);
                    callbacks.dispatchNow(listener::onConnected);
                    // This loop ends only by an exception: a closed socket, a read error, an
                    // unknown frame header or a parse failure.
                    while (true) {
                        onFrame(readFrame(in));
                    }
                } catch (Exception e) {
                    Log.d(TAG, "Connection lost: " + e);
                }
                // Cleared so that request stops writing to the dead stream and leaves new calls in
                // pending.
                synchronized (this) {
                    out = null;
                }
            }
            // Also reached every time when endpoints is empty; then the thread only waits in a
            // loop.
            isConnecting.change(true);
            synchronized (wake) {
                try {
                    // Waits (attempt + 1) seconds, capped at 10: 1 s after a drop, then 2 s, 3 s
                    // and so on up to 10 s. reconnect wakes it early, and an interrupt ends the
                    // thread.
                    wake.wait(Math.min(attempt + 1, 10) * 1000L);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    /**
     * Frame types other than push, response and error, such as an MTRpcRequest, are ignored.
     */
    private void onFrame(ProtoStruct frame) throws IOException {
        if (frame instanceof MTPush) {
            byte[] payload = ((MTPush) frame).getPayload();
            callbacks.dispatchNow(() -> listener.onPush(payload));
        } else if (frame instanceof MTRpcResponse) {
            MTRpcResponse res = (MTRpcResponse) frame;
            Pending<?> p = pending.get(res.getRequestId());
            if (p != null) {
                // The response is parsed before its entry is removed. A parse error ends the
                // connection and leaves the call pending for resending, and ids with no pending
                // entry are dropped.
                Response response = (Response) PARSER.read(res.getResponseHeader(), res.getPayload());
                pending.remove(res.getRequestId());
                callbacks.dispatchNow(() -> p.result(response));
            }
        } else if (frame instanceof MTRpcError) {
            MTRpcError err = (MTRpcError) frame;
            // remove returns the entry, so a second error with the same id finds nothing.
            Pending<?> p = pending.remove(err.getRequestId());
            if (p != null) {
                RpcException e = new RpcException(err.getTag(), err.getCode(), err.getMessage());
                callbacks.dispatchNow(() -> p.callback.onError(e));
            }
        }
    }

    /**
     * tcp://host:port opens a plain socket; https://host[:port] a TLS one.
     */
    private static Socket open(String endpoint) throws IOException {
        URI uri = URI.create(endpoint);
        boolean tls = "https".equals(uri.getScheme()) || "tls".equals(uri.getScheme());
        int port = uri.getPort() > 0 ? uri.getPort() : 443;
        return tls ? SSLSocketFactory.getDefault().createSocket(uri.getHost(), port) : new Socket(uri.getHost(), port);
    }

    /**
     * Writes a 4-byte big-endian length followed by toByteArray's bytes; a 20-byte frame goes out
     * as 00 00 00 14 and then the 20 bytes. Locking on the stream keeps the length and body of
     * concurrent writers from interleaving.
     */
    public static void writeFrame(DataOutputStream out, ProtoStruct frame) throws IOException {
        byte[] data = frame.toByteArray();
        synchronized (out) {
            out.writeInt(data.length);
            out.write(data);
            out.flush();
        }
    }

    public static ProtoStruct readFrame(DataInputStream in) throws IOException {
        byte[] data = new byte[in.readInt()];
        // Blocks until the whole frame has arrived, or throws at end of stream.
        in.readFully(data);
        DataInput frame = new DataInput(data);
        // The first byte is the frame header, and the chosen constructor reads it again and checks
        // it.
        switch (data[0]) {
            case MTRpcRequest.HEADER: return new MTRpcRequest(frame);
            case MTRpcResponse.HEADER: return new MTRpcResponse(frame);
            case MTRpcError.HEADER: return new MTRpcError(frame);
            case MTPush.HEADER: return new MTPush(frame);
        }
        throw new IOException("Unknown frame " + data[0]);
    }

    private static class Pending<T extends Response> {
        private final Request<T> request;
        private final RpcCallback<T> callback;

        private Pending(Request<T> request, RpcCallback<T> callback) {
            this.request = request;
            this.callback = callback;
        }

        /**
         * PARSER builds the class named by the response header, and the cast to T is not checked
         * here.
         */
        @SuppressWarnings("unchecked")
        private void result(Response response) {
            callback.onResult((T) response);
        }
    }
}
