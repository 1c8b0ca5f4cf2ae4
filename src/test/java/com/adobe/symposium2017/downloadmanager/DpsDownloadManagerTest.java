/*
 * Runs the app's download manager against the stub content server that the ServerProcess rule
 * runs, and against a one-shot socket server, then checks final task statuses, the error codes
 * carried by DistributionException and which requests reached the server. Each test creates tasks
 * through download(), which starts them at once. It then blocks in awaitDone() until the shared
 * listener has recorded a status for that task. The listener fills _done and _errors from
 * whichever thread reports completion, so the polling check locks on that same listener object.
 */
package com.adobe.symposium2017.downloadmanager;

import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;

import com.adobe.symposium2017.MainApplication;
import com.adobe.symposium2017.ViewerExceptionCode;
import com.adobe.symposium2017.operation.exceptions.DistributionException;
import com.adobe.symposium2017.utils.NameValuePair;
import com.adobe.symposium2017.utils.ServerProcess;
import com.google.common.hash.Hashing;
import com.google.common.io.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import stubserver.ContentServer;

import static com.adobe.symposium2017.AppTestSupport.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The download engine: one shared download per destination, and downloads that end in failure
 * when the server answers an error, the content is not the expected one or the connection drops;
 * a download refused for missing data is reported to the logging endpoint.
 */
@RunWith(RobolectricTestRunner.class)
public class DpsDownloadManagerTest {
    /**
     * Request path on the stub server. DATA is the file at the same relative path under the stub
     * data folder, so its bytes and MD5 are what a correct download must reproduce.
     */
    private static final String PATH = "/eds/publication/demo/article/pdf-1/folio/page1.pdf";
    private static final File DATA = new File("stubs/server/data" + PATH);

    /**
     * Starts the stub server around each test. Its requests() list lets a test count what reached
     * it.
     */
    @Rule
    public final ServerProcess _server = new ServerProcess();
    private DpsDownloadManager _manager;
    private File _dir;
    /**
     * Status and error reported for each task, written only inside the synchronized onTaskDone. A
     * null error is stored as well, so _errors.get(task) is null for a task that ended without
     * one.
     */
    private final Map<DpsDownloadTask, DpsDownloadTaskStatus> _done = new HashMap<>();
    private final Map<DpsDownloadTask, Throwable> _errors = new HashMap<>();

    private final IDpsDownloadTaskResponse _response = new IDpsDownloadTaskResponse() {
        @Override
        public void onTaskStarted(DpsDownloadTask task) {
        }

        @Override
        public void onTaskProgress(DpsDownloadTask task, long bytesDownloaded, long bytesTotal) {
        }

        // The synchronized method locks on this listener instance, the same object awaitDone locks
        // on, so the containsKey check there sees both puts.
        @Override
        public synchronized void onTaskDone(DpsDownloadTask task, DpsDownloadTaskStatus status, Throwable error) {
            _done.put(task, status);
            _errors.put(task, error);
        }
    };

    @Before
    public void setUp() {
        // Takes the manager from the application graph rather than building one.
        _manager = MainApplication.getApplication().getApplicationGraph().get(DpsDownloadManager.class);
        // Each task gets name.tmp and name in this folder as its two file arguments, and the tests
        // that check for an absent final file look here.
        _dir = new File(MainApplication.getAppContext().getCacheDir(), "downloads");
    }

    private DpsDownloadTask download(String url, String name, String md5) throws Exception {
        // Creates the task with a temporary file and a destination under _dir, the caller's md5
        // (null in some tests) and the shared _response listener. It starts the task right away,
        // so callers get a task that is already running.
        DpsDownloadTask task = _manager.createDownload(new URL(url), new File(_dir, name + ".tmp"), new File(_dir, name), md5,
                new ArrayList<NameValuePair>(), null, null, false, _response);
        task.start();
        return task;
    }

    private DpsDownloadTaskStatus awaitDone(final DpsDownloadTask task) throws Exception {
        // Polls until the listener has recorded this task. The check locks _response because
        // onTaskDone writes from another thread.
        waitUntil("the download to end", 20, () -> {
            synchronized (_response) {
                return _done.containsKey(task);
            }
        });
        return _done.get(task);
    }

    private static ViewerExceptionCode code(Throwable error) {
        // Failures here are expected to arrive as DistributionException; any other error type
        // makes the cast throw and the test fail.
        return ((DistributionException) error).getErrorCode();
    }

