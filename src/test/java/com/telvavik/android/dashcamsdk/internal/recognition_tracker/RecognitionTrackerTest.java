/*
 * Checks the uploader that sends recognition results to a server, against a local MockWebServer.
 * Each result is an XML file plus an image in the data folder. The tracker is built with a batch
 * size and a full-frame flag and started, and the main looper is idled until the tracker's
 * listener reports completion. The tests decode each recorded request's gzipped multipart body
 * into named parts, then compare the listener's last progress figures and the files left on disk.
 * One test covers a partial rejection, the other a server error followed by a failing status.
 */
package com.telvavik.android.dashcamsdk.internal.recognition_tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.valsaren.vr.RecognitionController;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartReader;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;
import okio.GzipSource;
import okio.Okio;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The results uploader against a local server, with the tracker built as the SDK builds it once
 * it is initialised (CalverelSdk.createTrackerConfig and startTracker).
 */
@RunWith(RobolectricTestRunner.class)
public class RecognitionTrackerTest {

    private final MockWebServer server = new MockWebServer();
    /**
     * One entry per listener call: complete as 1 or 0, then the total, uploaded, failed,
     * server-error and rejected counts.
     */
    private final List<int[]> progress = new ArrayList<>();
    private Context context;
    private File data;
    private RecognitionTracker tracker;

    @Before
    public void setUp() throws IOException {
        server.start();
        context = RuntimeEnvironment.getApplication();
        data = new File(context.getFilesDir(), "Data");
        // mkdirs must create the folder, so each test begins with a data folder that did not exist
        // before.
        assertTrue(data.mkdirs());
    }

    @After
    public void tearDown() throws IOException {
        // tracker is still null if a test fails before startTracker.
        if (tracker != null) tracker.stop();
        server.shutdown();
    }

    @Test
    public void signResultsAreSentInGzippedBatchesAndAcceptedOnesDeleted() throws Exception {
        writeResult("s1", "png");
        writeResult("s2", "png");
        writeResult("s3", "jpg");
        writeResult("f4", "png");
        Files.write(new File(data, "s5.xml").toPath(), "<result/>".getBytes(StandardCharsets.UTF_8));
        // The server accepts the batch but lists s2 in failedIds.
        server.enqueue(new MockResponse().setBody("{\"status\":0,\"failedIds\":[\"s2\"]}"));

        // Batch size 3: s1, s2 and s3 are the only results sent, so they go in a single request.
        startTracker(3, false);
        awaitComplete();

        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("POST", request.getMethod());
        assertEquals("/r", request.getPath());
        assertEquals("gzip", request.getHeader("Content-Encoding"));
        assertEquals("device-1", request.getHeader("did"));
        assertEquals("tracker-1", request.getHeader("uid"));
        assertEquals(context.getPackageName(), request.getHeader("Application-Id"));
        assertEquals("1.0", request.getHeader("Application-Version"));
        assertEquals(RecognitionController.getVersionName(), request.getHeader("Recognizer-Version"));
        assertNotNull(request.getHeader("Request-ID"));

        Map<String, String> parts = parts(request);
        // Three parts per result (id, metadata and file) for three results gives 9.
        assertEquals(9, parts.size());
        // fieldFor finds the "id<i>" key whose value is "s3". Swapping the prefix gives
        // "metadata<i>" and the file key "file<i> file<i>.jpg", so the file is named after its
        // field with the image's extension.
        assertEquals("<result id=\"s3\"/>", parts.get(fieldFor(parts, "s3").replace("id", "metadata")));
        assertTrue(parts.containsKey(fieldFor(parts, "s3").replace("id", "file") + " " + fieldFor(parts, "s3").replace("id", "file") + ".jpg"));

        // s2 was rejected, the full-frame f4 is not sent, s5 has no image
        assertEquals(List.of(true, 3, 2, 1, 0, 1), last());
        assertFalse(new File(data, "s1.xml").exists() || new File(data, "s1.png").exists());
        assertFalse(new File(data, "s3.jpg").exists());
        // Only accepted results lose their files; the rejected s2 keeps both of its files.
        assertTrue(new File(data, "s2.xml").exists() && new File(data, "s2.png").exists());
        assertTrue(new File(data, "f4.png").exists() && new File(data, "s5.xml").exists());
        assertEquals(1, server.getRequestCount());
    }

