/*
 * Start screen with two buttons that open the YouTube screen and the my-downloads screen. Every
 * time it is created, it asks for read and write storage together and offers the feedback dialog,
 * which stays hidden once its never-show flag is stored.
 */
package com.solsatia.d_tube;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.solsatia.d_feedback.D_FeedbackDialogFragment;

/**
 * 主界面：YouTube 与我的下载
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.d_activity_main);

        findViewById(R.id.btn_youtube).setOnClickListener(v -> startActivity(new Intent(this, D_YoutubeActivity.class)));
        findViewById(R.id.btn_my_download).setOnClickListener(v -> startActivity(new Intent(this, D_MyDownloadActivity.class)));

        ApiCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        D_FeedbackDialogFragment.showFeedbackDialog(this);
    }
}
