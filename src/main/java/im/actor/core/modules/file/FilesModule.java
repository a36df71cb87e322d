package im.actor.core.modules.file;

import im.actor.core.api.rpc.RequestCommitFileUpload;
import im.actor.core.api.rpc.RequestGetFileUploadPartUrl;
import im.actor.core.api.rpc.RequestGetFileUploadUrl;
import im.actor.core.api.rpc.RequestGetFileUrlBuilder;
import im.actor.core.api.rpc.ResponseGetFileUrlBuilder;
import im.actor.core.entity.FileReference;
import im.actor.core.modules.ModuleContext;
import im.actor.core.modules.file.entity.Downloaded;
import im.actor.core.modules.file.entity.FileDownloadedPart;
import im.actor.core.modules.file.entity.FileDownloadingHistory;
import im.actor.core.modules.file.entity.FileDownloadingStatus;
import im.actor.core.viewmodel.BrandConfig;
import im.actor.core.viewmodel.FileCallback;
import im.actor.core.viewmodel.FileVM;
import im.actor.core.viewmodel.UploadFileCallback;
import im.actor.core.viewmodel.UploadFileVM;
import im.actor.runtime.HTTP;
import im.actor.runtime.LoadHistoryManagerRuntime;
import im.actor.runtime.LoadHistoryManagerRuntimeProvider;
import im.actor.runtime.Log;
import im.actor.runtime.Runtime;
import im.actor.runtime.Storage;
import im.actor.runtime.android.AndroidContext;
import im.actor.runtime.function.Function;
import im.actor.runtime.promise.Promise;
import im.actor.runtime.promise.PromiseResolver;
import im.actor.runtime.storage.ListEngine;
import im.actor.runtime.storage.PreferencesStorage;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The files of the account. An upload asks the server for an upload key, sends the file part by
 * part (PUT to the URL that the server gives for each part) and commits the key, which gives the
 * file's location. A download builds the file's URL with the server's URL builder (the URL is
 * signed with the file's access hash) and fetches the file part by part (ranged GET) into the
 * app's files dir; each stored part is recorded in the load history, so a download that stopped
 * resumes with the parts that are missing. Views hear the state of a file by its id and of an
 * upload by its rid (FileVM, UploadFileVM), on the threads of the network.
 */
public class FilesModule {

    private static final String TAG = "FilesModule";
    public static final int PART_SIZE = 128 * 1024;

    private final ModuleContext context;
    private final PreferencesStorage preferences;
    private final LoadHistoryManagerRuntime history = new LoadHistoryManagerRuntimeProvider();
    private final HashMap<Long, List<FileCallback>> fileCallbacks = new HashMap<>();
    private final HashMap<Long, Transfer> downloads = new HashMap<>();
    private final HashMap<Long, List<UploadFileCallback>> uploadCallbacks = new HashMap<>();
    private final HashMap<Long, Transfer> uploads = new HashMap<>();

    /**
     * The downloaded files by id, kept in the preferences.
     */
    private final ListEngine<Downloaded> downloadedEngine = new ListEngine<Downloaded>() {
        @Override
        public void addOrUpdateItem(Downloaded item) {
            preferences.putString("file_downloaded_" + item.getFileId(), item.getDescriptor());
        }

        @Override
        public Downloaded getValue(long key) {
            String descriptor = preferences.getString("file_downloaded_" + key);
            return descriptor == null ? null : new Downloaded(key, descriptor);
        }
    };

    /**
     * A running download or upload; it stops when it is no longer the one in its map.
     */
    private static class Transfer {
        private volatile float progress;
    }

    public FilesModule(ModuleContext context) {
        this.context = context;
        this.preferences = context.getPreferences();
    }

    public ListEngine<Downloaded> getDownloadedEngine() {
        return downloadedEngine;
    }

    public String getDownloadedDescriptor(long fileId) {
        Downloaded downloaded = downloadedEngine.getValue(fileId);
        return downloaded == null ? null : downloaded.getDescriptor();
    }

