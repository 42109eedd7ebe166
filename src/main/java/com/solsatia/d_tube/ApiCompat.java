/*
 * Static helpers that forward to the platform: one builds a NotificationChannel from id, name and
 * importance, and the overloads for MainActivity, D_DownloadActivity and D_MyDownloadActivity
 * request runtime permissions or check one permission through the activity's own methods. None of
 * them checks the SDK level, so callers need API 26 for the channel and API 23 for the permission
 * calls.
 */
package com.solsatia.d_tube;

import android.app.NotificationChannel;

import com.solsatia.d_downloader.D_DownloadActivity;

/**
 * （兼容不同版本接口）
 */
public final class ApiCompat {

    /**
     * （创建通知栏渠道）
     *
     * @param id id
     * @param name name
     * @param importance importance
     * @return notificationChannel
     */
    public static NotificationChannel createNotificationChannel(String id, CharSequence name, int importance) {

        return new NotificationChannel(id, name, importance);
    }

    /**
     * 运行时申请权限
     */
    public static void requestPermissions(MainActivity activity, String[] permissions, int requestCode) {

        activity.requestPermissions(permissions, requestCode);
    }

    /**
     * 运行时申请权限
     */
    public static void requestPermissions(D_DownloadActivity activity, String[] permissions, int requestCode) {

        activity.requestPermissions(permissions, requestCode);
    }

    /**
     * 运行时申请权限
     */
    public static void requestPermissions(D_MyDownloadActivity activity, String[] permissions, int requestCode) {

        activity.requestPermissions(permissions, requestCode);
    }

    /**
     * Returns PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED, as reported by
     * checkSelfPermission for this activity.
     */
    public static int checkPermission(D_DownloadActivity activity, String permission) {

        return activity.checkSelfPermission(permission);
    }

    public static int checkPermission(D_MyDownloadActivity activity, String permission) {

        return activity.checkSelfPermission(permission);
    }

}
