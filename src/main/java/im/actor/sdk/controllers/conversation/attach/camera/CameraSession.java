package im.actor.sdk.controllers.conversation.attach.camera;

/**
 * Stand-in for an open camera of CameraController: it holds only the recording in progress.
 */
public class CameraSession {

    CameraController.VideoTakeCallback recording;
    long recordingStart;

    final boolean isFrontface;

    CameraSession(boolean isFrontface) {
        this.isFrontface = isFrontface;
    }
}
