/*
 * Fragment that lists the .mp4, .jpg and .gif files directly inside two folders under
 * Constants.BasePath, marks a video as in progress when a matching .m4a file sits beside it, and
 * lets the user delete entries. onCreateView rebuilds the shared list and wires the adapter's
 * delete callback to deleteByMedia, which resolves the file's media store id, deletes that row or
 * asks the user to confirm on Android 11 and later, then updates the list and the empty view.
 */
package com.solsatia.d_tube;

import android.app.PendingIntent;
import android.content.ContentUris;
import android.content.ContentValues;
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 *
 * 已下载的分栏
 */
public class D_DownloadVideoFragment extends Fragment {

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

        // The adapter holds the same list instance that getDownloadVideoList fills and
        // deleteByMedia shrinks.
        adapter = new D_DownloadAdapter(list, getActivity());

        recyclerView = rootView.findViewById(R.id.recycler);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // 添加分隔线
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), RecyclerView.VERTICAL));

        empty = rootView.findViewById(R.id.empty);

        // Each folder is sorted on its own and then appended. Movies entries come first.
        // The fragment may outlive its view, so the list is filled afresh for each new view.
        list.clear();
        getDownloadVideoList(Constants.BasePath + "Movies");
        getDownloadVideoList(Constants.BasePath + "ADownload/Videos");

        if (list.size() > 0) {

        } else {
            // 显示空界面
            empty.setVisibility(View.VISIBLE);
        }
        adapter.setList(list);
        // Redraws the rows after the list was refilled for this view.
        adapter.notifyDataSetChanged();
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
        // Same one-shot use of Constants.isClick: showLocal runs once per time the flag is set,
        // then the flag is cleared.
        if (Constants.isClick) {

            Constants.showLocal();

            Constants.isClick = false;
        }
    }

    private void getDownloadVideoList(String filePath) {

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
        // Stepping i back after a removal re-tests the element that shifted into slot i, so two
        // directories in a row are both removed.
        for (int i = 0; i < fileList.size(); i++) {
            // 排除文件夹
            if (!fileList.get(i).isFile()) {
                fileList.remove(i);
                i--;
            }
        }
        File[] filesOnly = fileList.toArray(new File[fileList.size()]);
        // 排序
        filesOnly = D_FileUtils.sortByDownloadRecentDate(filesOnly);
        for (File f : filesOnly) {
            D_MediaItem item = new D_MediaItem();
            String strFileName = f.getName();
            // Three extensions are accepted; other files, including .m4a ones, get no row of their
            // own.
            if (strFileName.endsWith(".mp4") || strFileName.endsWith(".jpg") || strFileName.endsWith(".gif")) {

                // Only ".mp4" is stripped, so "clip.mp4" gets the title "clip" while "cat.jpg"
                // keeps "cat.jpg" as its title.
                String title = strFileName.replaceAll("\\.mp4", "");
                // 获取文件path
                item.path = f.getPath();
                // 默认是视频
                item.type = D_MediaItem.Type.Video;
                // 名字
                item.title = title;

                // 判断该视频是否正在转换
                for (File f1 : filesOnly) {
                    // Inner scan over the same folder: "clip.m4a" split on ".m4a" gives ["clip"],
                    // which equals the title of "clip.mp4", so that item is marked as downloading.
                    // For n files this checks n × n names.
                    String fileName = f1.getName();
                    if (fileName.contains(".m4a")) {
                        String[] split = fileName.split("\\.m4a");
                        // 正在下载
                        if (title.equals(split[0])) {

                            item.isDownloading = true;
                        }
                    }
                }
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
            // getId goes through getVideoContentUri, which inserts a media store row when the path
            // has none, so the lookup normally finds a row to delete.
            long id = getId(item.path);
            try {
                Uri itemUri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);
                getContext().getContentResolver().delete(itemUri, MediaStore.Video.Media._ID + " = ?", new String[]{String.valueOf(id)});

            } catch (SecurityException e) {
                // 因为Android 11禁止应用直接删除媒体库文件，捕获异常
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {

                    List<Uri> uriList = new ArrayList<>();

                    Uri itemUri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);

                    uriList.add(itemUri);

                    PendingIntent pendingIntent = MediaStore.createDeleteRequest(getContext().getContentResolver(), uriList);

                    // On Android 11 and later the user is asked to confirm the deletion, with
                    // result code 257; on older versions the SecurityException is swallowed and
                    // the steps below still run.
                    startIntentSenderForResult(pendingIntent.getIntentSender(), 257, null, 0, 0, 0, null);
                }
            }

            getContext().getContentResolver().notifyChange(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,null);

            // The item leaves the list whether the row was deleted now or only a confirmation was
            // requested.
            list.remove(item);

            adapter.setList(list);
            adapter.notifyDataSetChanged();

            // 已经清空数据了
            if (list.size() <= 0) {

                // Once the last item is deleted the empty image is shown; it is never hidden again
                // here.
                empty.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            // Any exception from the lookup, the delete or the refresh leaves the list as it was
            // and only shows a toast.
            Toast.makeText(getContext(), "delete failed", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * （根据path查询Video id）
     *
     * @param path fileName
     * @return long id
     */
    private long getId(String path) {
        // The URI returned here points at this file's row, or at a row just inserted for it.
        Uri videoContentUri = getVideoContentUri(path);

        Cursor cursor = getContext().getContentResolver().query(videoContentUri,
                null, MediaStore.Video.VideoColumns.DATA + "=?", new String[]{path}, null);

        if (cursor == null) {
            return 0L;
        }

        // 如果没有该条记录则返回0
        long videoId = 0L;

        // On an empty cursor moveToFirst is false, so videoId stays 0.
        if (cursor.moveToFirst() && cursor.getCount() > 0) {

            // 获得video的数据的id
            int columnIndex = cursor.getColumnIndex(MediaStore.Video.Media._ID);
            videoId = cursor.getLong(columnIndex);
        }
        cursor.close();
        return videoId;
    }

    /**
     * 查询媒体库中该文件的Uri，不存在则插入一条记录
     */
    private Uri getVideoContentUri(String path) {
        Uri uri = null;

        // Looks up only the _ID column of the row whose DATA column equals the path exactly.
        Cursor cursor = getContext().getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media._ID},
                MediaStore.Video.Media.DATA + "=? ",
                new String[]{path}, null);

        if (cursor != null && cursor.moveToFirst()) {

            int id = cursor.getInt(cursor
                    .getColumnIndex(MediaStore.MediaColumns._ID));

            // The row URI is built by appending the id as a path segment to the parsed base URI,
            // so id 42 adds the segment 42.
            Uri baseUri = Uri.parse("content://media/external/video/media");

            uri = Uri.withAppendedPath(baseUri, "" + id);

        } else {

            ContentValues values = new ContentValues();

            values.put(MediaStore.Video.Media.DATA, path);

            // No row exists, so one is inserted with only DATA set to this path; insert returns
            // the new row's URI.
            uri = getContext().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        }
        if (cursor != null) cursor.close();

        return uri;
    }
}
