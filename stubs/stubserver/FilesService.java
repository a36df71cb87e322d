/*
 * An upload begins as an empty part map under a random key; each PUT stores a part by its number,
 * a later part with the same number replaces the earlier one, and the commit joins the parts in
 * part-number order, removes the key so it works once, and stores the result through put, which
 * CollectionsService also calls directly. Downloads check the seed and an HMAC-SHA256 of seed, id
 * and access hash, in Base64url without padding, and answer 404 for any mismatch. A Range of the
 * form bytes=A-B is clamped to the file's length and answered with 206. The maps are guarded by
 * this object's lock, while request bodies are read and replies written outside it.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import im.actor.core.api.ApiFileLocation;
import im.actor.core.api.rpc.RequestCommitFileUpload;
import im.actor.core.api.rpc.RequestGetFileUploadPartUrl;
import im.actor.core.api.rpc.RequestGetFileUploadUrl;
import im.actor.core.api.rpc.RequestGetFileUrlBuilder;
import im.actor.core.api.rpc.ResponseCommitFileUpload;
import im.actor.core.api.rpc.ResponseGetFileUploadPartUrl;
import im.actor.core.api.rpc.ResponseGetFileUploadUrl;
import im.actor.core.api.rpc.ResponseGetFileUrlBuilder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the server's file storage, part of the stand-in server: the file requests (an
 * upload key, a URL for each part, the commit that makes the parts one file, and the builder of
 * download URLs) and an HTTP endpoint on 127.0.0.1 that takes the uploaded parts (PUT) and serves
 * the stored files, whole or by range, to URLs signed with the builder's secret and the file's
 * access hash. Files are kept in memory. The endpoint listens on -Dstubserver.http.port (any free
 * port by default); the URLs that the requests answer with carry it.
 */
public class FilesService {

    public static final String PORT_SETTING = "stubserver.http.port";
    private static final String ALGO = "HmacSHA256";
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d+)");

    private final SecureRandom random = new SecureRandom();
    private final HttpServer http;
    private final String base;
    private final String seed = Long.toHexString(random.nextLong());
    private final byte[] secret = new byte[32];
    private final Map<String, TreeMap<Integer, byte[]>> uploads = new HashMap<>();
    private final Map<Long, Long> accessHashes = new HashMap<>();
    private final Map<Long, byte[]> files = new HashMap<>();

    public FilesService(StubServer server) throws IOException {
        random.nextBytes(secret);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.getInteger(PORT_SETTING, 0)), 0);
        http.createContext("/upload/", this::putPart);
        http.createContext("/files/", this::getFile);
        http.start();
        base = "http://127.0.0.1:" + http.getAddress().getPort();
        server.<RequestGetFileUploadUrl>on(RequestGetFileUploadUrl.HEADER, (session, request) -> {
            byte[] key = new byte[16];
            random.nextBytes(key);
            synchronized (this) {
                uploads.put(encode(key), new TreeMap<>());
            }
            return new ResponseGetFileUploadUrl(base + "/upload/" + encode(key), key);
        });
        server.<RequestGetFileUploadPartUrl>on(RequestGetFileUploadPartUrl.HEADER, (session, request) ->
                new ResponseGetFileUploadPartUrl(base + "/upload/" + encode(request.getUploadKey()) + "/" + request.getPartNumber()));
        server.<RequestCommitFileUpload>on(RequestCommitFileUpload.HEADER, (session, request) -> commit(request));
        server.<RequestGetFileUrlBuilder>on(RequestGetFileUrlBuilder.HEADER, (session, request) ->
                new ResponseGetFileUrlBuilder(base + "/files", ALGO, seed, secret, 86400));
    }

    public void close() {
        http.stop(0);
    }

    private synchronized ResponseCommitFileUpload commit(RequestCommitFileUpload request) throws StubServer.RpcError {
        TreeMap<Integer, byte[]> parts = uploads.remove(encode(request.getUploadKey()));
        if (parts == null) {
            throw new StubServer.RpcError(400, "FILE_UPLOAD_KEY_INVALID", "No such upload");
        }
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        for (byte[] part : parts.values()) {
            file.write(part, 0, part.length);
        }
        return new ResponseCommitFileUpload(put(file.toByteArray()));
    }

    /**
     * Keeps the file under a new id and access hash.
     */
    synchronized ApiFileLocation put(byte[] file) {
        long fileId = random.nextLong() & Long.MAX_VALUE;
        long accessHash = random.nextLong();
        files.put(fileId, file);
        accessHashes.put(fileId, accessHash);
        return new ApiFileLocation(fileId, accessHash);
    }

    /**
     * PUT /upload/KEY/PART stores the body as that part of the upload.
     */
    private void putPart(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().split("/");
        byte[] body = exchange.getRequestBody().readAllBytes();
        boolean stored = false;
        synchronized (this) {
            TreeMap<Integer, byte[]> parts = path.length == 4 ? uploads.get(path[2]) : null;
            if ("PUT".equals(exchange.getRequestMethod()) && parts != null) {
                parts.put(Integer.parseInt(path[3]), body);
                stored = true;
            }
        }
        reply(exchange, stored ? 200 : 404, new byte[0]);
    }

    /**
     * GET /files/ID?seed=S&signature=SIG sends the file, or the bytes of its Range.
     */
    private void getFile(HttpExchange exchange) throws IOException {
        String id = exchange.getRequestURI().getPath().substring("/files/".length());
        Map<String, String> query = new HashMap<>();
        for (String pair : String.valueOf(exchange.getRequestURI().getQuery()).split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], kv.length > 1 ? kv[1] : "");
        }
        byte[] file;
        synchronized (this) {
            Long fileId = id.matches("\\d+") ? Long.valueOf(id) : null;
            file = fileId != null && seed.equals(query.get("seed"))
                    && sign(seed + "_" + fileId + "_" + accessHashes.get(fileId)).equals(query.get("signature"))
                    ? files.get(fileId) : null;
        }
        if (file == null) {
            reply(exchange, 404, new byte[0]);
            return;
        }
        Matcher range = RANGE.matcher(String.valueOf(exchange.getRequestHeaders().getFirst("Range")));
        if (range.matches()) {
            int from = (int) Math.min(Long.parseLong(range.group(1)), file.length);
            int to = (int) Math.min(Long.parseLong(range.group(2)) + 1, file.length);
            reply(exchange, 206, Arrays.copyOfRange(file, from, Math.max(from, to)));
        } else {
            reply(exchange, 200, file);
        }
    }

    private String sign(String value) {
        try {
            Mac mac = Mac.getInstance(ALGO);
            mac.init(new SecretKeySpec(secret, ALGO));
            return encode(mac.doFinal(value.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String encode(byte[] data) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(data);
    }

    private static void reply(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
