/*
 * Application subclass that, when the process starts, stores itself in a static field and sets up
 * screen metrics, the file downloader, a per-process WebView data directory and the AppLovin SDK
 * with MAX mediation. Static accessors then give other code the base context and a lazily created
 * FreeMusic holding the last opened audio, shared across threads through a volatile field.
 */
package com.solsatia.d_tube;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Process;
import android.webkit.WebView;

import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.liulishuo.filedownloader.FileDownloader;
import com.solsatia.d_feedback.FreeMusic;
import com.solsatia.util.ScreenUtils;

import java.util.List;

public class D_App extends Application {
    private static D_App app;
    private static Context mContext;

    // 音频上次打开参数
    public static volatile FreeMusic freeMusic;

    @Override
    public void onCreate() {
        super.onCreate();

        // getContext reads app, so it throws a NullPointerException if called before this
        // assignment has run.
        app = this;
        mContext = getApplicationContext();

        // 获取屏幕参数
        ScreenUtils.init(this);
        // 视频下载组件初始化
        FileDownloader.setup(this);
        // 解决androidP出现的给WebView设置不同进程后缀
        setWebView(this);

        // AppLovin MAX 初始化
        AppLovinSdk.getInstance(this).setMediationProvider("max");
        AppLovinSdk.initializeSdk(this, new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized(AppLovinSdkConfiguration configuration) { }
        });
    }

    /**
     * （解决androidP出现的给WebView设置不同进程后缀）
     */
    public void setWebView(Context context) {

        // On Android P and later each process that uses WebView needs its own data directory, so
        // the process name is used as the suffix; this must happen before any WebView is created
        // in the process.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {

            String processName = getProcessName(context);
            WebView.setDataDirectorySuffix(processName);
        }
    }

    /**
     * 获取当前进程的名字
     * @return processName
     */
    public String getProcessName(Context context) {

        if (context == null) {

            return null;
        } else {

            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processInfos = manager.getRunningAppProcesses();
            // Matches the entry whose pid equals this process; null is returned when no entry
            // matches.
            for (ActivityManager.RunningAppProcessInfo processInfo: processInfos) {
                // Process.myPid()：获取当前进程的pid号
                if (processInfo.pid == Process.myPid()) {
                    return processInfo.processName;
                }
            }
        }
        return null;
    }

    public static Context getContext() {

        return app.getBaseContext();
    }

    /**
     * 获取音频下载模式的上次打开的音频信息
     */
    public static FreeMusic getFreeMusic() {

        // Double-checked locking: the volatile read skips the lock once a value exists, and the
        // second check inside the lock stops two threads from each creating an instance.
        if (freeMusic == null) {

            synchronized (FreeMusic.class) {
                if (freeMusic == null) {
                    freeMusic = new FreeMusic();
                }
            }
        }
        return freeMusic;
    }

    /**
     * 设置音频下载模式的上次打开的音频信息
     */
    public static void setFreeMusic(FreeMusic freeMusic) {
        // Written without the lock; passing null makes the next getFreeMusic call create a fresh
        // default instance.
        D_App.freeMusic = freeMusic;
    }
}
