/*
 * Exercises the in-app YouTube browser: a WebView opening youtube.com under a loading dialog, back
 * navigation through its history, search, a download button that passes the watch URL and video id
 * to D_DownloadActivity, and the ad and guide shown on watch pages. Each test starts from a new
 * activity with no config, and config() installs one with chosen ad settings. An ad appears as a
 * toast reading "Ad", so tests count toasts to see whether one showed.
 */
package com.solsatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.solsatia.d_downloader.D_DownloadActivity;
import com.solsatia.d_feedback.FreeMusic;
import com.solsatia.d_tube.D_App;
import com.solsatia.d_tube.D_YoutubeActivity;
import com.solsatia.d_tube.R;
import com.solsatia.d_tube.util.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class YoutubeTest {

    private D_YoutubeActivity activity;
    private WebView web;

    @Before
    public void setUp() {
        // Cleared before the activity is built so a config set by another test can't carry over
        // through the static.
        D_App.setFreeMusic(null);
        activity = Robolectric.buildActivity(D_YoutubeActivity.class).setup().get();
        web = activity.findViewById(R.id.webView);
    }

    /**
     * The tests use popupProbability 100 and 0 as the settings that always and never show an ad.
     */
    private static void config(boolean showAD, int popupProbability) {
        FreeMusic config = new FreeMusic();
        config.setShowAD(showAD);
        config.setPopupProbability(popupProbability);
        D_App.setFreeMusic(config);
    }

    /**
     * The button acts on the URL the WebView last loaded; returns null when the click starts no
     * activity.
     */
    private Intent clickDownloadOn(String url) {
        web.loadUrl(url);
        activity.findViewById(R.id.btn_download).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void browsesYoutubeWithLoadingDialogAndBack() {
        assertEquals("Tube Downloader", activity.getSupportActionBar().getTitle());
        assertEquals("https://www.youtube.com", shadowOf(web).getLastLoadedUrl());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Robolectric's WebView loads no page, so the finish callback is made by hand to dismiss
        // the dialog.
        shadowOf(web).getWebViewClient().onPageFinished(web, web.getUrl());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // With two entries, the first back press goes back in the page history and keeps the
        // screen; with nothing left, the second closes it.
        shadowOf(web).pushEntryToHistory("https://www.youtube.com");
        shadowOf(web).pushEntryToHistory("https://www.youtube.com/feed/trending");
        activity.onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void upButtonClosesTheScreen() {
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void searchLoadsEncodedResultsAndClearsFocus() {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.menu_search).getActionView();
        // Submitting an empty query reloads the home page instead of searching.
        search.setQuery("", true);
        assertEquals("https://www.youtube.com", shadowOf(web).getLastLoadedUrl());

        search.setQuery("cat & dog", true);
        // The space becomes + and & becomes %26, so the query stays one parameter.
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("youtube.com/results?search_query=cat+%26+dog"));
        assertFalse(search.hasFocus());
    }

    @Test
    public void downloadButtonHandsTheWatchUrlAndIdOver() {
        // The list parameter is dropped from the passed URL; the id is the 11 characters after v=.
        Intent playlist = clickDownloadOn("https://www.youtube.com/watch?v=abcdefghijk&list=PL1");
        assertEquals(D_DownloadActivity.class.getName(), playlist.getComponent().getClassName());
        assertEquals("https://www.youtube.com/watch?v=abcdefghijk", playlist.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("abcdefghijk", playlist.getStringExtra(D_DownloadActivity.EXTRA_ID));

        Intent mobile = clickDownloadOn("https://m.youtube.com/watch?v=bcdefghijkl&t=5s");
        // The m. host is changed to www and the t parameter is kept.
        assertEquals("https://www.youtube.com/watch?v=bcdefghijkl&t=5s", mobile.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("bcdefghijkl", mobile.getStringExtra(D_DownloadActivity.EXTRA_ID));

        // A page without a video id starts nothing and shows the search_warning toast instead.
        assertNull(clickDownloadOn("https://www.youtube.com/feed/trending"));
        assertEquals(activity.getString(R.string.search_warning), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void eachNewWatchPageShowsTheAdAndTheGuideUntilTapped() {
        config(true, 100);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // Loads from another WebView, and from a non-watch page, show no ad.
        client.onLoadResource(new WebView(activity), "https://www.youtube.com/s/player.js");
        client.onLoadResource(web, "https://www.youtube.com/s/player.js");
        assertEquals(0, ShadowToast.shownToastCount());

        web.loadUrl("https://www.youtube.com/watch?v=abcdefghijk");
        client.onLoadResource(web, "https://www.youtube.com/s/player.js");
        // A second resource on the same watch page shows no second ad; only a new watch URL
        // counts.
        client.onLoadResource(web, "https://www.youtube.com/s/player.js");
        assertEquals(1, ShadowToast.shownToastCount());
        assertNotNull(activity.findViewById(R.id.guide_text));

        // After a tap, the guide does not return on later watch pages.
        activity.findViewById(R.id.guide_text).performClick();
        assertNull(activity.findViewById(R.id.guide_text));
        assertFalse(activity.isShowGuide());

        // A youtu.be link counts as a new watch page, so a second ad shows.
        web.loadUrl("https://youtu.be/watch?v=bcdefghijkl");
        client.onLoadResource(web, "https://www.youtube.com/s/player.js");
        assertEquals(2, ShadowToast.shownToastCount());
        assertNull(activity.findViewById(R.id.guide_text));
    }

    @Test
    public void adShowsOnlyWhenTheConfigAllowsIt() {
        // No config, showAD off, and probability 0 must each leave the ad unshown.
        Constants.showAd();
        config(false, 100);
        Constants.showAd();
        config(true, 0);
        Constants.showAd();
        assertEquals(0, ShadowToast.shownToastCount());

        config(true, 100);
        Constants.showAd();
        assertEquals("Ad", ShadowToast.getTextOfLatestToast());
    }
}
