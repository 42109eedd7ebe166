// Stand-in for the AppLovin ad SDK: "showing" the interstitial is a toast that says "Ad".
package com.applovin.adview;

import android.content.Context;
import android.widget.Toast;

public class AppLovinInterstitialAdDialog {

    private final Context context;

    AppLovinInterstitialAdDialog(Context context) {
        this.context = context;
    }

    public void show() {
        Toast.makeText(context, "Ad", Toast.LENGTH_SHORT).show();
    }
}
