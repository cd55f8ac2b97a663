/*
 * Reads, writes and removes string entries in a named private SharedPreferences file. Reads and
 * removals open the file on each call. Writes go through one static editor that beginEdit creates,
 * so putString writes to whichever file beginEdit last named.
 */
package com.pelnotra.offlinefreemusic.music.downloader.customclass;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefUtils {


    /**
     * This editor is shared by all callers and is null until beginEdit runs.
     */
    private static SharedPreferences.Editor editor;

    public static String getString(Context context, String fileName, String key) {
        // Returns null when the key is absent.
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE).getString(key, null);
    }

    /**
     * Must run before putString, which writes through this stored editor, bound to the file named
     * by fileName.
     */
    @SuppressLint("CommitPrefEdits")
    public static void beginEdit(Context context, String fileName) {
        editor = context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit();
    }

    public static void putString(String key, String value) {
        editor.putString(key, value);
        // commit writes synchronously, so the value is stored when putString returns, while
        // removeKey uses apply, which writes in the background.
        editor.commit();
    }

    public static void removeKey(Context context, String fileName, String key) {
        context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit().remove(key).apply();
    }
}
