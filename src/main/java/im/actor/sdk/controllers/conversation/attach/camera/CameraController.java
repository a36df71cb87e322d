package im.actor.sdk.controllers.conversation.attach.camera;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the device camera (no camera library is in the build): it takes no picture and
 * records no video. Each call only answers its callbacks in order, so that the screens that use
 * the camera run: a picture is reported as taken into the given file, and a recording ends, with
 * its duration, when stopVideoRecording is called. The file of a picture or a recording gets a
 * small placeholder in place of the image or the video, so that the code that sends it runs.
 */
public class CameraController {

    public interface VideoTakeCallback {
        void onFinishVideoRecording(String thumbPath, long duration);
    }

    private static CameraController instance;

    private boolean cameraInitied;

    public static synchronized CameraController getInstance() {
        if (instance == null) {
            instance = new CameraController();
        }
        return instance;
    }

    public boolean isCameraInitied() {
        return cameraInitied;
    }

    public void initCamera(Runnable onInit) {
        cameraInitied = true;
        onInit.run();
    }

    public void takePicture(File path, CameraSession session, Runnable onTaken) {
        placeholder(path);
        onTaken.run();
    }

    public void recordVideo(CameraSession session, File path, VideoTakeCallback onFinish, Runnable onStart) {
        placeholder(path);
        session.recording = onFinish;
        session.recordingStart = System.currentTimeMillis();
        onStart.run();
    }

    /**
     * abandon: the recording is dropped, and its callback is not called.
     */
    public void stopVideoRecording(CameraSession session, boolean abandon) {
        VideoTakeCallback onFinish = session.recording;
        session.recording = null;
        if (onFinish != null && !abandon) {
            onFinish.onFinishVideoRecording(null, System.currentTimeMillis() - session.recordingStart);
        }
    }

    private static void placeholder(File path) {
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write("camera stand-in".getBytes(StandardCharsets.US_ASCII));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
