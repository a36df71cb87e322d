package im.actor.core;

import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.OpenableColumns;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import im.actor.core.api.ApiDocumentExVoice;
import im.actor.core.api.ApiDocumentMessage;
import im.actor.core.api.ApiMapValue;
import im.actor.core.entity.FileReference;
import im.actor.core.entity.MessageQuote;
import im.actor.core.entity.Peer;
import im.actor.core.entity.content.AbsContent;
import im.actor.core.entity.content.DocumentContent;
import im.actor.core.entity.content.PhotoContent;
import im.actor.core.entity.content.VideoContent;
import im.actor.core.modules.file.UploadAsyncListener;
import im.actor.core.modules.file.entity.SendFileResult;
import im.actor.core.util.RandomUtils;
import im.actor.core.utils.FileScannerActor;
import im.actor.core.utils.GalleryScannerActor;
import im.actor.core.utils.video.Compression;
import im.actor.core.utils.video.VideoInfo;
import im.actor.core.viewmodel.GalleryVM;
import im.actor.runtime.android.AndroidContext;
import im.actor.runtime.actors.ActorRef;
import im.actor.runtime.actors.ActorSystem;
import im.actor.runtime.function.Function;
import im.actor.sdk.controllers.dialogs.PinnedDialogModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The messenger on Android: the application's context is what its storage and screens use.
 */
public class AndroidMessenger extends Messenger {

    public AndroidMessenger(Context context, Configuration configuration) {
        super(init(context, configuration));
    }

    private static Configuration init(Context context, Configuration configuration) {
        AndroidContext.setContext(context.getApplicationContext());
        return configuration;
    }

    private ActorRef galleryScannerActor;
    private ActorRef fileScannerActor;
    private final GalleryVM galleryVM = new GalleryVM();

    /**
     * The gallery media and files that the scanners list for the attach sheet.
     */
    public GalleryVM getGalleryVM() {
        return galleryVM;
    }

    /**
     * Pages the device's files (into its GalleryVM) while the attach sheet's file tab is shown.
     */
    public synchronized ActorRef getFileScannerActor() {
        if (fileScannerActor == null) {
            // one a messenger, as a process may hold several one after another (the tests)
            fileScannerActor = ActorSystem.system().actorOf("actor/file_scanner@" + System.identityHashCode(this),
                    () -> new FileScannerActor(AndroidContext.getContext(), galleryVM));
        }
        return fileScannerActor;
    }

    /**
     * Lists the device's photos and videos (into its GalleryVM) each time the attach sheet's
     * gallery is shown.
     */
    public synchronized ActorRef getGalleryScannerActor() {
        if (galleryScannerActor == null) {
            galleryScannerActor = ActorSystem.system().actorOf("actor/gallery_scanner@" + System.identityHashCode(this),
                    () -> new GalleryScannerActor(AndroidContext.getContext(), galleryVM));
        }
        return galleryScannerActor;
    }

    /**
     * Whether the file at this path is within the brand's size limit.
     */
    public boolean checkFileSizeLimit(String descriptor) {
        return modules.getFilesModule().checkFileSizeLimit(new File(descriptor).length());
    }

    /**
     * Starts uploading the file, unless it is missing or over the size limit; the callbacks bound
     * to the rid (bindRawUploadFile) hear the upload and the uploaded file's location.
     */
    public SendFileResult uploadFile(long rid, String descriptor, String fileName) {
        if (!new File(descriptor).exists()) {
            return SendFileResult.failure(SendFileResult.FILE_NOT_FOUND_ERROR);
        }
        if (!checkFileSizeLimit(descriptor)) {
            return SendFileResult.failure(SendFileResult.FILE_SIZE_ERROR);
        }
        modules.getFilesModule().upload(rid, descriptor, fileName);
        return SendFileResult.success();
    }

    // Messages with files

    public SendFileResult sendDocument(Peer peer, String descriptor, Long rid, Long parentId, ApiMapValue ext,
                                       Boolean forcePublic, Integer receiverUserId) {
        return sendDocument(peer, descriptor, rid, parentId, ext, forcePublic, receiverUserId, null);
    }

    /**
     * Uploads the file and then sends it, as the message rid when it is set.
     */
    public SendFileResult sendDocument(Peer peer, String descriptor, Long rid, Long parentId, ApiMapValue ext,
                                       Boolean forcePublic, Integer receiverUserId, MessageQuote quote) {
        return sendFile(peer, descriptor, new File(descriptor).getName(), rid,
                ref -> DocumentContent.createRemoteDocument(ref, null, null),
                parentId, ext, forcePublic, receiverUserId, quote);
    }

    /**
     * Sends a recorded voice note (of duration ms) from its file.
     */
    public SendFileResult sendVoice(Peer peer, int duration, byte[] waveForm, String descriptor, Long parentId,
                                    Boolean forcePublic, ApiMapValue ext, Integer receiverUserId, MessageQuote quote) {
        return sendFile(peer, descriptor, "voice.opus", null, ref -> AbsContent.fromMessage(new ApiDocumentMessage(
                        ref.getFileId(), ref.getAccessHash(), ref.getFileSize(), ref.getFileName(), "audio/ogg", null,
                        new ApiDocumentExVoice(duration), null)),
                parentId, ext, forcePublic, receiverUserId, quote);
    }

