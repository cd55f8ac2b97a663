package com.pelnotra.offlinefreemusic.music.downloader.customclass;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefUtils {


    private static SharedPreferences.Editor editor;

    public static String getString2(Context context, String key, String defValue) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(key, Context.MODE_PRIVATE);
        return sharedPreferences.getString(defValue, null);
    }

    /**
     * Must run before putString, which writes through this stored editor, bound to the file named
     * by key.
     */
    @SuppressLint("CommitPrefEdits")
    public static void beginEdit(Context context, String key) {
        editor = context.getSharedPreferences(key, Context.MODE_PRIVATE).edit();
    }

    public static void putString(String key, String value) {
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Here key names the preferences file and value names the entry removed.
     */
    public static void removeKey(Context context, String key, String value) {
        context.getSharedPreferences(key, Context.MODE_PRIVATE).edit().remove(value).apply();
    }
}
