/*
 * Downloads one video whose page URL arrives in the intent's EXTRA_TEXT. onCreate checks for
 * write-storage permission and either starts at once or waits for the permission answer; only a
 * grant leads to download(). download() resolves the stream info with the NewPipe extractor on a
 * plain background thread, because that call goes to the network, and then posts the result back
 * to the UI thread. There, start() takes the first video stream and has FileDownloader write it as
 * <title>.mp4 under ADownload/Videos in the external storage root. Listener callbacks update the
 * title, progress bar and status views.
 */
package com.solsatia.d_downloader;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.solsatia.d_tube.ApiCompat;
import com.solsatia.d_tube.R;
import com.solsatia.d_tube.util.Constants;

import org.schabi.newpipe.extractor.ServiceList;
import org.schabi.newpipe.extractor.stream.StreamInfo;

/**
 * 下载界面：解析视频后下载到 ADownload/Videos
 */
public class D_DownloadActivity extends AppCompatActivity {

    public static final String EXTRA_ID = "com.solsatia.d_downloader.EXTRA_ID";
    private static final String PERMISSION = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    private TextView title;
    private ProgressBar progress;
    private TextView status;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.d_activity_download);
        title = findViewById(R.id.title);
        progress = findViewById(R.id.progress);
        status = findViewById(R.id.status);

        // If the permission is already held, the download starts straight away; otherwise the
        // answer comes back in onRequestPermissionsResult with request code 1.
        if (ApiCompat.checkPermission(this, PERMISSION) == PackageManager.PERMISSION_GRANTED) {
            download();
        } else {
            ApiCompat.requestPermissions(this, new String[]{PERMISSION}, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The request code is not checked. An empty result array, which is what a cancelled
        // request delivers, counts as a refusal.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            download();
        } else {
            status.setText("Storage permission refused: nothing downloaded");
        }
    }

    // 解析在后台线程，下载交给 FileDownloader
    private void download() {
        String url = getIntent().getStringExtra(Intent.EXTRA_TEXT);
        status.setText(R.string.loading);
        // StreamInfo.getInfo blocks on the network, so it must stay off the main thread; every
        // view change is posted back through runOnUiThread.
        new Thread(() -> {
            try {
                StreamInfo info = StreamInfo.getInfo(ServiceList.YouTube, url);
                runOnUiThread(() -> start(info));
            } catch (Exception e) {
                // Any exception during resolving ends as a status text starting with "Error: ",
                // and no download is started.
                runOnUiThread(() -> status.setText("Error: " + e.getMessage()));
            }
        }).start();
    }

    private void start(StreamInfo info) {
        title.setText(info.getName());
        // Only the first listed video stream is used. The file name is the raw video title, so a
        // title of "Cat video" becomes "Cat video.mp4".
        FileDownloader.getImpl().create(info.getVideoStreams().get(0).getContent())
                .setPath(Constants.BasePath + "ADownload/Videos/" + info.getName() + ".mp4")
                .setListener(new FileDownloadSampleListener() {
                    @Override
                    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        // The max is taken from each callback's total. With 150000 of 300000
                        // bytes, the bar sits at half and the status reads "150000 / 300000
                        // bytes".
                        progress.setMax(totalBytes);
                        progress.setProgress(soFarBytes);
                        status.setText(soFarBytes + " / " + totalBytes + " bytes");
                    }

                    @Override
                    protected void completed(BaseDownloadTask task) {
                        // Fills the bar completely, whatever the last progress callback reported.
                        progress.setProgress(progress.getMax());
                        status.setText("Done");
                    }

                    @Override
                    protected void error(BaseDownloadTask task, Throwable e) {
                        // Uses the same "Error: " prefix as a failed lookup, which is the text the
                        // tests wait for.
                        status.setText("Error: " + e.getMessage());
                    }
                })
                .start();
    }
}
