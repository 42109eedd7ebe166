package com.solsatia.d_feedback;

import cn.bmob.v3.BmobObject;

/**
 * Bmob 数据表 VideoDownload
 */
public class VideoDownload extends BmobObject {
}
