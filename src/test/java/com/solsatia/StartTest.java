/*
 * Checks the splash screen's startup: it fetches a JSON config over HTTP, keeps it in
 * D_App.freeMusic, and opens MainActivity whether the fetch succeeds, fails or returns a body
 * without the expected fields. The splash helper points the config URL at a mock server, clears
 * the kept config, and waits until the splash is finishing and has started its next screen.
 */
package com.solsatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.solsatia.d_tube.D_App;
import com.solsatia.d_tube.D_WelcomeActivity;
import com.solsatia.d_tube.MainActivity;

import encrypt.pck.JiaMiEncrypted;

import java.nio.file.Files;
import java.nio.file.Paths;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private final MockWebServer server = new MockWebServer();

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /** Launches the splash against the given backend and returns what it starts. */
    private Intent splash(String configUrl) throws Exception {
        JiaMiEncrypted.configBaseUrl = configUrl;
        // Cleared first, so only a config fetched during this launch can satisfy the asserts after
        // it.
        D_App.setFreeMusic(null);
        D_WelcomeActivity splash = Robolectric.buildActivity(D_WelcomeActivity.class).setup().get();
        Intent[] next = new Intent[1];
        // goMain runs on another thread: it starts the main screen and then finishes.
        Phone.runUntil(() -> splash.isFinishing() && (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        assertTrue(splash.isFinishing());
        return next[0];
    }

    private void assertOpensMain(Intent next) {
        assertNotNull(next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void splashKeepsTheBackendConfigAndOpensMain() throws Exception {
        // Serves backend/config.json, read relative to the working directory; it must turn ads on
        // with a popup probability of 30.
        server.enqueue(new MockResponse().setBody(new String(Files.readAllBytes(Paths.get("backend/config.json")))));
        assertOpensMain(splash(server.url("/config.json").toString()));
        assertTrue(D_App.freeMusic.isShowAD());
        assertEquals(30, D_App.freeMusic.getPopupProbability());
    }

    @Test
    public void failingBackendOrMissingFieldOpensMainWithNoConfig() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"isJMD\": false}"));
        assertOpensMain(splash(server.url("/config.json").toString()));
        assertNull(D_App.freeMusic);

        // With the server down, the second fetch can't connect, yet the splash must still open
        // main and keep no config.
        server.shutdown();
        assertOpensMain(splash(server.url("/config.json").toString()));
        assertNull(D_App.freeMusic);
    }

    @Test
    public void feedbackDialogShowsOnlyOnTheFirstLaunch() throws Exception {
        // The URL is taken before shutdown, so both launches fetch from a closed port.
        String backend = server.url("/config.json").toString();
        server.shutdown();
        assertOpensMain(splash(backend));
        // The started intent is only recorded, so MainActivity is built here to see whether it
        // adds the feedback fragment.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("feedback"));

        assertOpensMain(splash(backend));
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(main.getSupportFragmentManager().findFragmentByTag("feedback"));
    }
}
