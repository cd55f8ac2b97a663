package com.pelnotra.offlinefreemusic.music.downloader.bass;

import android.content.SharedPreferences;

/**
 * Holds one shared PresetReverb. Every method is a no-op until init succeeds.
 */
public class PresetReverb {
    private static android.media.audiofx.PresetReverb presetReverb;

    public static void init() {
        if (presetReverb != null) {
            presetReverb.release();
            presetReverb = null;
        }
        try {
            // Session 0 puts the reverb on the output mix.
            presetReverb = new android.media.audiofx.PresetReverb(0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setEnabled(boolean enabled) {
        if (presetReverb != null)
            presetReverb.setEnabled(enabled);
    }

    /**
     * Applies the preset (0..6) and stores it under "PresetReverb", even if applying throws.
     */
    public static void setPreset(short preset) {
        if (presetReverb == null)
            return;
        try {
            presetReverb.setPreset(preset);
        } catch (Exception e) {
            e.printStackTrace();
        }
        SharedPreferences.Editor editor = AppPrefs.peekInstance().getEqualizerPreferences().edit();
        editor.putInt("PresetReverb", preset);
        editor.commit();
    }
}
