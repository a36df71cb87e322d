/*
 * Voice message playback service. A view binds and calls play() with a peer and a voice model, and
 * the service also starts itself so that playback goes on after the view unbinds. start() builds a
 * fresh MediaPlayer for currentPath and starts it. It then sets the speed, begins a 100 ms
 * progress loop on the main handler, notifies each registered VoiceUiUpdater and posts a VoicePlay
 * event on the messenger's bus. Toggle and stop come through onStartCommand. Completion, errors
 * and stop all go through releasePlayer(), which also cancels the progress loop.
 */
package im.actor.sdk.controllers.media.player.voice.controller;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.util.concurrent.CopyOnWriteArrayList;

import im.actor.core.entity.Message;
import im.actor.core.entity.Peer;
import im.actor.sdk.controllers.media.player.voice.entity.BaseVoiceModel;
import im.actor.sdk.controllers.media.view.VoiceView;
import im.actor.sdk.util.ActorSDKMessenger;

/**
 * Plays one voice message at a time with Android's MediaPlayer, optionally at double speed. Views
 * bind to it (VoiceBinder) and register VoiceUiUpdater callbacks; toggle and stop arrive as start
 * intents. Callbacks run on the main thread.
 */
public class VoicePlayerService extends Service implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    public static final String ACTION_TOGGLE = "im.actor.sdk.controllers.media.controller.ACTION_TOGGLE";
    public static final String ACTION_STOP = "im.actor.sdk.controllers.media.controller.ACTION_STOP";

    private final IBinder binder = new VoiceBinder();
    private final CopyOnWriteArrayList<VoiceUiUpdater> callBacks = new CopyOnWriteArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Reports progress as a percent of the duration: for example, 3000 ms of 12000 ms gives 100 *
     * 3000 / 12000 = 25. Multiplying as long keeps 100 * position inside range on long files. It
     * reposts only while playing with a positive duration, so a pause or an end stops the loop.
     */
    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (isPlaying() && player.getDuration() > 0) {
                int progress = (int) (100L * player.getCurrentPosition() / player.getDuration());
                for (VoiceUiUpdater callBack : callBacks) {
                    callBack.onProgress(currentMessage, progress);
                }
                handler.postDelayed(this, 100);
            }
        }
    };
    private MediaPlayer player;
    /**
     * Set by start() and cleared only by ACTION_STOP; completion and errors leave it true.
     */
    private boolean isServiceRunning;
    private boolean is2xEnabled;
    private Peer currentPeer;
    private Message currentMessage;
    private String currentPath;

    public class VoiceBinder extends Binder {
        public VoicePlayerService getService() {
            return VoicePlayerService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent != null ? intent.getAction() : null;
        // Toggle does nothing until a message is current. It then pauses a playing player or
        // resumes a paused one. If the player was already released after completion or an error,
        // it replays the same path from the start through start().
        if (ACTION_TOGGLE.equals(action) && currentMessage != null) {
            if (isPlaying()) {
                player.pause();
                handler.removeCallbacks(progressTask);
                for (VoiceUiUpdater callBack : callBacks) callBack.onPauseMusic(currentMessage);
            } else if (player != null) {
                player.start();
                applySpeed();
                handler.post(progressTask);
                for (VoiceUiUpdater callBack : callBacks) callBack.onResumeMusic(currentMessage);
            } else {
                start();
            }
        } else if (ACTION_STOP.equals(action)) {
            // Stop releases the player, sends onStopService with the message that was current,
            // forgets the message and peer, and stops the service. It runs even when nothing was
            // playing.
            releasePlayer();
            isServiceRunning = false;
            if (currentMessage != null) {
                for (VoiceUiUpdater callBack : callBacks) callBack.onStopService(currentMessage);
            }
            currentMessage = null;
            currentPeer = null;
            stopSelf();
        }
        // START_NOT_STICKY: the system does not recreate the service after killing it.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        releasePlayer();
        super.onDestroy();
    }

    /**
     * Plays the voice file at voice.getPath(); a message that was playing gets onStopMusic first.
     */
    public void play(Peer peer, BaseVoiceModel voice) {
        // Only an existing player counts here; after completion the player is already null and the
        // views already had onStopMusic.
        if (currentMessage != null && player != null) {
            releasePlayer();
            for (VoiceUiUpdater callBack : callBacks) callBack.onStopMusic(currentMessage);
        }
        // Started as well as bound, so playback outlives the views that unbind.
        startService(new Intent(this, VoicePlayerService.class));
        currentPeer = peer;
        currentMessage = voice.getMessage();
        currentPath = voice.getPath();
        start();
    }

    private void start() {
        // Releasing first keeps one MediaPlayer and one progress loop at a time.
        releasePlayer();
        isServiceRunning = true;
        player = new MediaPlayer();
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        // If setDataSource, prepare or start throws, onError releases the player and reports
        // onError to the callbacks, and the rest of start() is skipped.
        try {
            player.setDataSource(currentPath);
            player.prepare();
            player.start();
        } catch (Exception e) {
            onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            return;
        }
        applySpeed();
        handler.post(progressTask);
        for (VoiceUiUpdater callBack : callBacks) callBack.onPlayNewMusic(currentMessage);
        // VoiceView handles this event, so the view showing this message can bind and follow
        // playback even if it has no callback registered yet.
        ActorSDKMessenger.messenger().getEvents().post(new VoiceView.VoicePlay(currentMessage.getRid()));
    }

    public boolean isServiceRunning() {
        return isServiceRunning;
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    public Peer getCurrentPeer() {
        return currentPeer;
    }

    public Message getCurrentMessage() {
        return currentMessage;
    }

    public boolean is2xEnabled() {
        return is2xEnabled;
    }

    public void set2xEnabled(boolean enabled) {
        is2xEnabled = enabled;
        applySpeed();
    }

    /**
     * Moves to progress percent of the message.
     */
    public void seekTo(int progress) {
        if (player != null) {
            // The percent becomes milliseconds: for example, duration 12000 and progress 25 give
            // 3000. Without a player the call is ignored.
            player.seekTo(player.getDuration() * progress / 100);
        }
    }

    public void registerCallBack(VoiceUiUpdater callBack) {
        // addIfAbsent keeps a callback that registers again from being called twice.
        callBacks.addIfAbsent(callBack);
    }

    public void removeCallBack(VoiceUiUpdater callBack) {
        callBacks.remove(callBack);
    }

    /**
     * A paused player is left alone, because setting a speed starts playback.
     */
    private void applySpeed() {
        // Playback params exist only from API 23 (M), so on older devices the speed stays normal.
        if (isPlaying() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            player.setPlaybackParams(player.getPlaybackParams().setSpeed(is2xEnabled ? 2f : 1f));
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // The player is gone afterwards, so a later toggle restarts this message from the
        // beginning through start().
        releasePlayer();
        for (VoiceUiUpdater callBack : callBacks) callBack.onStopMusic(currentMessage);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        releasePlayer();
        for (VoiceUiUpdater callBack : callBacks) callBack.onError(currentMessage);
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }

    private void releasePlayer() {
        handler.removeCallbacks(progressTask);
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
