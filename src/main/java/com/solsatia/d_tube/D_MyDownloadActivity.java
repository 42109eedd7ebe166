/*
 * Hosts one list fragment at a time in the container, switched by the videos and audios buttons;
 * each tap replaces the shown fragment with a fresh instance. The video list appears first, but
 * only once write-storage permission is held. If the permission is refused, nothing is shown until
 * a button is tapped.
 */
package com.solsatia.d_tube;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

/**
 * 我的下载：视频与音频两栏
 */
public class D_MyDownloadActivity extends AppCompatActivity {

    private static final String PERMISSION = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.d_activity_my_download);

        findViewById(R.id.btn_videos).setOnClickListener(v -> show(new D_DownloadVideoFragment()));
        findViewById(R.id.btn_audios).setOnClickListener(v -> show(new D_DownloadAudioFragment()));

        if (ApiCompat.checkPermission(this, PERMISSION) == PackageManager.PERMISSION_GRANTED) {
            show(new D_DownloadVideoFragment());
        } else {
            ApiCompat.requestPermissions(this, new String[]{PERMISSION}, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only a grant shows the list; the request code is not checked.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            show(new D_DownloadVideoFragment());
        }
    }

    private void show(Fragment fragment) {
        // replace removes whatever fragment was in the container, so fragments never stack up.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }
}