    /**
     * Whether a file of this size may be sent: the brand's limit, when it has one.
     */
    public boolean checkFileSizeLimit(long size) {
        BrandConfig config = context.getConfiguration().getBrandConfig();
        return config == null || config.getMaxFileSize() == null || size <= config.getMaxFileSize();
    }

    // Downloads

    /**
     * The callback hears the file's state now and each change from then on; autoStart downloads
     * the file when it is not here.
     */
    public void bindFile(FileReference fileReference, boolean autoStart, FileCallback callback) {
        synchronized (this) {
            fileCallbacks.computeIfAbsent(fileReference.getFileId(), k -> new ArrayList<>()).add(callback);
        }
        requestState(fileReference.getFileId(), callback);
        if (autoStart) {
            startDownloading(fileReference);
        }
    }

    public void requestState(long fileId, FileCallback callback) {
        String descriptor = getDownloadedDescriptor(fileId);
        Transfer download;
        synchronized (this) {
            download = downloads.get(fileId);
        }
        if (descriptor != null && new File(descriptor).exists()) {
            callback.onDownloaded(Storage.fileFromDescriptor(descriptor));
        } else if (download != null) {
            callback.onDownloading(download.progress);
        } else {
            callback.onNotDownloaded();
        }
    }

    public void startDownloading(FileReference fileReference) {
        long fileId = fileReference.getFileId();
        String descriptor = getDownloadedDescriptor(fileId);
        if (descriptor != null && new File(descriptor).exists()) {
            return;
        }
        Transfer download = new Transfer();
        synchronized (this) {
            if (downloads.containsKey(fileId)) {
                return;
            }
            downloads.put(fileId, download);
        }
        notifyFile(fileId, c -> c.onDownloading(0));
        // off the main thread, where the parts are written and recorded
        Runtime.dispatch(() -> context.getActorApi().request(new RequestGetFileUrlBuilder()).map(builder -> fileUrl(builder, fileReference)).then(url -> {
            FileDownloadingStatus status = history.getFileDownloadStatus(fileId);
            if (status == null) {
                File file = new File(new File(AndroidContext.getContext().getFilesDir(), "files/" + fileId),
                        new File(String.valueOf(fileReference.getFileName())).getName());
                FileDownloadingHistory started = new FileDownloadingHistory(fileId, file.getPath(),
                        (fileReference.getFileSize() + PART_SIZE - 1) / PART_SIZE);
                history.saveFileDownloadHistory(started);
                status = new FileDownloadingStatus(started, new ArrayList<>());
            }
            new File(status.getFileReference()).getParentFile().mkdirs();
            downloadPart(download, status, url, fileReference.getFileSize());
        }).failure(e -> stopDownload(fileId, download, e)));
    }

    public void cancelDownloading(long fileId) {
        Transfer download;
        synchronized (this) {
            download = downloads.get(fileId);
        }
        stopDownload(fileId, download, null);
    }

    private void downloadPart(Transfer download, FileDownloadingStatus status, String url, int size) {
        long fileId = status.getFileId();
        synchronized (this) {
            if (downloads.get(fileId) != download) {
                return;
            }
        }
        int part = status.getNextBlock();
        if (part >= status.getPartsCount()) {
            history.clearFileDownloadHistory(fileId);
            downloadedEngine.addOrUpdateItem(new Downloaded(fileId, status.getFileReference()));
            synchronized (this) {
                downloads.remove(fileId, download);
            }
            notifyFile(fileId, c -> c.onDownloaded(Storage.fileFromDescriptor(status.getFileReference())));
            return;
        }
        HTTP.getMethod(url, part * PART_SIZE, PART_SIZE, size, true).then(response -> {
            try (RandomAccessFile file = new RandomAccessFile(status.getFileReference(), "rw")) {
                file.seek((long) part * PART_SIZE);
                file.write(response.getContent());
            } catch (IOException e) {
                stopDownload(fileId, download, e);
                return;
            }
            history.saveFileDownloadedPart(new FileDownloadedPart(fileId, part));
            status.setPartDownloaded(part);
            synchronized (this) {
                if (downloads.get(fileId) != download) {
                    return;
                }
                download.progress = status.getProgress();
            }
            notifyFile(fileId, c -> c.onDownloading(status.getProgress()));
            downloadPart(download, status, url, size);
        }).failure(e -> stopDownload(fileId, download, e));
    }

