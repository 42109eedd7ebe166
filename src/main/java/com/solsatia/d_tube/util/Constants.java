/*
 * Shared static state: the external-storage root, the flag that marks a return from a local file,
 * one lazily built OkHttpClient for the whole app, and the ad rule that reads the remote
 * configuration.
 */
package com.solsatia.d_tube.util;

import android.os.Environment;

import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.sdk.AppLovinSdk;
import com.solsatia.d_feedback.FreeMusic;
import com.solsatia.d_tube.D_App;

import java.util.Random;

import okhttp3.OkHttpClient;

/**
 * 全局常量与广告
 */
public class Constants {

    // 外部存储根目录，以 "/" 结尾
    public static String BasePath = Environment.getExternalStorageDirectory().getPath() + "/";

    // 打开了本地文件，回来时显示广告
    public static boolean isClick = false;

    private static OkHttpClient okHttpClient;
    private static final Random random = new Random();

    /**
     * Synchronized so that concurrent first calls still build only one client.
     */
    public static synchronized OkHttpClient getOkhttpClient() {
        if (okHttpClient == null) {
            okHttpClient = new OkHttpClient();
        }
        return okHttpClient;
    }

    /**
     * 插屏广告：后台配置 showAD 打开，且按 popupProbability 的百分比抽中
     */
    public static void showAd() {
        FreeMusic config = D_App.freeMusic;
        // A missing configuration means no ad. With popupProbability 25, nextInt(100) yields 0 to
        // 99 and only 0 to 24 pass, so about a quarter of calls show an ad.
        if (config != null && config.isShowAD() && random.nextInt(100) < config.getPopupProbability()) {
            AppLovinInterstitialAd.create(AppLovinSdk.getInstance(D_App.getContext()), D_App.getContext()).show();
        }
    }

    /**
     * 从本地文件回来时的广告，规则同 showAd
     */
    public static void showLocal() {
        showAd();
    }
}
