/*
 * Sorts the caller's array in place and returns that same array; files that no longer exist report
 * a time of 0 and end up last.
 */
package com.solsatia.d_tube.util;

import java.io.File;
import java.util.Arrays;

public class D_FileUtils {

    /**
     * 按修改时间排序，最新的在前
     */
    public static File[] sortByDownloadRecentDate(File[] files) {
        Arrays.sort(files, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        return files;
    }
}
