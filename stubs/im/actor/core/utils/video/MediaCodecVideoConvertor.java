// Stand-in for the MediaCodec video converter (decode, scale and re-encode a time range of a video),
// which no served package does off a device: it writes the source's bytes to the destination in parts,
// reporting each part and stopping when its listener says the conversion is cancelled.
package im.actor.core.utils.video;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class MediaCodecVideoConvertor {

    public interface VideoConvertorListener {

        void didWriteData(long availableSize, double amountCompleted);

        boolean checkConversionCanceled();
    }

    /**
     * Returns the size written, or -1 when the source can't be read or the conversion was cancelled.
     */
    public long convertVideo(String source, File destination, int rotation, boolean isSecret, int width, int height,
                             int frameRate, int bitrate, long startTime, long endTime, boolean needCompress,
                             long duration, VideoConvertorListener listener) {
        long total = new File(source).length();
        long written = 0;
        try (FileInputStream in = new FileInputStream(source); FileOutputStream out = new FileOutputStream(destination)) {
            byte[] buffer = new byte[64 * 1024];
            for (int read; (read = in.read(buffer)) > 0; ) {
                if (listener.checkConversionCanceled()) {
                    return -1;
                }
                out.write(buffer, 0, read);
                written += read;
                listener.didWriteData(written, (double) written / total);
            }
        } catch (IOException e) {
            return -1;
        }
        return written;
    }
}
