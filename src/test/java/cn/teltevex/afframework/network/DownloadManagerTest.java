/*
 * Tests the download manager against the local app server from AppServerRule. Each test publishes
 * an APK body, queues it with addTask and the shared callback, then waits on the lists that
 * callback fills. The callback keeps a timeline of start, success, failure and waiting events. The
 * tests check the order of that timeline, the stored DownloadEntity state and the bytes on disk.
 * Download state is kept in the database opened in setUp, so setUp must run before any task is
 * read or added.
 */
package cn.teltevex.afframework.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import cn.teltevex.abi.AppServerRule;
import cn.teltevex.afframework.network.entity.DownloadEntity;
import cn.teltevex.afframework.statistics.AFDBInterface;
import cn.teltevex.aflibraries.network.http.AFHttpClient;
import cn.teltevex.aflibraries.utils.file.FileUtil;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {
    @Rule
    public AppServerRule rule = new AppServerRule();

    /**
     * URLs whose onSuccess fired. Tests poll this list through AppServerRule.await rather than
     * expecting it to be filled when addTask returns.
     */
    private final List<String> succeeded = new ArrayList<>();
    /** "start url", "success url", "failed url" and "waiting url behind n" (n live downloads), in order. */
    private final List<String> events = new ArrayList<>();

    /**
     * Shared by every test. onUpdate and onProcess stay empty because only the event order and the
     * final results are asserted.
     */
    private final DownloadManager.AFDownloadCallback<String> callback = new DownloadManager.AFDownloadCallback<String>() {
        public void onUpdate(String url, long curSize) {
        }

        public void onStateChange(String url, int state) {
            // The live-task count is read when the state change arrives. A sixth task queued
            // behind five running ones therefore records "behind 5", which the concurrency test
            // checks.
            events.add("waiting " + url + " behind " + DownloadManager.getInstance().getLiveTask().size());
        }

        public void onStart(String url) {
            events.add("start " + url);
        }

        public void onProcess(int process) {
        }

        public void onSuccess(String url) {
            succeeded.add(url);
            events.add("success " + url);
        }

        public void onFailed(String url) {
            events.add("failed " + url);
        }
    };

    @Before
    public void setUp() {
        // Grants external storage write access before any test writes to the storage download
        // path.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Opens the database holding DownloadEntity rows, which getTask and insertOrUpdateDownload
        // below read and write.
        AFDBInterface.getInstance().initDBHelper();
    }

    /**
     * Publishes an APK under app id abi and returns the URL the server serves it from. For
     * example, version 1.1 gives <server>/fsdata/apk/abi-1.1.apk, whose last segment matches the
     * file names the tests use.
     */
    private String publish(String version, byte[] apk) {
        rule.server.publish("abi", version, "", false, apk);
        return rule.server.url() + "/fsdata/apk/abi-" + version + ".apk";
    }

    @Test
    public void aStoppedDownloadResumesWhereItsFileEnds() throws Exception {
        // 300000 random bytes from a fixed seed, so the resumed file can be compared byte for
        // byte. A body of zeros would hide data written at a wrong offset.
        byte[] apk = new byte[300000];
        new Random(1).nextBytes(apk);
        String url = publish("1.1", apk);
        File file = new File(FileUtil.getStorageDownloadPath(), "abi-1.1.apk");
        // What a stopped app leaves: the first part on disk, the task still marked as downloading.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(apk, 0, 100000);
        }
        // The row records 100000 of 300000 bytes done, in state DOWNLOAD_PROCESS, which matches
        // the 100000 bytes just written to disk.
        AFDBInterface.getInstance().insertOrUpdateDownload(new DownloadEntity(url, file.getName(), (long) apk.length, file.getPath(),
                100000L, 1L, 1L, DownloadManager.DOWNLOAD_PROCESS));
        // A task stored as in progress must read back as DOWNLOAD_PAUSE, not DOWNLOAD_PROCESS.
        assertEquals(DownloadManager.DOWNLOAD_PAUSE, DownloadManager.getInstance().getTask(url).getState().intValue());

        // Adds the same URL and file name again, so the download must continue from byte 100000.
        // If it restarted and appended, or skipped the head, the full-file comparison below would
        // fail.
        DownloadManager.getInstance().addTask(new URL(url), file.getName(), -1, FileUtil.getStorageDownloadPath(), callback);
        AppServerRule.await(() -> succeeded.contains(url));

        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
        assertEquals(DownloadManager.DOWNLOAD_SUCCESS, DownloadManager.getInstance().getTask(url).getState().intValue());
    }

    @Test
    public void aDownloadPausedMidwayIsNotReportedAsFailed() throws Exception {
        // 16 MiB keeps the transfer running long enough to pause it partway through.
        String url = publish("2.0", new byte[16 * 1024 * 1024]);
        DownloadManager.getInstance().addTask(new URL(url), "v2", -1, FileUtil.getStorageDownloadPath(), callback);
        // Waits until some bytes are recorded, so the pause lands mid-transfer rather than before
        // the request begins.
        AppServerRule.await(() -> {
            DownloadEntity task = DownloadManager.getInstance().getTask(url);
            return task != null && task.getDownloadSize() > 0;
        });
        DownloadManager.getInstance().pauseTask(url);
        // the cancelled read ends the call; what it hands the main thread then neither crashes nor reports a failure
        AppServerRule.await(() -> AFHttpClient.getHttpClient().dispatcher().runningCallsCount() == 0);
        // Runs whatever the ended call posted to the main looper, so any failure callback or crash
        // it causes happens before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(events.toString(), events.contains("failed " + url));
        // The crash log directory must still be empty, meaning no uncaught exception came out of
        // the cancelled call.
        assertEquals(0, new File(FileUtil.getPackageCrashPath(RuntimeEnvironment.getApplication())).list().length);
    }

    @Test
    public void aFileTheServerDoesNotHaveFails() throws Exception {
        // Version 9.9 is never published, so the server has no file at this URL.
        String url = rule.server.url() + "/fsdata/apk/abi-9.9.apk";
        DownloadManager.getInstance().addTask(new URL(url), "v9", -1, FileUtil.getStorageDownloadPath(), callback);
        AppServerRule.await(() -> events.contains("failed " + url));
        assertFalse(events.toString(), succeeded.contains(url));
    }

    @Test
    public void atMostFiveDownloadAtOnceAndTheNextWaitingOneStartsWhenOneEnds() throws Exception {
        List<String> urls = new ArrayList<>();
        for (int i = 1; i <= 6; i++) {
            // Queues six files of 1000 to 6000 bytes back to back, one more than the limit of five
            // live downloads this test expects.
            urls.add(publish("1." + i, new byte[1000 * i]));
            DownloadManager.getInstance().addTask(new URL(urls.get(i - 1)), "v" + i, -1, FileUtil.getStorageDownloadPath(), callback);
        }
        AppServerRule.await(() -> succeeded.containsAll(urls));

        String sixth = urls.get(5);
        // The sixth task must have reported waiting while five downloads were live.
        assertTrue(events.toString(), events.contains("waiting " + sixth + " behind 5"));
        // firstEnd becomes the smallest index of any success event, that is, the moment the first
        // download ended. For example, with successes at indices 7, 9 and 12, firstEnd is 7.
        int firstEnd = events.size();
        for (String url : urls) {
            firstEnd = Math.min(firstEnd, events.indexOf("success " + url));
        }
        // The sixth download may start only after that first completion.
        assertTrue(events.toString(), events.indexOf("start " + sixth) > firstEnd);
    }
}
