package com.pelnotra.offlinefreemusic.music.downloader.bass;

import android.content.SharedPreferences;

/**
 * Holds one shared LoudnessEnhancer. Every method is a no-op until init succeeds.
 */
public class LoudnessEnhancer {
    private static android.media.audiofx.LoudnessEnhancer loudnessEnhancer;

    public static void init(int audioSessionId) {
        if (loudnessEnhancer != null) {
            loudnessEnhancer.release();
            loudnessEnhancer = null;
        }
        try {
            loudnessEnhancer = new android.media.audiofx.LoudnessEnhancer(audioSessionId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setEnabled(boolean enabled) {
        if (loudnessEnhancer != null)
            loudnessEnhancer.setEnabled(enabled);
    }

    /**
     * Applies the gain in millibels and stores it under "Loud", even if applying throws.
     */
    public static void setTargetGain(int gain) {
        if (loudnessEnhancer == null)
            return;
        try {
            loudnessEnhancer.setTargetGain(gain);
        } catch (Exception e) {
            e.printStackTrace();
        }
        SharedPreferences.Editor editor = AppPrefs.peekInstance().getEqualizerPreferences().edit();
        editor.putInt("Loud", gain);
        editor.commit();
    }
}
