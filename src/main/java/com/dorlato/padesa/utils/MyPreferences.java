package com.dorlato.padesa.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stores String flags (keyed by table name) in the app's SharedPreferences.
 */
public class MyPreferences {

    private static final String PREFS_NAME = "MyPreferences";

    private SharedPreferences preferences;

    public MyPreferences(Context context) {
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public void saveData(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }
}
