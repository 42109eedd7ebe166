// Stand-in for the NewbieGuide library: lays the first page's layout over the activity's window
// and takes it away when it is tapped.
package com.app.hubert.guide.core;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class Controller {

    private final Builder builder;

    Controller(Builder builder) {
        this.builder = builder;
    }

    void show() {
        ViewGroup root = (ViewGroup) builder.activity.getWindow().getDecorView();
        View guide = LayoutInflater.from(builder.activity)
                .inflate(builder.pages.get(0).getLayoutRes(), root, false);
        guide.setOnClickListener(v -> {
            root.removeView(guide);
            if (builder.listener != null) {
                builder.listener.onRemoved(this);
            }
        });
        root.addView(guide);
        if (builder.listener != null) {
            builder.listener.onShowed(this);
        }
    }
}
