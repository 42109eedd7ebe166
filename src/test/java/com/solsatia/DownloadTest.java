/*
 * Runs D_DownloadActivity against a MockWebServer that answers the extractor's lookups under
 * /videos/. The id abcdefghijk resolves to metadata titled "Cat video" plus a 300000-byte body
 * served in byte ranges, and every other path gets 404. The tests cover a full download whose file
 * must match byte for byte, a refused permission that must cause no request at all, and an unknown
 * video that must end in an error without adding a file.
 */
package com.solsatia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.TextView;

import com.solsatia.d_downloader.D_DownloadActivity;
import com.solsatia.d_tube.R;
import com.solsatia.d_tube.util.Constants;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    /**
     * Filled in setUp with 7s and a final 9, so a download that drops or shifts its last byte
     * fails the comparison.
     */
    private static final byte[] VIDEO = new byte[300_000];
    private final MockWebServer backend = new MockWebServer();
    private final File videos = new File(Constants.BasePath + "ADownload/Videos");

    @Before
    public void setUp() throws Exception {
        Arrays.fill(VIDEO, (byte) 7);
        VIDEO[VIDEO.length - 1] = 9;
        backend.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                switch (request.getPath()) {
                    case "/videos/abcdefghijk.json":
                        return new MockResponse().setBody("{\"title\": \"Cat video\", \"stream\": \"abcdefghijk.mp4\"}");
                    case "/videos/abcdefghijk.mp4":
                        String range = request.getHeader("Range");
                        // A Range header of "bytes=1000-" gives from 1000 and to 299999, so 299000
                        // bytes are returned; "bytes=0-99" returns 100 bytes. Without the header
                        // the whole body is sent, still with status 206.
                        int from = range == null ? 0 : Integer.parseInt(range.replaceAll("bytes=(\\d+)-.*", "$1"));
                        int to = range == null || range.endsWith("-") ? VIDEO.length - 1 : Integer.parseInt(range.replaceAll(".*-", ""));
                        return new MockResponse().setResponseCode(206)
                                .setHeader("Content-Range", "bytes " + from + "-" + to + "/" + VIDEO.length)
                                .setBody(new Buffer().write(VIDEO, from, to - from + 1));
                    default:
                        return new MockResponse().setResponseCode(404);
                }
            }
        });
        // Points the video lookups at this server's /videos/ path through a system property.
        System.setProperty("extractor.backend", backend.url("/videos/").toString());
        // Registers 1000 total, free and available blocks for the storage root with Robolectric's
        // StatFs shadow.
        ShadowStatFs.registerStats(Constants.BasePath, 1000, 1000, 1000);
    }

    @After
    public void tearDown() throws Exception {
        backend.shutdown();
    }

    /**
     * The id goes into the watch URL read as EXTRA_TEXT and also into EXTRA_ID.
     */
    private D_DownloadActivity open(String id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), D_DownloadActivity.class)
                .putExtra(Intent.EXTRA_TEXT, "https://www.youtube.com/watch?v=" + id)
                .putExtra(D_DownloadActivity.EXTRA_ID, id);
        return Robolectric.buildActivity(D_DownloadActivity.class, intent).setup().get();
    }

    private static String status(D_DownloadActivity activity) {
        return ((TextView) activity.findViewById(R.id.status)).getText().toString();
    }

    @Test
    public void servedVideoArrivesWholeUnderItsTitle() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        D_DownloadActivity activity = open("abcdefghijk");
        Phone.runUntil(() -> status(activity).equals("Done"));
        assertEquals("Done", status(activity));
        assertEquals("Cat video", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        // Compares the whole file with the served bytes, so a partial or reordered download fails
        // here.
        assertArrayEquals(VIDEO, Files.readAllBytes(new File(videos, "Cat video.mp4").toPath()));
    }

    @Test
    public void refusedPermissionDownloadsNothing() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        D_DownloadActivity activity = open("abcdefghijk");
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked[0]);
        // Delivers a denial directly, the way the system dialog would.
        activity.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(status(activity).contains("refused"));
        // Zero requests shows that no lookup started, either before or after the refusal.
        assertEquals(0, backend.getRequestCount());
    }

    @Test
    public void unservedVideoShowsTheErrorAndLeavesNoFile() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Counts the existing entries first, because earlier tests may have left files in the same
        // folder.
        int before = videos.exists() ? videos.list().length : 0;
        // No path is served for this id, so the lookup gets a 404.
        D_DownloadActivity activity = open("zzzzzzzzzzz");
        Phone.runUntil(() -> status(activity).startsWith("Error"));
        assertTrue(status(activity).startsWith("Error"));
        // The folder holds as many entries as before, so no partial file was left behind.
        assertEquals(before, videos.exists() ? videos.list().length : 0);
    }
}
