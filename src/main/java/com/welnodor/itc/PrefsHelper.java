package com.welnodor.itc;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes values in a named private SharedPreferences file. Every method takes the
 * Context to use, because the constructor runs inside a Service's constructor, before the service
 * has a context: the context given there is only kept, never used.
 */
public class PrefsHelper {
    Context context;

    public PrefsHelper(Context context) {
        this.context = context;
    }

    private SharedPreferences prefs(Context context, String fileName) {
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    public String getString(Context context, String fileName, String key, String defaultValue) {
        return prefs(context, fileName).getString(key, defaultValue);
    }

    public void putString(Context context, String fileName, String key, String value) {
        prefs(context, fileName).edit().putString(key, value).apply();
    }

    public int getInt(Context context, String fileName, String key, int defaultValue) {
        return prefs(context, fileName).getInt(key, defaultValue);
    }

    public void putInt(Context context, String fileName, String key, int value) {
        prefs(context, fileName).edit().putInt(key, value).apply();
    }

    public void putLong(Context context, String fileName, String key, long value) {
        prefs(context, fileName).edit().putLong(key, value).apply();
    }

    public void remove(Context context, String fileName, String key) {
        prefs(context, fileName).edit().remove(key).apply();
    }
}
