package im.actor.sdk.controllers.conversation.attach.camera;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for the camera preview (see CameraController): a dark area that shows no picture. It
 * keeps the chosen camera, front or back, and a session for CameraController's calls.
 */
public class CameraView extends FrameLayout {

    private CameraSession cameraSession = new CameraSession(false);

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.DKGRAY);
    }

    public CameraSession getCameraSession() {
        return cameraSession;
    }

    public boolean isFrontface() {
        return cameraSession.isFrontface;
    }

    public boolean hasFrontFaceCamera() {
        return getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT);
    }

    public void switchCamera() {
        cameraSession = new CameraSession(!cameraSession.isFrontface);
    }

    /**
     * Opens the camera again, as it was chosen.
     */
    public void reset() {
        cameraSession = new CameraSession(cameraSession.isFrontface);
    }

    public void destroy(boolean async, Runnable beforeDestroy) {
        if (beforeDestroy != null) {
            beforeDestroy.run();
        }
    }
}
