/*
 * Keeps one static Equalizer bound to an audio session, along with the last preset index.
 * initEqualizer releases any earlier effect, then restores either the saved preset or, if that
 * index is out of range, the band levels stored as "level0", "level1" and so on. The other methods
 * pass through to the effect only while it exists and otherwise return 0, "" or null.
 * AppPrefs.getInstance must have been called before initEqualizer, because it reads through
 * peekInstance.
 */
package com.pelnotra.offlinefreemusic.music.downloader.bass;

import android.content.SharedPreferences;
import android.media.audiofx.Equalizer;

public class EqualizerManager {
    private static Equalizer equalizer;
    private static short currentPreset;



    public static String getPresetName(short index) {
        if (equalizer != null) {
            return equalizer.getPresetName(index);
        }
        return "";
    }


    public static void release() {
        if (equalizer != null) {
            equalizer.release();
            equalizer = null;
        }
    }
    public static void initEqualizer(int sessionId) {
        // Freeing the earlier effect first stops two equalizers from staying attached when the
        // session changes.
        release();
        try {

            equalizer = new Equalizer(0, sessionId);
            // load settings
            currentPreset = (short) AppPrefs.peekInstance().getSpinnerPosition();
            // With 5 presets, a spinner position of 2 applies preset 2, while a position of 5 or
            // more falls through to the saved custom band levels.
            if (currentPreset < equalizer.getNumberOfPresets()) {
                usePreset(currentPreset);

            } else {
                for (short i = 0; i < equalizer.getNumberOfBands(); i++) {
                    setBandLevel(i, (short) AppPrefs.peekInstance().getEqualizerPreferences().getInt("level" + i, 0));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * This only persists the level and does not apply it to the effect, so callers also need
     * setBandLevel; nothing is saved while no equalizer exists.
     */
    public static void saveBandLevel(int band, int level) {
        if (equalizer == null)
            return;

        SharedPreferences.Editor editor = AppPrefs.peekInstance().getEqualizerPreferences().edit();
        editor.putInt("level" + band, level);
        editor.commit();
    }

    public static void setBandLevel(short band, short level) {
        if (equalizer != null)
            equalizer.setBandLevel(band, level);
    }



    public static void setEnabled(boolean enabled) {
        if (equalizer != null)
            equalizer.setEnabled(enabled);
    }

    /**
     * Returns 0 when there is no effect, which looks the same as a flat band.
     */
    public static short getBandLevel(short index) {
        if (equalizer == null)
            return 0;
        return equalizer.getBandLevel(index);
    }

    /**
     * Callers must handle the null returned when there is no effect.
     */
    public static short[] getBandLevelRange() {
        if (equalizer != null) {
            return equalizer.getBandLevelRange();
        }
        return null;
    }



    public static short getNumberOfPresets() {
        if (equalizer != null)
            return equalizer.getNumberOfPresets();
        return 0;
    }

    /**
     * A negative index is ignored, and currentPreset is updated before the call, so it changes
     * even if usePreset throws.
     */
    public static void usePreset(short preset){
        if (equalizer != null) {
            if (preset >= 0) {
                try {
                    currentPreset = preset;
                    equalizer.usePreset(preset);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static int getCenterFreq(short band){
        if (equalizer != null) {
            return equalizer.getCenterFreq(band);
        }
                return 0;
    }

    public static short getNumberOfBands(){
        if (equalizer != null) {
            return equalizer.getNumberOfBands();
        }
        return 0;
    }

}