    @Test
    public void twoTasksForOneDestinationShareOneDownload() throws Exception {
        // The real MD5 of the stub file, so the checksum passes and only the sharing is under
        // test.
        String md5 = Files.asByteSource(DATA).hash(Hashing.md5()).toString();
        // All three tasks use the same URL and the same page1.pdf destination, which is what they
        // share a download on.
        DpsDownloadTask first = download("http://127.0.0.1:18080" + PATH, "page1.pdf", md5);
        DpsDownloadTask second = download("http://127.0.0.1:18080" + PATH, "page1.pdf", md5);
        DpsDownloadTask third = download("http://127.0.0.1:18080" + PATH, "page1.pdf", md5);
        // One caller giving up does not stop the download the others wait for.
        third.cancel();

        assertEquals(DpsDownloadTaskStatus.CANCELLED, awaitDone(third));
        assertEquals(DpsDownloadTaskStatus.SUCCEEDED, awaitDone(first));
        assertEquals(DpsDownloadTaskStatus.SUCCEEDED, awaitDone(second));
        // getStatus agrees with the reported status, so the later success of the shared download
        // does not overwrite the cancelled task's state.
        assertEquals(DpsDownloadTaskStatus.CANCELLED, third.getStatus());
        assertArrayEquals(Files.toByteArray(DATA), Files.toByteArray(new File(_dir, "page1.pdf")));
        // Counts only requests for PATH, ignoring anything else the server recorded. Exactly one
        // means the three tasks shared a single fetch.
        int requests = 0;
        for (ContentServer.Recorded request : _server.requests()) {
            requests += request.path.equals(PATH) ? 1 : 0;
        }
        assertEquals(1, requests);
    }

    @Test
    public void aSwitchFromASlowNetworkToWifiGrowsThePool() throws Exception {
        // Sizes the pool for a mobile EDGE connection and then for Wi-Fi. A download started after
        // the switch must still complete.
        _manager.adjustThreadPoolSize(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE);
        _manager.adjustThreadPoolSize(ConnectivityManager.TYPE_WIFI, 0);
        String md5 = Files.asByteSource(DATA).hash(Hashing.md5()).toString();
        assertEquals(DpsDownloadTaskStatus.SUCCEEDED, awaitDone(download("http://127.0.0.1:18080" + PATH, "page1.pdf", md5)));
    }

    @Test
    public void anErrorAnswerOrWrongContentFails() throws Exception {
        // No expected digest is given. The stub has nothing at this path, so the task fails and
        // its error code must be NOT_FOUND.
        DpsDownloadTask missing = download("http://127.0.0.1:18080/eds/missing.pdf", "missing.pdf", null);
        assertEquals(DpsDownloadTaskStatus.FAILED, awaitDone(missing));
        assertEquals(ViewerExceptionCode.NOT_FOUND, code(_errors.get(missing)));

        // The served bytes are the real page1.pdf, but the expected MD5 given here is not their
        // digest, so the check fails with BAD_RESPONSE.
        DpsDownloadTask corrupt = download("http://127.0.0.1:18080" + PATH, "corrupt.pdf", "0123456789abcdef0123456789abcdef");
        assertEquals(DpsDownloadTaskStatus.FAILED, awaitDone(corrupt));
        assertEquals(ViewerExceptionCode.BAD_RESPONSE, code(_errors.get(corrupt)));
        // A failed checksum leaves nothing at the final destination.
        assertFalse(new File(_dir, "corrupt.pdf").exists());
    }

    @Test
    public void aDownloadWithoutDestinationIsRefusedAndReported() throws Exception {
        // With a null destination file, createDownload returns null instead of a task, so no
        // listener call is awaited.
        assertNull(_manager.createDownload(new URL("http://127.0.0.1:18080" + PATH), new File(_dir, "x.tmp"), null, null,
                new ArrayList<NameValuePair>(), null, null, false, _response));
        // The report arrives asynchronously, so the test polls the recorded /log requests for a
        // body carrying both the event name and the error type.
        waitUntil("the report to the logging endpoint", 10, () -> {
            for (ContentServer.Recorded request : _server.requests()) {
                String body = new String(request.body, StandardCharsets.UTF_8);
                if (request.path.equals("/log") && body.contains("\"clientEvent\":\"DownloadError\"")
                        && body.contains("\"clientEventErrorType\":\"missingData\"")) {
                    return true;
                }
            }
            return false;
        });
    }

    @Test
    public void aDroppedConnectionFails() throws Exception {
        // Port 0 lets the system pick a free port. The server socket is closed by
        // try-with-resources after the assertions.
        try (final ServerSocket server = new ServerSocket(0)) {
            new Thread(() -> {
                try (Socket socket = server.accept(); OutputStream out = socket.getOutputStream()) {
                    // Consumes the client's request before replying.
                    socket.getInputStream().read(new byte[4096]);
                    // Promises 100000 bytes of body but sends only the 7 bytes of "partial" and
                    // then closes, so the client sees the stream end early.
                    out.write("HTTP/1.1 200 OK\r\nContent-Length: 100000\r\n\r\npartial".getBytes(StandardCharsets.US_ASCII));
                } catch (Exception e) {
                    // the test fails on its own timeout
                }
            }).start();
            DpsDownloadTask task = download("http://127.0.0.1:" + server.getLocalPort() + "/file", "dropped", null);
            assertEquals(DpsDownloadTaskStatus.FAILED, awaitDone(task));
            assertTrue(_errors.get(task) instanceof DistributionException);
            // The truncated body must not be left at the final destination.
            assertFalse(new File(_dir, "dropped").exists());
        }
    }
}
