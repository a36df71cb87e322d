/*
 * The actor handles Start, Stop and its own Progress messages one at a time. Start first ends any
 * running recording as cancelled, then builds and starts a new recorder and schedules the first
 * Progress tick. Each tick reports the elapsed time and amplitude, then schedules the next one.
 * The recorder, startTime and session fields are shared between these handlers. Stop releases the
 * recorder and then either deletes the file or reports the duration, and postStop discards
 * whatever is still recording.
 */
package im.actor.sdk.core.audio;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.SystemClock;

import java.io.File;

import im.actor.runtime.actors.Actor;

/**
 * Records a voice note from the microphone into a file with Android's MediaRecorder (Opus in Ogg
 * where the device has it, else AAC), and reports its length and loudness every PROGRESS_INTERVAL
 * ms while it records.
 */
public class VoiceCaptureActor extends Actor {

    private static final long PROGRESS_INTERVAL = 100;

    private final Context context;
    private final VoiceCaptureCallback callback;
    private MediaRecorder recorder;
    private String fileName;
    private long startTime;
    /**
     * Counts started recordings. Each Progress carries the count of the recording that scheduled
     * it, so ticks left over from an earlier recording are dropped once a new one starts.
     */
    private int session;

    public VoiceCaptureActor(Context context, VoiceCaptureCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void onReceive(Object message) {
        if (message instanceof Start) {
            start(((Start) message).fileName);
        } else if (message instanceof Stop) {
            stop(((Stop) message).cancel);
        } else if (message instanceof Progress && recorder != null && ((Progress) message).session == session) {
            // getMaxAmplitude gives the peak since its previous call, so each report covers
            // roughly the last interval.
            callback.onRecordProgress(SystemClock.elapsedRealtime() - startTime, recorder.getMaxAmplitude());
            schedule(new Progress(session), PROGRESS_INTERVAL);
        }
    }

    private void start(String fileName) {
        // Cancelling the running recording first means its file is deleted and no onRecordStop
        // fires for it.
        stop(true);
        this.fileName = fileName;
        // From API 31 the recorder takes the context; before that, the no-argument constructor is
        // used.
        recorder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? new MediaRecorder(context) : new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            // OGG output with the OPUS encoder is used from API 29; older devices get MPEG-4 with
            // AAC.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                recorder.setOutputFormat(MediaRecorder.OutputFormat.OGG);
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.OPUS);
            } else {
                recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            }
            recorder.setAudioChannels(1);
            recorder.setOutputFile(fileName);
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            e.printStackTrace();
            // The half-configured recorder is released and cleared, so a later Stop or tick finds
            // nothing to act on.
            recorder.release();
            recorder = null;
            callback.onRecordCrash();
            return;
        }
        // startTime, the session count and the first tick are set only after the recorder has
        // started.
        startTime = SystemClock.elapsedRealtime();
        session++;
        schedule(new Progress(session), PROGRESS_INTERVAL);
    }

    /**
     * A cancelled recording is deleted; a kept one is reported with its length in ms.
     */
    private void stop(boolean cancel) {
        if (recorder == null) {
            return;
        }
        // The duration is measured before stop, on the elapsed-realtime clock, which is unaffected
        // by wall-clock changes.
        long duration = SystemClock.elapsedRealtime() - startTime;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // Stopped before any audio was taken: there is no file to keep.
            cancel = true;
        }
        recorder.release();
        recorder = null;
        if (cancel) {
            new File(fileName).delete();
        } else {
            callback.onRecordStop(duration);
        }
    }

    @Override
    public void postStop() {
        // When the actor stops, a running recording is discarded rather than reported.
        stop(true);
    }

    public interface VoiceCaptureCallback {

        void onRecordProgress(long time, int amplitude);

        void onRecordStop(long progress);

        void onRecordCrash();
    }

    public static class Start {
        private final String fileName;

        public Start(String fileName) {
            this.fileName = fileName;
        }
    }

    public static class Stop {
        private final boolean cancel;

        public Stop(boolean cancel) {
            this.cancel = cancel;
        }
    }

    private static class Progress {
        private final int session;

        private Progress(int session) {
            this.session = session;
        }
    }
}
