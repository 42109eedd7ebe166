/*
 * Drives the app under Robolectric the way a user would and prints what each screen shows. A local
 * HTTP server serves files from the backend directory, and both the config URL and the extractor's
 * video base are pointed at it before any activity starts. The loop builds the launcher activity,
 * grants its last permission request, and collects the visible texts of its window and of any
 * dialog that is showing. It then waits for the next started activity and repeats, and it stops
 * when none starts within about ten seconds.
 */
package com.solsatia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import encrypt.pck.JiaMiEncrypted;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start command (see README): plays the phone. Serves backend/ on this machine, launches the
 * manifest's launcher activity, then each activity the app starts, grants the permissions it asks
 * for, and prints each screen's activity and texts.
 */
@RunWith(RobolectricTestRunner.class)
public class StartDriver {

    @Test
    public void start() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below to build the base URL.
        HttpServer backend = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        backend.createContext("/", exchange -> {
            // The request path maps onto the backend directory, so /config.json reads
            // backend/config.json; anything that is not a regular file gets an empty 404.
            File file = new File("backend" + exchange.getRequestURI().getPath());
            byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
            exchange.sendResponseHeaders(file.isFile() ? 200 : 404, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        backend.start();
        String base = "http://127.0.0.1:" + backend.getAddress().getPort() + "/";
        // Set before the first activity is built, so anything that reads these values at startup
        // already sees the local server.
        JiaMiEncrypted.configBaseUrl = base + "config.json";
        System.setProperty("extractor.backend", base + "videos/");

        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        while (intent != null) {
            // The started intent's component names the class to build next.
            Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
            // Only the last request is answered. Every permission in it is granted, both in the
            // shadow package manager and through the activity's own callback.
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            if (request != null) {
                shadowOf(app).grantPermissions(request.requestedPermissions);
                int[] granted = new int[request.requestedPermissions.length];
                Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
                activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
            }
            StringBuilder texts = new StringBuilder();
            collect(activity.getWindow().getDecorView(), texts);
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing()) {
                    collect(dialog.getWindow().getDecorView(), texts);
                }
            }
            intent = null;
            // Polls up to 100 times. Each pass advances the main looper's clock by 100 ms and
            // sleeps 100 ms of real time so background threads can finish, which gives a screen
            // about ten seconds to start the next one.
            for (int i = 0; i < 100 && intent == null; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(100);
                intent = shadowOf(app).getNextStartedActivity();
                // The system's permission screen (no component here) was answered above.
                if (intent != null && intent.getComponent() == null) {
                    intent = null;
                }
            }
            // Printed after the wait, but the texts were captured right after setup and the
            // permission answer, so later updates do not appear.
            System.out.println("Screen: " + screen.getName() + texts);
        }
        backend.stop(0);
    }

    private static void collect(View view, StringBuilder texts) {
        // A hidden view skips its whole subtree, so a gone parent also hides its children's texts;
        // empty texts are left out as well.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
