package com.solsatia.dao;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * App settings kept in SharedPreferences: the launch counter.
 */
public class Preferences {

    private final SharedPreferences preferences;

    private Preferences(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("preferences", Context.MODE_PRIVATE);
    }

    // The context caches its SharedPreferences, so no instance is kept here.
    public static Preferences getIns(Context context) {
        return new Preferences(context);
    }

    public int getIndex() {
        return preferences.getInt("index", 0);
    }

    public void putIndex(int index) {
        preferences.edit().putInt("index", index).apply();
    }
}
