/*
 * Converts text to and from GZIP bytes and wraps the result in an ApiJsonMessage. compress encodes
 * the string as UTF-8 and gzips it into memory. decompressBytes reads the stream back in 8 KB
 * chunks until read reports the end. createApiJsonMessage and getRawJson pair the two, so a JSON
 * string goes in compressed and comes back as the same text. compress and getRawJson rethrow
 * IOException unchecked, while decompressBytes passes it to its caller.
 */
package im.actor.runtime;

import im.actor.core.api.ApiJsonMessage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * GZIP compression, the form in which JSON messages and zipped responses travel.
 */
public class Zip {

    public static byte[] compress(String text) {
        ByteArrayOutputStream res = new ByteArrayOutputStream();
        try (OutputStream out = new GZIPOutputStream(res)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        // Read only after the try block has closed the GZIP stream, because closing writes the
        // trailer; inside the block the bytes would be incomplete.
        return res.toByteArray();
    }

    public static byte[] decompressBytes(byte[] data) throws IOException {
        try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(data))) {
            ByteArrayOutputStream res = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int read; (read = in.read(buffer)) > 0; ) {
                res.write(buffer, 0, read);
            }
            return res.toByteArray();
        }
    }

    public static ApiJsonMessage createApiJsonMessage(String rawJson) {
        return new ApiJsonMessage(compress(rawJson));
    }

    public static String getRawJson(ApiJsonMessage message) {
        try {
            return new String(decompressBytes(message.getZip()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
