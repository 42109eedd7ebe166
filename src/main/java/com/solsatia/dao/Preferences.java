package com.solsatia.dao;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * App settings kept in SharedPreferences: the launch counter.
 */
public class Preferences {

    private static Preferences ins;
    private final SharedPreferences preferences;

    private Preferences(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("preferences", Context.MODE_PRIVATE);
    }

    public static synchronized Preferences getIns(Context context) {
        if (ins == null) {
            ins = new Preferences(context);
        }
        return ins;
    }

    public int getIndex() {
        return preferences.getInt("index", 0);
    }

    public void putIndex(int index) {
        preferences.edit().putInt("index", index).apply();
    }
}