    /**
     * The file's URL: the builder's base URL, the file id, the builder's seed and the signature
     * of both with the file's access hash, made with the builder's secret.
     */
    private static String fileUrl(ResponseGetFileUrlBuilder builder, FileReference fileReference) {
        String seed = builder.getSeed();
        byte[] signature;
        try {
            Mac mac = Mac.getInstance(builder.getAlgo());
            mac.init(new SecretKeySpec(builder.getSignatureSecret(), builder.getAlgo()));
            signature = mac.doFinal((seed + "_" + fileReference.getFileId() + "_" + fileReference.getAccessHash())
                    .getBytes(StandardCharsets.UTF_8));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        return builder.getBaseUrl() + "/" + fileReference.getFileId() + "?seed=" + seed
                + "&signature=" + Base64.getUrlEncoder().withoutPadding().encodeToString(signature);
    }

    /**
     * Ends the download if it is still the file's download: the parts stored so far stay.
     */
    private void stopDownload(long fileId, Transfer download, Exception e) {
        synchronized (this) {
            if (download == null || !downloads.remove(fileId, download)) {
                return;
            }
        }
        if (e != null) {
            Log.d(TAG, "Download of " + fileId + " failed: " + e);
        }
        notifyFile(fileId, FileCallback::onNotDownloaded);
    }

    private void notifyFile(long fileId, im.actor.runtime.function.Consumer<FileCallback> event) {
        ArrayList<FileCallback> callbacks;
        synchronized (this) {
            List<FileCallback> list = fileCallbacks.getOrDefault(fileId, new ArrayList<>());
            list.removeIf(c -> c instanceof FileVM && ((FileVM) c).isDetached());
            callbacks = new ArrayList<>(list);
        }
        for (FileCallback c : callbacks) {
            event.apply(c);
        }
    }

    // Uploads

    /**
     * The callback hears each change of the upload with this rid from now on.
     */
    public synchronized void bindUpload(long rid, UploadFileCallback callback) {
        uploadCallbacks.computeIfAbsent(rid, k -> new ArrayList<>()).add(callback);
    }

    public void requestUploadState(long rid, UploadFileCallback callback) {
        Transfer upload;
        synchronized (this) {
            upload = uploads.get(rid);
        }
        if (upload != null) {
            callback.onUploading(upload.progress);
        } else {
            callback.onNotUploading();
        }
    }

    /**
     * Sends the file to the server; resolves with the uploaded file, and fails when the upload
     * fails or is cancelled. The upload's callbacks hear its progress, then onUploaded() and
     * onUploaded(fileId, accessHash).
     */
    public Promise<FileReference> upload(long rid, String descriptor, String fileName) {
        return upload(rid, descriptor, fileName, ref -> Promise.success(null));
    }

    /**
     * As upload, where the callbacks hear onUploaded once the promise that keep returns for the
     * uploaded file completes (the message that carries the file stands in its conversation).
     */
    public Promise<FileReference> upload(long rid, String descriptor, String fileName,
                                         Function<FileReference, Promise<?>> keep) {
        Transfer upload = new Transfer();
        synchronized (this) {
            uploads.put(rid, upload);
        }
        notifyUpload(rid, c -> c.onUploading(0));
        int size = (int) new File(descriptor).length();
        return new Promise<>(resolver -> context.getActorApi().request(new RequestGetFileUploadUrl(size))
                .then(r -> uploadPart(rid, upload, descriptor, fileName, size, r.getUploadKey(), 0, keep, resolver))
                .failure(e -> stopUpload(rid, upload, e, resolver)));
    }

    /**
     * The file of the upload with this rid is still being written: its callbacks hear that it is under way.
     */
    public void notifyPreparing(long rid) {
        notifyUpload(rid, c -> c.onUploading(0));
    }

    public void cancelUpload(long rid) {
        Transfer upload;
        synchronized (this) {
            upload = uploads.get(rid);
        }
        stopUpload(rid, upload, new IOException("Upload " + rid + " cancelled"), null);
    }

    private void uploadPart(long rid, Transfer upload, String descriptor, String fileName, int size,
                            byte[] uploadKey, int part, Function<FileReference, Promise<?>> keep,
                            PromiseResolver<FileReference> resolver) {
        synchronized (this) {
            if (uploads.get(rid) != upload) {
                resolver.tryError(new IOException("Upload " + rid + " cancelled"));
                return;
            }
        }
        if ((long) part * PART_SIZE >= size) {
            context.getActorApi().request(new RequestCommitFileUpload(uploadKey)).then(r -> {
                synchronized (this) {
                    if (!uploads.remove(rid, upload)) {
                        resolver.tryError(new IOException("Upload " + rid + " cancelled"));
                        return;
                    }
                }
                long fileId = r.getUploadedFileLocation().getFileId();
                long accessHash = r.getUploadedFileLocation().getAccessHash();
                FileReference reference = new FileReference(r.getUploadedFileLocation(), fileName, size);
                keep.apply(reference).then(kept -> {
                    notifyUpload(rid, c -> {
                        c.onUploaded();
                        c.onUploaded(fileId, accessHash);
                    });
                    synchronized (this) {
                        uploadCallbacks.remove(rid);
                    }
                    resolver.tryResult(reference);
                }).failure(e -> {
                    resolver.tryError(e);
                    notifyUpload(rid, UploadFileCallback::onNotUploading);
                });
            }).failure(e -> stopUpload(rid, upload, e, resolver));
            return;
        }
        byte[] data = new byte[Math.min(PART_SIZE, size - part * PART_SIZE)];
        try (RandomAccessFile file = new RandomAccessFile(descriptor, "r")) {
            file.seek((long) part * PART_SIZE);
            file.readFully(data);
        } catch (IOException e) {
            stopUpload(rid, upload, e, resolver);
            return;
        }
        context.getActorApi().request(new RequestGetFileUploadPartUrl(part, data.length, uploadKey))
                .then(r -> HTTP.putMethod(r.getUrl(), data).then(done -> {
                    upload.progress = (float) (part * PART_SIZE + data.length) / size;
                    notifyUpload(rid, c -> c.onUploading(upload.progress));
                    uploadPart(rid, upload, descriptor, fileName, size, uploadKey, part + 1, keep, resolver);
                }).failure(e -> stopUpload(rid, upload, e, resolver)))
                .failure(e -> stopUpload(rid, upload, e, resolver));
    }

    private void stopUpload(long rid, Transfer upload, Exception e, PromiseResolver<FileReference> resolver) {
        if (resolver != null) {
            resolver.tryError(e);
        }
        synchronized (this) {
            if (upload == null || !uploads.remove(rid, upload)) {
                return;
            }
        }
        Log.d(TAG, "Upload " + rid + " stopped: " + e);
        notifyUpload(rid, UploadFileCallback::onNotUploading);
    }

    private void notifyUpload(long rid, im.actor.runtime.function.Consumer<UploadFileCallback> event) {
        ArrayList<UploadFileCallback> callbacks;
        synchronized (this) {
            List<UploadFileCallback> list = uploadCallbacks.getOrDefault(rid, new ArrayList<>());
            list.removeIf(c -> c instanceof UploadFileVM && ((UploadFileVM) c).isDetached());
            callbacks = new ArrayList<>(list);
        }
        for (UploadFileCallback c : callbacks) {
            event.apply(c);
        }
    }
}
