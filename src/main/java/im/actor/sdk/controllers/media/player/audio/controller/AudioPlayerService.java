/*
 * Keeps one MediaPlayer for the current item of a play list, building a new one for each track. It
 * reports every change through notifyUi, which calls both the per-screen updaters, keyed by parent
 * name, and the notification bar updaters with the current model. playNewMusic installs a list and
 * starts it. skip, track completion and ACTION_RESUME move within that list through play, which
 * frees the old player, turns a BaseAudioModel into an AudioModel by reading its tags, and starts
 * playback synchronously. ACTION_STOP_SERVICE frees everything, sends listeners onStopService and
 * stops the service.
 */
package im.actor.sdk.controllers.media.player.audio.controller;

import android.app.Service;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import im.actor.core.entity.Peer;
import im.actor.sdk.controllers.media.player.audio.entity.AudioModel;
import im.actor.sdk.controllers.media.player.audio.entity.BaseAudioModel;
import im.actor.sdk.controllers.media.view.AudioView;
import im.actor.sdk.util.ActorSDKMessenger;

/**
 * Plays a list of downloaded audio files with Android's MediaPlayer. Clients bind to it (LocalBinder)
 * to hand over a list and follow its state; pause, resume and stop arrive as start intents.
 */
public class AudioPlayerService extends Service implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    public static final String ACTION_PAUSE = "im.actor.sdk.controllers.media.controller.ACTION_PAUSE";
    public static final String ACTION_RESUME = "im.actor.sdk.controllers.media.controller.ACTION_RESUME";
    public static final String ACTION_START_SERVICE = "im.actor.sdk.controllers.media.controller.ACTION_START_SERVICE";
    public static final String ACTION_STOP_SERVICE = "im.actor.sdk.controllers.media.controller.ACTION_STOP_SERVICE";

    /**
     * Hands this very instance to bound clients through getService; no cross-process interface is
     * offered.
     */
    private final IBinder binder = new LocalBinder();
    /**
     * One updater per parent name, so setting a name again replaces the earlier updater.
     */
    private final HashMap<String, UpdateUi> updaters = new HashMap<>();
    /**
     * Kept free of duplicates because addNotificationBarUpdater checks contains before adding.
     */
    private final ArrayList<UpdateUi> notificationBarUpdaters = new ArrayList<>();
    private MediaPlayer player;
    /**
     * Items must be AudioModel or BaseAudioModel, the two types that play can read.
     */
    private List<?> playList;
    /**
     * The position of currentAudioModel in playList, from which skip, completion and resume count.
     */
    private int index;
    private boolean isSingleMode;
    private boolean isServiceRunning;
    private Peer currentPeer;
    private AudioModel currentAudioModel;

    public class LocalBinder extends Binder {
        public AudioPlayerService getService() {
            return AudioPlayerService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent is treated as having no action.
        String action = intent != null ? intent.getAction() : null;
        if (ACTION_START_SERVICE.equals(action)) {
            isServiceRunning = true;
        } else if (ACTION_PAUSE.equals(action)) {
            // Pausing while nothing plays does nothing and sends no callback.
            if (isPlaying()) {
                player.pause();
                notifyUi(UpdateUi::onPauseMusic);
            }
        } else if (ACTION_RESUME.equals(action)) {
            // A paused player is restarted. After a completion or an error the player is gone, so
            // the item at the current index is played again from the start.
            if (player != null) {
                player.start();
                notifyUi(UpdateUi::onResumeMusic);
            } else if (playList != null) {
                play(index);
            }
        } else if (ACTION_STOP_SERVICE.equals(action)) {
            releasePlayer();
            isServiceRunning = false;
            notifyUi(UpdateUi::onStopService);
            // Cleared only after the callback, so listeners still receive the track that is
            // stopping.
            currentAudioModel = null;
            currentPeer = null;
            playList = null;
            stopSelf();
        }
        // If the process is killed, the service is not recreated on its own.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        releasePlayer();
        super.onDestroy();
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

    public AudioModel getCurrentAudioModel() {
        return currentAudioModel;
    }

    /**
     * The position in the current track, in milliseconds.
     */
    public int getSeek() {
        // 0 whenever no player exists, for example after a stop, an error or the end of the list.
        return player != null ? player.getCurrentPosition() : 0;
    }

    public void seekTo(int millis) {
        if (player != null) {
            player.seekTo(millis);
        }
    }

    public void setUpdater(String parentName, UpdateUi updater) {
        updaters.put(parentName, updater);
    }

    public void removeUpdater(String parentName) {
        updaters.remove(parentName);
    }

    public void addNotificationBarUpdater(UpdateUi updater) {
        if (!notificationBarUpdaters.contains(updater)) {
            notificationBarUpdaters.add(updater);
        }
    }

    public void removeNotificationBarUpdater(UpdateUi updater) {
        notificationBarUpdaters.remove(updater);
    }

    /**
     * Plays the list from index; its items are BaseAudioModel (or AudioModel) entries with a downloaded
     * path. Without isSingleMode the next item follows when a track ends.
     */
    public void playNewMusic(List<?> list, int index, boolean isSingleMode, Peer peer, String parentName, UpdateUi updater) {
        // The old listeners hear onStopMusic before the new updater is set, so the newcomer gets
        // no stop for a track it did not start.
        if (player != null) {
            notifyUi(UpdateUi::onStopMusic);
            releasePlayer();
        }
        setUpdater(parentName, updater);
        this.playList = list;
        this.isSingleMode = isSingleMode;
        this.currentPeer = peer;
        isServiceRunning = true;
        // Not range-checked: index must lie inside list.
        play(index);
    }

    /**
     * Moves step items along the list (1 next, -1 previous); nothing happens past either end.
     */
    public void skip(int step) {
        // Both ends are checked against the resulting index: at index 0, skip(-1) does nothing,
        // and with 5 items at index 4, skip(1) does nothing.
        if (playList != null && index + step >= 0 && index + step < playList.size()) {
            if (player != null) {
                // Sent only when a track is loaded, so a skip after an error or after the last
                // track sends only what play reports.
                notifyUi(UpdateUi::onStopMusic);
            }
            play(index + step);
        }
    }

    private void play(int index) {
        // The previous player is freed first, so at most one MediaPlayer exists.
        releasePlayer();
        this.index = index;
        Object item = playList.get(index);
        // A BaseAudioModel has its tags read again each time it is played; an AudioModel is used
        // as it is.
        currentAudioModel = item instanceof AudioModel ? (AudioModel) item : readModel((BaseAudioModel) item);
        player = new MediaPlayer();
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        try {
            player.setDataSource(currentAudioModel.getData());
            // prepare is synchronous, so play returns only after the file has been opened and
            // started.
            player.prepare();
            player.start();
        } catch (Exception e) {
            // Any failure to open or start goes through the same path as a player error: the
            // player is freed and listeners get onError, and no MusicPlay event is posted.
            onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            return;
        }
        notifyUi(UpdateUi::onPlayNewMusic);
        ActorSDKMessenger.messenger().getEvents().post(new AudioView.MusicPlay(currentAudioModel.getMessageId()));
    }

    private AudioModel readModel(BaseAudioModel base) {
        // When a tag is missing, the defaults keep the file name as the title and leave album and
        // artist empty.
        String title = base.getFileName(), album = "", artist = "";
        byte[] cover = null;
        int duration = 0;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(base.getData());
            String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
            if (value != null) title = value;
            value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
            if (value != null) album = value;
            value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
            if (value != null) artist = value;
            value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // The retriever gives milliseconds as text, and integer division keeps whole seconds,
            // so 215999 becomes 215.
            if (value != null) duration = (int) (Long.parseLong(value) / 1000);
            // Null when the file has no embedded picture.
            cover = retriever.getEmbeddedPicture();
        } catch (RuntimeException e) {
            // Unreadable tags leave the file name as the title.
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                // Nothing left to free.
            }
        }
        return new AudioModel(base.getMessageId(), base.getData(), title, album, artist, cover, duration);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // In single mode, or at the last item, playback stops instead of moving on. The index
        // stays where it is, so ACTION_RESUME replays that item.
        if (!isSingleMode && index + 1 < playList.size()) {
            play(index + 1);
        } else {
            releasePlayer();
            notifyUi(UpdateUi::onStopMusic);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        releasePlayer();
        notifyUi(UpdateUi::onError);
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    private interface UiCall {
        void call(UpdateUi ui, AudioModel model);
    }

    /**
     * Copies the updaters first, because a callback may remove itself.
     */
    private void notifyUi(UiCall call) {
        // Per-screen updaters come first, then the notification bar ones; an updater registered in
        // both is called twice.
        ArrayList<UpdateUi> all = new ArrayList<>(updaters.values());
        all.addAll(notificationBarUpdaters);
        for (UpdateUi ui : all) {
            call.call(ui, currentAudioModel);
        }
    }
}
