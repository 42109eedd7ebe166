/*
 * Exercises the video and audio lists of D_MyDownloadActivity on Robolectric's per-test external
 * storage. Files are created with chosen modification times, and rows are read back from the
 * RecyclerView as titles, with "*" added when a row's downloading marker is visible. The tests
 * expect the video list to combine Movies and ADownload/Videos, and the audio list to combine
 * Music and ADownload/Audios, lowercase .mp3 only. They also expect a rebuilt fragment view not to
 * duplicate rows, a tap to start a viewer intent, and delete to remove the file whether or not a
 * media store row exists.
 */
package com.solsatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.solsatia.d_tube.D_MyDownloadActivity;
import com.solsatia.d_tube.R;
import com.solsatia.d_tube.util.Constants;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MyDownloadTest {

    /** The phone's media store: a row per inserted path; deleting a row deletes its file. */
    public static class MediaStoreProvider extends ContentProvider {
        private final List<String> paths = new ArrayList<>();

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"_id"});
            // An unknown path gives an empty cursor, which is the case of a file with no media
            // store row.
            if (paths.contains(args[0])) {
                cursor.addRow(new Object[]{paths.indexOf(args[0]) + 1});
            }
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            paths.add(values.getAsString("_data"));
            return ContentUris.withAppendedId(uri, paths.size());
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            int row = Integer.parseInt(args[0]);
            // Row ids start at 1, so row 2 deletes the second inserted path; a row of 0, or a file
            // delete that fails, reports 0 rows.
            return row > 0 && new File(paths.get(row - 1)).delete() ? 1 : 0;
        }
    }

    @Before
    public void setUp() {
        // Each test has its own external storage; BasePath is kept from the first.
        Constants.BasePath = Environment.getExternalStorageDirectory().getPath() + "/";
        // Granted before each activity is built, so the list appears straight from onCreate
        // without a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Creates the parent folders and an empty file, then stamps it with the given time in
     * milliseconds; 1000_000 is one thousand seconds after the epoch.
     */
    private static File file(String path, long modified) throws Exception {
        File file = new File(Constants.BasePath + path);
        file.getParentFile().mkdirs();
        file.createNewFile();
        file.setLastModified(modified);
        return file;
    }

    /** The titles the list shows, "*" marking a download in progress. */
    private static List<String> rows(D_MyDownloadActivity activity) {
        // Idles the main looper first so posted work has run before rows are read. Only rows the
        // RecyclerView has laid out as children are counted.
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup recycler = activity.findViewById(R.id.recycler);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < recycler.getChildCount(); i++) {
            View row = recycler.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.title)).getText()
                    + (row.findViewById(R.id.downloading).getVisibility() == View.VISIBLE ? "*" : ""));
        }
        return rows;
    }

    /** Detaches and attaches the shown list, so the same fragment builds a new view. */
    private static D_MyDownloadActivity recreateListView(D_MyDownloadActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        FragmentManager fragments = activity.getSupportFragmentManager();
        Fragment list = fragments.findFragmentById(R.id.container);
        // Detaching destroys the fragment's view but keeps the instance, and attaching builds a
        // new view. commitNow runs each step at once, so the view is rebuilt before the caller
        // reads rows.
        fragments.beginTransaction().detach(list).commitNow();
        fragments.beginTransaction().attach(list).commitNow();
        return activity;
    }

    private static boolean emptyShown(D_MyDownloadActivity activity) {
        return activity.findViewById(R.id.empty).getVisibility() == View.VISIBLE;
    }

    @Test
    public void videoListKeepsFolderOrderNewestFirstAndMarksDownloads() throws Exception {
        // The times make the expected order come only from sorting within each folder: Movies
        // newest first (3000000, 2000000, 1000000), then ADownload/Videos, even though clip is
        // newer than all of them. The .txt file, the folder named like a video and the .m4a are
        // expected to be left out, and the .jpg keeps its extension while .mp4 titles lose theirs.
        file("Movies/old.mp4", 1000_000);
        file("Movies/new.mp4", 3000_000);
        file("Movies/pic.jpg", 2000_000);
        file("Movies/notes.txt", 4000_000);
        new File(Constants.BasePath + "Movies/folder.mp4").mkdirs();
        file("ADownload/Videos/clip.mp4", 5000_000);
        file("ADownload/Videos/clip.m4a", 5000_000);
        D_MyDownloadActivity activity = Robolectric.buildActivity(D_MyDownloadActivity.class).setup().get();
        // clip carries "*", so a file in ADownload/Videos shows with its downloading marker
        // visible.
        assertEquals(List.of("new", "pic.jpg", "old", "clip*"), rows(activity));
        assertFalse(emptyShown(activity));
    }

    @Test
    public void audioListShowsMp3sAndAnEmptyListShowsTheEmptyView() throws Exception {
        D_MyDownloadActivity activity = Robolectric.buildActivity(D_MyDownloadActivity.class).setup().get();
        // With no files at all, the audio list is expected to be empty and the empty view visible.
        activity.findViewById(R.id.btn_audios).performClick();
        assertTrue(rows(activity).isEmpty());
        assertTrue(emptyShown(activity));

        file("Music/a.mp3", 1000_000);
        file("ADownload/Audios/b.mp3", 3000_000);
        // c.MP3 differs from b.mp3 only by case, and d.m4a only by type; neither is expected to
        // appear, and Music's a comes before the newer b.
        file("ADownload/Audios/c.MP3", 4000_000);
        file("ADownload/Audios/d.m4a", 4000_000);
        // Tapping the button again replaces the fragment, so the new files are read.
        activity.findViewById(R.id.btn_audios).performClick();
        assertEquals(List.of("a", "b"), rows(activity));
    }

    @Test
    public void aRecreatedListViewShowsEachFileOnce() throws Exception {
        file("Movies/clip.mp4", 1000_000);
        file("Music/song.mp3", 1000_000);
        D_MyDownloadActivity activity = Robolectric.buildActivity(D_MyDownloadActivity.class).setup().get();
        // Each list must show its single file exactly once after its view is rebuilt.
        assertEquals(List.of("clip"), rows(recreateListView(activity)));
        activity.findViewById(R.id.btn_audios).performClick();
        assertEquals(List.of("song"), rows(recreateListView(activity)));
    }

    @Test
    public void tappingARowOpensThePlayerAndTheAdFollowsOnReturn() throws Exception {
        file("ADownload/Videos/clip.mp4", 1000_000);
        ActivityController<D_MyDownloadActivity> controller = Robolectric.buildActivity(D_MyDownloadActivity.class).setup();
        // Reads the rows only to idle the looper, so that row 0 exists before the click.
        rows(controller.get());
        ((ViewGroup) controller.get().findViewById(R.id.recycler)).getChildAt(0).performClick();
        Intent open = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // The URI is the FileProvider authority plus the path under external storage, and the MIME
        // type is resolved from the .mp4 extension.
        assertEquals("content://com.solsatia.d_tube.provider/external/ADownload/Videos/clip.mp4", open.getData().toString());
        assertEquals("video/mp4", open.getType());
        assertTrue((open.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertTrue(Constants.isClick);
        // Pausing and resuming plays out the return from the viewer, and the flag must be cleared
        // by then.
        controller.pause().resume();
        assertFalse(Constants.isClick);
    }

    @Test
    public void deletingRemovesTheFileWithOrWithoutAMediaStoreRow() throws Exception {
        // Registers MediaStoreProvider under the "media" authority for this test only; it starts
        // with no rows.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        File clip = file("ADownload/Videos/clip.mp4", 1000_000);
        File song = file("Music/song.mp3", 1000_000);
        D_MyDownloadActivity activity = Robolectric.buildActivity(D_MyDownloadActivity.class).setup().get();
        rows(activity);
        ((ViewGroup) activity.findViewById(R.id.recycler)).getChildAt(0).findViewById(R.id.delete).performClick();
        assertTrue(rows(activity).isEmpty());
        assertFalse(clip.exists());
        assertTrue(emptyShown(activity));

        activity.findViewById(R.id.btn_audios).performClick();
        assertEquals(List.of("song"), rows(activity));
        ((ViewGroup) activity.findViewById(R.id.recycler)).getChildAt(0).findViewById(R.id.delete).performClick();
        assertTrue(rows(activity).isEmpty());
        assertFalse(song.exists());
    }
}
