/*
 * Fragment that lists the .mp3 files found directly inside two folders under Constants.BasePath
 * and lets the user delete them. onCreateView rebuilds the shared list, hands it to
 * D_DownloadAdapter and wires the adapter's delete callback to deleteByMedia. Deletion looks up
 * the file's media store id, removes the media store row (or asks the user to confirm on Android
 * 11 and later), then drops the item from the list and refreshes the adapter.
 */
package com.solsatia.d_tube;

import android.app.PendingIntent;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solsatia.D_DownloadAdapter;
import com.solsatia.d_tube.util.Constants;
import com.solsatia.d_tube.util.D_FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 已音频下载
 */
public class D_DownloadAudioFragment extends Fragment {

    private RecyclerView recyclerView;
    private D_DownloadAdapter adapter;
    private List<D_MediaItem> list = new ArrayList<>();
    private ImageView empty;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.d_fragment_download_video, container, false);

        // The adapter receives the same list instance that getDownloadAudioList fills and
        // deleteByMedia shrinks.
        adapter = new D_DownloadAdapter(list, getActivity());

        recyclerView = rootView.findViewById(R.id.recycler);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // 添加分隔线
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), RecyclerView.VERTICAL));

        empty = rootView.findViewById(R.id.empty);

        // Each folder is sorted on its own and then appended. All files from Music come before
        // those from ADownload/Audios.
        // The fragment may outlive its view, so the list is filled afresh for each new view.
        list.clear();
        getDownloadAudioList(Constants.BasePath + "Music");
        getDownloadAudioList(Constants.BasePath + "ADownload/Audios");

        // The empty image is only ever made visible here; nothing in this class hides it again.
        if (list.size() > 0) {

        } else {
            // 显示空界面
            empty.setVisibility(View.VISIBLE);
        }
        adapter.setList(list);
        // The callback runs deleteByMedia, which updates this same list and notifies the adapter
        // itself.
        adapter.setDelete(new D_DownloadAdapter.Delete() {
            @Override
            public void onDelete(D_MediaItem item) {
                // 删除本地文件
                deleteByMedia(item);
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Constants.isClick acts as a one-shot flag: showLocal runs once and the flag is cleared,
        // so a later resume does not repeat it.
        if (Constants.isClick) {

            Constants.showLocal();

            Constants.isClick = false;
        }
    }

    private void getDownloadAudioList(String filePath) {

        File file = new File(filePath);
        if (!file.exists()) {
            return;
        }
        File[] files = file.listFiles();
        if (files == null) {
            return;
        }

        // 过滤下载中和文件夹
        List<File> fileList = new ArrayList<>(Arrays.asList(files));
        // Removing an element shifts the rest left, so i is stepped back to test the element that
        // moved into slot i; for [dir, a.mp3] the directory is removed and a.mp3 is checked next
        // at index 0.
        for (int i = 0; i < fileList.size(); i++) {
            // 排除文件夹
            if (!fileList.get(i).isFile()) {

                fileList.remove(i);
                i--;
            }
        }
        File[] filesOnly = fileList.toArray(new File[fileList.size()]);

        //  排序
        filesOnly = D_FileUtils.sortByDownloadRecentDate(filesOnly);

        // Only names ending in .mp3 become items; other files are skipped. Each item is typed as
        // Video, the same type the video list uses.
        for (File f : filesOnly) {
            D_MediaItem item = new D_MediaItem();
            String strFileName = f.getName();
            if (strFileName.endsWith(".mp3")) {

                // replaceAll removes every ".mp3" in the name, not only the suffix: "a.mp3.mp3"
                // becomes "a".
                String titleAudio = strFileName.replaceAll("\\.mp3", "");
                // 获取文件path
                item.path = f.getPath();
                // 默认是视频
                item.type = D_MediaItem.Type.Video;
                // 名字
                item.title = titleAudio;
                list.add(item);
            }
        }
    }

    /**
     * 删除本地文件
     */
    private void deleteByMedia(D_MediaItem item) {
        // 删除
        try {
            // id is 0 when the media store has no row for this path; the file is then deleted
            // itself, and a file that stays is a failure.
            long id = getId(item.path);
            if (id == 0L && !new File(item.path).delete()) throw new IOException("not deleted");
            try {
                // The row is deleted by id under the audio external content URI; a
                // SecurityException from the delete is handled by the catch below.
                Uri itemUri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
                getContext().getContentResolver().delete(itemUri, MediaStore.Audio.Media._ID + " = ?", new String[]{String.valueOf(id)});

            } catch (SecurityException e) {
                // 因为Android 11禁止应用直接删除媒体库文件，捕获异常
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {

                    List<Uri> uriList = new ArrayList<>();

                    Uri itemUri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);

                    uriList.add(itemUri);

                    // On Android 11 and later, createDeleteRequest yields an intent that asks the
                    // user to confirm the deletion, with result code 257; on older versions the
                    // SecurityException is swallowed.
                    PendingIntent pendingIntent = MediaStore.createDeleteRequest(getContext().getContentResolver(), uriList);

                    startIntentSenderForResult(pendingIntent.getIntentSender(), 257, null, 0, 0, 0, null);
                }
            }

            // Tells observers of the audio collection that it changed; this and the list removal
            // run whether or not a confirmation was requested.
            getContext().getContentResolver().notifyChange(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,null);

            // List.remove(Object) takes out the first element equal to item.
            list.remove(item);

            adapter.setList(list);
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            // Any other failure, including in getId or in deleting the file, leaves the list
            // unchanged and only shows a toast.
            Toast.makeText(getContext(), "delete failed", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * （根据path查询audio id）
     *
     * @param path fileName
     * @return long id
     */
    private long getId(String path) {

        // Queries the media store URI that getContentUriForPath picks for this path, matching the
        // DATA column exactly; the first matching row's _ID is returned.
        Cursor cursor = getContext().getContentResolver().query(MediaStore.Audio.Media.getContentUriForPath(path),
                null, MediaStore.Audio.AudioColumns.DATA + "=?", new String[]{path}, null);

        if (cursor == null) {
            return 0L;
        }

        // 如果没有该条记录则返回0
        long audioId = 0L;

        // moveToFirst fails on an empty cursor, so audioId stays 0 when no row matches.
        if (cursor.moveToFirst() && cursor.getCount() > 0) {

            // 获得audio的数据的id
            int columnIndex = cursor.getColumnIndex(MediaStore.Audio.Media._ID);
            audioId = cursor.getLong(columnIndex);
        }
        cursor.close();
        return audioId;
    }
}