    @Test
    public void failedBatchesKeepTheirFilesAndCountAsRetryable() throws Exception {
        writeResult("s1", "png");
        writeResult("s2", "png");
        writeResult("f3", "png");
        server.enqueue(new MockResponse().setResponseCode(500));
        // The first batch gets HTTP 500, the second a body with a non-zero status.
        server.enqueue(new MockResponse().setBody("{\"status\":7}"));

        // Batch size 2 over three results, with f3 included this time, makes two requests: two
        // results, then one.
        startTracker(2, true);
        awaitComplete();

        // No batch succeeded: all 3 failed and all 3 count as server errors, none as rejected.
        assertEquals(List.of(true, 3, 0, 3, 3, 0), last());
        assertEquals(2, server.getRequestCount());
        // All six files stay: three XML files and three images.
        assertEquals(6, data.list().length);
    }

    /** As CalverelSdk.startTracker builds it, pointed at the local server by the upload URL. */
    private void startTracker(int batchSize, boolean includeFullFrame) throws Exception {
        // The upload URL is the local server's /r path, which the first test checks on the
        // request.
        tracker = new RecognitionTracker(context, TrackerParameters.create("device-1", "tracker-1", "1.0",
                RecognitionController.getVersionName(), data, server.url("/r").url(), 20, batchSize));
        tracker.addListener((complete, total, uploaded, failed, serverError, rejected) ->
                progress.add(new int[] {complete ? 1 : 0, total, uploaded, failed, serverError, rejected}));
        tracker.setRunning(true);
        tracker.setIncludeFullFrame(includeFullFrame);
        tracker.start();
    }

    private void writeResult(String id, String imageExtension) throws IOException {
        Files.write(new File(data, id + ".xml").toPath(), ("<result id=\"" + id + "\"/>").getBytes(StandardCharsets.UTF_8));
        Files.write(new File(data, id + "." + imageExtension).toPath(), new byte[] {1, 2, 3});
    }

    private void awaitComplete() throws InterruptedException {
        // Up to 3000 rounds of 10 ms, about 30 seconds. Each round idles the main looper so that
        // listener calls posted there run, and the loop stops at the first report with complete
        // set.
        for (int i = 0; i < 3000 && (progress.isEmpty() || progress.get(progress.size() - 1)[0] == 0); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Only asserts that a report arrived; each test's check on last() shows whether it was
        // complete.
        assertFalse(progress.isEmpty());
    }

    /**
     * Returns the last report as a list, so a single assertion can compare it with List.of(...).
     */
    private List<Object> last() {
        int[] p = progress.get(progress.size() - 1);
        return List.of(p[0] == 1, p[1], p[2], p[3], p[4], p[5]);
    }

    /** Form field name (plus " filename" for files) to the part's text, from the gunzipped body. */
    private static Map<String, String> parts(RecordedRequest request) throws IOException {
        Buffer body = new Buffer();
        // The body is gunzipped first, matching the request's Content-Encoding of gzip.
        body.writeAll(new GzipSource(request.getBody()));
        MediaType type = MediaType.get(request.getHeader("Content-Type"));
        assertEquals("multipart/form-data", type.type() + "/" + type.subtype());
        // TreeMap keeps the keys sorted, so fieldFor walks them in a fixed order.
        Map<String, String> parts = new TreeMap<>();
        try (MultipartReader reader = new MultipartReader(body, type.parameter("boundary"))) {
            MultipartReader.Part part;
            while ((part = reader.nextPart()) != null) {
                String disposition = part.headers().get("Content-Disposition");
                // The \b keeps "filename=" from matching, since there is no word boundary between
                // "file" and "name".
                String name = disposition.replaceAll(".*?\\bname=\"([^\"]+)\".*", "$1");
                String filename = disposition.contains("filename=")
                        ? " " + disposition.replaceAll(".*filename=\"([^\"]+)\".*", "$1") : "";
                parts.put(name + filename, Okio.buffer(part.body()).readUtf8());
            }
        }
        return parts;
    }

    /** The "id<i>" field that carries this identifier. */
    private static String fieldFor(Map<String, String> parts, String id) {
        for (Map.Entry<String, String> part : parts.entrySet()) {
            if (part.getKey().startsWith("id") && part.getValue().equals(id)) return part.getKey();
        }
        // Fails the test and lists the keys that were sent.
        throw new AssertionError(id + " not sent: " + parts.keySet());
    }
}
