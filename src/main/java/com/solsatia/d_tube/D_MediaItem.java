/*
 * Mutable record of one listed file and whether it is still downloading.
 */
package com.solsatia.d_tube;

/**
 * 已下载的文件
 */
public class D_MediaItem {

    public enum Type { Video }

    public String path;
    public String title;
    public Type type;
    public boolean isDownloading;
}
