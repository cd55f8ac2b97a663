/*
 * Reads and writes one JSON string under sAppsJson in the sMUSIC_PLAYER_PREFERENCES file.
 */
package com.pelnotra.offlinefreemusic.music.downloader.customclass;

import android.content.Context;

/**
 * Keeps the JSON of the apps list that AppActivity caches.
 */
public class JsonStorage {

    public static String getJson(Context context) {
        String json = SharedPrefUtils.getString(context, "sMUSIC_PLAYER_PREFERENCES", "sAppsJson");
        // When nothing is stored, this gives an empty string, never null.
        return json == null ? "" : json;
    }

    public static void saveJson(Context context, String json) {
        // Selects the file the next putString writes to, so it must come first.
        SharedPrefUtils.beginEdit(context, "sMUSIC_PLAYER_PREFERENCES");
        SharedPrefUtils.putString("sAppsJson", json);
    }
}