    /**
     * Sends the photo at path, with its caption when one is given.
     */
    public SendFileResult sendPhoto(Peer peer, String descriptor, Long parentId, String caption, Boolean forcePublic,
                                    ApiMapValue ext, Integer receiverUserId, MessageQuote quote) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(descriptor, bounds);
        return sendFile(peer, descriptor, new File(descriptor).getName(), null,
                ref -> PhotoContent.createRemotePhoto(ref, bounds.outWidth, bounds.outHeight, null, caption),
                parentId, ext, forcePublic, receiverUserId, quote);
    }

    /**
     * Sends the video at path with its caption: as it is when videoInfo is null, else its range and
     * size that videoInfo gives, converted first.
     */
    public SendFileResult sendVideo(Peer peer, String descriptor, Long parentId, String caption, Boolean forcePublic,
                                    ApiMapValue ext, Integer receiverUserId, VideoInfo videoInfo, MessageQuote quote) {
        String name = new File(descriptor).getName();
        if (videoInfo == null) {
            int w = 0, h = 0, duration = 0;
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(descriptor);
                w = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                h = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                duration = (int) (Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) / 1000);
            } catch (RuntimeException e) {
                // sent without its size and length
            } finally {
                try {
                    retriever.release();
                } catch (Exception e) {
                    // its decoder is freed either way
                }
            }
            int width = w, height = h, seconds = duration;
            return sendFile(peer, descriptor, name, null,
                    ref -> VideoContent.createRemoteVideo(ref, width, height, seconds, null, caption, "video/mp4"),
                    parentId, ext, forcePublic, receiverUserId, quote);
        }
        if (!new File(descriptor).exists()) {
            return SendFileResult.failure(SendFileResult.FILE_NOT_FOUND_ERROR);
        }
        if (!checkFileSizeLimit(descriptor)) {
            return SendFileResult.failure(SendFileResult.FILE_SIZE_ERROR);
        }
        long rid = RandomUtils.nextRid();
        File converted = new File(AndroidContext.getContext().getCacheDir(), rid + "_" + name);
        Compression.convertVideo(rid, peer.getUniqueId(), descriptor, converted, videoInfo.getWidth(), videoInfo.getHeight(),
                videoInfo.getStart(), videoInfo.getEnd(), videoInfo.getBitrate()).addObserver(new UploadAsyncListener() {
            @Override
            public void completed(long fileSize) {
                sendFile(peer, converted.getPath(), name, rid, ref -> VideoContent.createRemoteVideo(ref,
                                videoInfo.getWidth(), videoInfo.getHeight(), (int) ((videoInfo.getEnd() - videoInfo.getStart()) / 1000),
                                null, caption, "video/mp4"),
                        parentId, ext, forcePublic, receiverUserId, quote);
            }

            @Override
            public void didWriteData(long availableSize) {
            }
        });
        return SendFileResult.success();
    }

    /**
     * size bytes of the video of message rid (to peerId) are converted so far: the callbacks bound
     * to its upload hear that it is under way.
     */
    public void updateVideoSize(long rid, long peerId, int size) {
        modules.getFilesModule().notifyPreparing(rid);
    }

    /**
     * Sends what another app shares (a photo, or any other file): it is copied to the cache,
     * then uploaded and sent.
     */
    public SendFileResult sendUri(Peer peer, Uri uri, String appName, Long parentId, Boolean forcePublic,
                                  ApiMapValue ext, Integer receiverUserId, MessageQuote quote) {
        Context context = AndroidContext.getContext();
        String name = uri.getLastPathSegment() != null ? new File(uri.getLastPathSegment()).getName() : "file";
        try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME) >= 0) {
                name = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
            }
        } catch (RuntimeException e) {
            // A file uri has no name column: its path names it.
        }
        File copy = new File(context.getCacheDir(), RandomUtils.nextRid() + "_" + name);
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(copy)) {
            byte[] buffer = new byte[8192];
            for (int read; (read = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, read);
            }
        } catch (IOException | RuntimeException e) {
            return SendFileResult.failure(SendFileResult.FILE_NOT_FOUND_ERROR);
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(copy.getPath(), bounds);
        return sendFile(peer, copy.getPath(), name, null, ref -> bounds.outWidth > 0
                        ? PhotoContent.createRemotePhoto(ref, bounds.outWidth, bounds.outHeight, null, null)
                        : DocumentContent.createRemoteDocument(ref, null, null),
                parentId, ext, forcePublic, receiverUserId, quote);
    }

    private SendFileResult sendFile(Peer peer, String descriptor, String fileName, Long rid,
                                    Function<FileReference, AbsContent> content, Long parentId, ApiMapValue ext,
                                    Boolean forcePublic, Integer receiverUserId, MessageQuote quote) {
        if (!new File(descriptor).exists()) {
            return SendFileResult.failure(SendFileResult.FILE_NOT_FOUND_ERROR);
        }
        if (!checkFileSizeLimit(descriptor)) {
            return SendFileResult.failure(SendFileResult.FILE_SIZE_ERROR);
        }
        long messageRid = rid != null ? rid : RandomUtils.nextRid();
        modules.getFilesModule().upload(messageRid, descriptor, fileName, ref ->
                modules.getMessagesModule().sendContent(peer, content.apply(ref), messageRid, quote, parentId, ext,
                        forcePublic, receiverUserId));
        return SendFileResult.success();
    }

    /**
     * The chats pinned in the filters of home (networkId 0) or of the network.
     */
    public List<PinnedDialogModel> getPinnedDialogs(int networkId) {
        String json = networkId == 0 ? getPinnedDialogsRawJson() : getNetworkPinnedDialogsRawJson(networkId);
        try {
            List<PinnedDialogModel> list = new Gson().fromJson(json, new TypeToken<List<PinnedDialogModel>>() {
            }.getType());
            return list != null ? list : new ArrayList<>();
        } catch (RuntimeException e) {
            return new ArrayList<>();
        }
    }

    /**
     * A file is larger than the brand's limit.
     */
    public static class FileSizeLimitException extends Exception {
    }
}
