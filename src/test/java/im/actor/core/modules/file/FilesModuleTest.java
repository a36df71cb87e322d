/*
 * Runs file upload and download through the AndroidMessenger against a StubServer whose port is
 * put into Configuration.ENDPOINT_SETTING before the messenger is fetched. Files of random bytes
 * are written with sizes around FilesModule.PART_SIZE so that downloads span several parts. upload
 * binds an UploadFileCallback to a random rid, starts uploadFile with that rid and waits for
 * onUploaded to give the server location. The tests then download as another user or the same one,
 * cancel and resume halfway, fail an upload through its last step, and refuse a file over the
 * brand config's size limit.
 */
package im.actor.core.modules.file;

import static im.actor.core.Awaits.await;
import static im.actor.core.Awaits.off;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import im.actor.core.AndroidMessenger;
import im.actor.core.Configuration;
import im.actor.core.api.ApiFileLocation;
import im.actor.core.entity.FileReference;
import im.actor.core.modules.file.entity.SendFileResult;
import im.actor.core.util.RandomUtils;
import im.actor.core.viewmodel.FileCallback;
import im.actor.core.viewmodel.FileVMCallback;
import im.actor.core.viewmodel.UploadFileCallback;
import im.actor.runtime.LoadHistoryManagerRuntimeProvider;
import im.actor.runtime.files.FileSystemReference;
import im.actor.runtime.promise.Promise;
import im.actor.sdk.util.ActorSDKMessenger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import stubserver.StubServer;

