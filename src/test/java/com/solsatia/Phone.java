/*
 * Steps Robolectric's main looper and starts any download service the app requests, so a test can
 * wait on work spread across threads.
 */
package com.solsatia;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.liulishuo.filedownloader.services.FileDownloadService;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Plays the phone's part in tests: runs the main looper and the services the app starts. */
final class Phone {

    /**
     * Polls at most 300 times and returns quietly when the limit is hit, so callers must assert
     * afterwards.
     */
    static void runUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            if (service != null) {
                // Each pass starts at most one requested service.
                Robolectric.buildService(FileDownloadService.SharedMainProcessService.class, service).create().startCommand(0, 1);
            }
            // The real sleep gives background threads time between looper steps.
            Thread.sleep(20);
        }
    }
}
