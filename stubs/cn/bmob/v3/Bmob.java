// Stand-in for the Bmob backend SDK, which is not served here and has no server to reach.
package cn.bmob.v3;

import android.content.Context;

public class Bmob {

    public static void resetDomain(String domain) {
    }

    public static void initialize(Context context, String appId) {
    }
}
