package com.pelnotra.offlinefreemusic.music.downloader.bass;

import android.content.SharedPreferences;

/**
 * Holds one shared Virtualizer. Every method is a no-op until init succeeds.
 */
public class Virtualizer {
    private static android.media.audiofx.Virtualizer virtualizer;

    public static void init(int audioSessionId) {
        if (virtualizer != null) {
            virtualizer.release();
            virtualizer = null;
        }
        try {
            virtualizer = new android.media.audiofx.Virtualizer(0, audioSessionId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setEnabled(boolean enabled) {
        if (virtualizer != null)
            virtualizer.setEnabled(enabled);
    }

    /**
     * Applies the strength (0..1000) and stores it under "VirtualBoost", even if applying throws.
     */
    public static void setStrength(short strength) {
        if (virtualizer == null)
            return;
        try {
            virtualizer.setStrength(strength);
        } catch (Exception e) {
            e.printStackTrace();
        }
        SharedPreferences.Editor editor = AppPrefs.peekInstance().getEqualizerPreferences().edit();
        editor.putInt("VirtualBoost", strength);
        editor.commit();
    }
}
