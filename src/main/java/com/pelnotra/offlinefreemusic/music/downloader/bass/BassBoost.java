package com.pelnotra.offlinefreemusic.music.downloader.bass;

import android.content.SharedPreferences;

/**
 * Holds one shared BassBoost. Every method is a no-op until init succeeds.
 */
public class BassBoost {
    private static android.media.audiofx.BassBoost bassBoost;

    public static void init(int audioSessionId) {
        if (bassBoost != null) {
            bassBoost.release();
            bassBoost = null;
        }
        try {
            bassBoost = new android.media.audiofx.BassBoost(0, audioSessionId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setEnabled(boolean enabled) {
        if (bassBoost != null)
            bassBoost.setEnabled(enabled);
    }

    /**
     * Applies the strength (0..1000) and stores it under "BassBoost", even if applying throws.
     */
    public static void setStrength(short strength) {
        if (bassBoost == null)
            return;
        try {
            bassBoost.setStrength(strength);
        } catch (Exception e) {
            e.printStackTrace();
        }
        SharedPreferences.Editor editor = AppPrefs.peekInstance().getEqualizerPreferences().edit();
        editor.putInt("BassBoost", strength);
        editor.commit();
    }
}