/**
 * Files through the messenger that the app builds, signed in to the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class FilesModuleTest {

    private StubServer server;
    private AndroidMessenger messenger;

    @Before
    public void start() throws Exception {
        // Port 0 is given, and the port actually used is read back through getPort on the next
        // line.
        server = new StubServer(0);
        // The endpoint property is set before the messenger is fetched on the next line and is
        // cleared again in stop.
        System.setProperty(Configuration.ENDPOINT_SETTING, "tcp://127.0.0.1:" + server.getPort());
        messenger = ActorSDKMessenger.messenger();
    }

    @After
    public void stop() throws Exception {
        System.clearProperty(Configuration.ENDPOINT_SETTING);
        server.close();
    }

    private void signIn(String name) throws Exception {
        // Username sign-in: the code the server sent for that name is read back from it and
        // validated.
        await(messenger.requestStartUsernameAuth(name));
        await(messenger.validateCode(server.getSentCode(name)));
    }

    private static File write(int size) throws Exception {
        byte[] data = new byte[size];
        // The generator is seeded with the size, so the same size always gives the same bytes, and
        // the file name built from the size overwrites an earlier file of that size.
        new Random(size).nextBytes(data);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "upload-" + size + ".bin");
        Files.write(file.toPath(), data);
        return file;
    }

    /**
     * Uploads the file through the messenger and returns where the server keeps it.
     */
    private FileReference upload(File file) throws Exception {
        // The rid ties the callback bound here to the uploadFile call below.
        long rid = RandomUtils.nextRid();
        AtomicReference<ApiFileLocation> location = new AtomicReference<>();
        messenger.bindRawUploadFile(rid, new UploadFileCallback() {
            @Override
            public void onUploaded(long fileId, long accessHash) {
                location.set(new ApiFileLocation(fileId, accessHash));
            }
        });
        // uploadFile's result only covers refusal up front, as the size-limit test shows; the
        // file's location arrives later through onUploaded.
        assertTrue(messenger.uploadFile(rid, file.getPath(), file.getName()).isSuccess());
        await(() -> location.get() != null);
        // The length is cast to int, so this helper handles files under two gigabytes.
        return new FileReference(location.get(), file.getName(), (int) file.length());
    }

    @Test
    public void aFileUploadedByOneUserIsDownloadedWholeByAnother() throws Exception {
        signIn("alice");
        // Three whole parts plus 1000 bytes makes four parts, the last of them partial.
        File file = write(3 * FilesModule.PART_SIZE + 1000);
        FileReference uploaded = upload(file);

        // Signing out and in as bob makes the download run under a different account from the
        // upload.
        messenger.signOut();
        signIn("bob");
        AtomicReference<FileSystemReference> downloaded = new AtomicReference<>();
        // With true the download starts by itself; the second test passes false and calls
        // startDownloading.
        messenger.bindFile(uploaded, true, new FileVMCallback() {
            @Override
            public void onNotDownloaded() {
            }

            @Override
            public void onDownloading(float progress) {
            }

            @Override
            public void onDownloaded(FileSystemReference reference) {
                downloaded.set(reference);
            }
        });
        await(() -> downloaded.get() != null);

        assertArrayEquals(Files.readAllBytes(file.toPath()), Files.readAllBytes(new File(downloaded.get().getDescriptor()).toPath()));
        // The files module also records the downloaded file's descriptor under its file id.
        assertEquals(downloaded.get().getDescriptor(),
                messenger.getModuleContext().getFilesModule().getDownloadedDescriptor(uploaded.getFileId()));
    }

    @Test
    public void aDownloadCancelledHalfWayResumesFromItsStoredParts() throws Exception {
        signIn("carol");
        // Exactly eight whole parts, so half of them is four.
        File file = write(8 * FilesModule.PART_SIZE);
        FileReference uploaded = upload(file);

        List<Float> progress = new CopyOnWriteArrayList<>();
        AtomicReference<String> state = new AtomicReference<>();
        messenger.getModuleContext().getFilesModule().bindFile(uploaded, false, new FileCallback() {
            @Override
            public void onNotDownloaded() {
                state.set("not downloaded");
            }

            @Override
            public void onDownloading(float p) {
                progress.add(p);
                // Progress 0.5 is four of eight parts, where the first run is cancelled; the
                // resumed run never reports 0.5, so it is not cancelled.
                if (p == 0.5f && state.get() == null) {
                    messenger.cancelDownloading(uploaded.getFileId());
                }
            }

            @Override
            public void onDownloaded(FileSystemReference reference) {
                state.set(reference.getDescriptor());
            }
        });
        // Whatever bindFile reported is cleared, so the wait below sees only the outcome of this
        // download.
        state.set(null);
        messenger.startDownloading(uploaded);
        await(() -> state.get() != null);
        // A cancelled download ends with onNotDownloaded, not with a descriptor.
        assertEquals("not downloaded", state.get());
        // The stored status is read off the test thread and shows the four parts kept from the
        // cancelled run.
        assertEquals(4, (int) off(() -> new LoadHistoryManagerRuntimeProvider()
                .getFileDownloadStatus(uploaded.getFileId()).getDownloadedPartsCount()));

        progress.clear();
        state.set(null);
        messenger.startDownloading(uploaded);
        await(() -> state.get() != null);
        // The resumed run reports 0, then 5/8 to 1: parts five to eight are fetched and the stored
        // first four are not fetched again.
        assertEquals(List.of(0f, 5 / 8f, 6 / 8f, 7 / 8f, 1f), progress);
        assertArrayEquals(Files.readAllBytes(file.toPath()), Files.readAllBytes(new File(state.get()).toPath()));
        // Once the file is whole, its part status is removed.
        assertNull(off(() -> new LoadHistoryManagerRuntimeProvider()
                .getFileDownloadStatus(uploaded.getFileId())));
    }

    @Test
    public void anUploadWhoseFileIsNotKeptEndsWithItsError() throws Exception {
        signIn("erin");
        File file = write(1000);
        long rid = RandomUtils.nextRid();
        AtomicReference<String> state = new AtomicReference<>();
        messenger.bindRawUploadFile(rid, new UploadFileCallback() {
            @Override
            public void onNotUploading() {
                state.set("not uploading");
            }
        });
        Exception notKept = new Exception("not kept");
        Promise<FileReference> upload = messenger.getModuleContext().getFilesModule()
                .upload(rid, file.getPath(), file.getName(), ref -> Promise.failure(notKept));
        try {
            await(upload);
            // AssertionError is an Error, not an Exception, so the catch below does not swallow
            // it.
            throw new AssertionError("the upload succeeded");
        } catch (Exception e) {
            assertEquals(notKept, e);
        }
        // After the failure the upload's state goes to not uploading.
        await(() -> "not uploading".equals(state.get()));
    }

    @Test
    public void aFileOverTheSizeLimitIsRefusedBeforeUpload() throws Exception {
        signIn("dave");
        // Only max_file_size matters here: 1000 bytes.
        server.setBrandConfig("{\"authentication_type\":0,\"authentication_price\":0,\"min_join_group_price\":0,"
                + "\"max_join_group_price\":0,\"min_voucher_amount\":0,\"max_voucher_amount\":0,"
                + "\"qr_reference\":\"\",\"account_price\":{},\"max_file_size\":1000}");
        await(messenger.loadBrandConfig());
        // 1001 bytes is one byte over the limit.
        File file = write(1001);
        long rid = RandomUtils.nextRid();

        assertFalse(messenger.checkFileSizeLimit(file.getPath()));
        SendFileResult result = messenger.uploadFile(rid, file.getPath(), file.getName());
        assertFalse(result.isSuccess());
        // The refusal is returned at once as FILE_SIZE_ERROR, before any upload starts for the
        // rid.
        assertEquals(SendFileResult.FILE_SIZE_ERROR, result.getErrorCode());
        AtomicReference<String> state = new AtomicReference<>();
        messenger.requestUploadState(rid, new UploadFileCallback() {
            @Override
            public void onNotUploading() {
                state.set("not uploading");
            }
        });
        // No wait is needed: requestUploadState has already called onNotUploading when it returns,
        // because nothing was ever uploaded for this rid.
        assertEquals("not uploading", state.get());
    }
}
