/*
 * Opens SongEquilizerActivity from the player and checks its band labels, presets, dials, band
 * bars and on/off switch against the live audio effects and the "Equalizers" preferences.
 * DeviceEqualizer stands in for the audio driver, answering parameter reads and copying a preset's
 * levels onto the bands when a preset is chosen. setUp resets Host, uses PlayerTest's library and
 * playerAt helpers and binds the player service. effect() reaches the app's effect objects by
 * reflection so that each test can read the values the screen applied.
 */
package com.pelnotra.offlinefreemusic.music.downloader;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.LoudnessEnhancer;
import android.media.audiofx.PresetReverb;
import android.media.audiofx.Virtualizer;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.pelnotra.offlinefreemusic.music.downloader.activity.MusicPlayActivity;
import com.pelnotra.offlinefreemusic.music.downloader.activity.SongEquilizerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEqualizer;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Optional;

import static android.os.Looper.getMainLooper;
import static com.pelnotra.offlinefreemusic.music.downloader.PlayerTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Both shadows are in force for every test in the class, so each equalizer the app creates gets
 * DeviceEqualizer's answers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Host.VisualizerLimits.class, EqualizerTest.DeviceEqualizer.class})
public class EqualizerTest {

    /** The audio driver's equalizer: five bands of -15..15 dB and three presets that set the bands. */
    @Implements(Equalizer.class)
    public static class DeviceEqualizer extends ShadowEqualizer {
        /**
         * Index 0 is the preset the effect reports as current by default, so the bands start at
         * Normal's levels.
         */
        static final String[] NAMES = {"Normal", "Rock", "Vocal"};
        /**
         * Levels in millibels, indexed by preset and then band: Rock, for example, puts band 0 at
         * 500 and band 2 at -200.
         */
        static final short[][] LEVELS = {{300, 0, 0, 0, 300}, {500, 300, -200, 300, 500}, {-300, 0, 400, 0, -300}};
        /**
         * Centre frequencies in milliHertz, as Equalizer reports them: 60000 is 60 Hz and 14000000
         * is 14 kHz.
         */
        static final int[] FREQS = {60000, 230000, 910000, 3600000, 14000000};

        /**
         * Native byte order matches how AudioEffect packs its parameter and value buffers.
         */
        static ByteBuffer buf(int size) {
            return ByteBuffer.allocate(size).order(ByteOrder.nativeOrder());
        }

        @Override
        protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer param) {
            // A duplicate with its own order lets the buffer be read without changing the caller's
            // buffer; the parameter id is the int at offset 0.
            ByteBuffer p = param.duplicate().order(ByteOrder.nativeOrder());
            // An 8-byte parameter carries a band or preset index as a second int; shorter ones
            // have none and use index 0.
            int arg = p.limit() >= 8 ? p.getInt(4) : 0;
            switch (p.getInt(0)) {
                // Two shorts, minimum then maximum: -1500..1500 millibels, that is -15..15 dB.
                case Equalizer.PARAM_LEVEL_RANGE: return Optional.of((ByteBuffer) buf(4).putShort((short) -1500).putShort((short) 1500).rewind());
                // Band levels and the current preset read 0 until something is written.
                case Equalizer.PARAM_BAND_LEVEL: case Equalizer.PARAM_CURRENT_PRESET: return Optional.of((ByteBuffer) buf(2).putShort((short) 0).rewind());
                case Equalizer.PARAM_CENTER_FREQ: return Optional.of((ByteBuffer) buf(4).putInt(FREQS[arg]).rewind());
                // Three device presets; the app's spinner adds a fourth entry of its own.
                case Equalizer.PARAM_GET_NUM_OF_PRESETS: return Optional.of((ByteBuffer) buf(2).putShort((short) 3).rewind());
                // The name ends in a zero byte so the reader can tell where the text stops.
                case Equalizer.PARAM_GET_PRESET_NAME: return Optional.of(ByteBuffer.wrap((NAMES[arg] + "\0").getBytes()));
                // Every other parameter keeps ShadowEqualizer's default answer.
                default: return super.getDefaultParameter(param);
            }
        }

        @Implementation
        @Override
        protected int native_setParameter(int psize, byte[] param, int vsize, byte[] value) {
            // The base call stores the written value first, so the preset stays readable; the band
            // writes below go to the same store.
            int r = super.native_setParameter(psize, param, vsize, value);
            // Choosing a preset sets the bands to its levels.
            if (psize == 4 && ByteBuffer.wrap(param).order(ByteOrder.nativeOrder()).getInt(0) == Equalizer.PARAM_CURRENT_PRESET) {
                // The preset index is the value's first short, so choosing Rock (1) writes 500,
                // 300, -200, 300 and 500 to bands 0 to 4.
                short preset = ByteBuffer.wrap(value).order(ByteOrder.nativeOrder()).getShort(0);
                for (int b = 0; b < 5; b++) {
                    // Each band write is an 8-byte parameter (band-level id plus band index) with
                    // a 2-byte level.
                    byte[] band = buf(8).putInt(Equalizer.PARAM_BAND_LEVEL).putInt(b).array();
                    super.native_setParameter(8, band, 2, buf(2).putShort(LEVELS[preset][b]).array());
                }
            }
            // The caller gets the status of the preset write itself, not of the band writes.
            return r;
        }
    }

    MusicPlayActivity player;

    // Every test starts from reset Host state with the player open at the first song and its
    // service bound.
    @Before
    public void setUp() {
        Host.reset();
        library();
        Host.bindPlayerService();
        player = playerAt(0);
    }

    // The player's ivBassVolume button starts the equalizer; it is built from that intent, and the
    // idle lets posted setup work finish before any test reads the views.
    SongEquilizerActivity openEqualizer() {
        player.findViewById(R.id.ivBassVolume).performClick();
        SongEquilizerActivity eq = Robolectric.buildActivity(SongEquilizerActivity.class,
                shadowOf(player).getNextStartedActivity()).setup().get();
        shadowOf(getMainLooper()).idle();
        return eq;
    }

    // The effect of that type held by the app's holder class in its bass package.
    static <T extends AudioEffect> T effect(Class<T> type) {
        // The Equalizer lives in EqualizerManager, and every other effect lives in a class named
        // after it in the bass package; the first static field of the wanted type is returned.
        String holder = type == Equalizer.class ? "EqualizerManager" : type.getSimpleName();
        try {
            for (Field f : Class.forName(R.class.getPackage().getName() + ".bass." + holder).getDeclaredFields()) {
                if (f.getType() == type) return type.cast(ReflectionHelpers.getStaticField(f));
            }
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        // Reached when the holder class has no field of that type, so a renamed field fails
        // loudly.
        throw new AssertionError(holder);
    }

    static SharedPreferences eqPrefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("Equalizers", Context.MODE_PRIVATE);
    }

    static int eqPref(String key) {
        // -1 marks a missing key, so a value the screen never saved cannot pass as a real one.
        return eqPrefs().getInt(key, -1);
    }

    @Test
    public void playerOpensEqualizerWithDialsAndBands() {
        SongEquilizerActivity eq = openEqualizer();
        // Labels come from DeviceEqualizer's milliHertz: 910000 becomes "910Hz" and 14000000
        // becomes "14kHz".
        assertEquals("60Hz", text(eq, R.id.level1));
        assertEquals("910Hz", text(eq, R.id.level3));
        assertEquals("14kHz", text(eq, R.id.level5));
        AppCompatSpinner presets = eq.findViewById(R.id.presets_spinner);
        // Three device presets plus "Custom" at the end.
        assertEquals(4, presets.getCount());
        assertEquals("Rock", presets.getItemAtPosition(1));
        assertEquals("Custom", presets.getItemAtPosition(3));
        // The dials are split over two pages.
        assertEquals(2, ((ViewPager) eq.findViewById(R.id.effect_pager)).getAdapter().getCount());
    }

    @Test
    public void turnedDialsChangeTheEffectsAndComeBack() {
        SongEquilizerActivity eq = openEqualizer();
        View bass = eq.findViewById(R.id.bassboost);
        // The expected strengths, gain and reverb preset below are the values the app derives from
        // these four touch points.
        touch(bass, bass.getWidth() / 2f, 0);
        View virt = eq.findViewById(R.id.virtualizerboost);
        touch(virt, virt.getWidth(), virt.getHeight() / 2f);
        View loud = eq.findViewById(R.id.loudboost);
        touch(loud, 0, loud.getHeight() / 2f);
        View reverb = eq.findViewById(R.id.reverb);
        touch(reverb, reverb.getWidth() / 2f, 0);
        assertEquals(500, effect(BassBoost.class).getRoundedStrength());
        assertEquals(500, eqPref("BassBoost"));
        assertEquals(850, effect(Virtualizer.class).getRoundedStrength());
        assertEquals(850, eqPref("VirtualBoost"));
        assertEquals(15, (int) effect(LoudnessEnhancer.class).getTargetGain());
        assertEquals(15, eqPref("Loud"));
        assertEquals(3, effect(PresetReverb.class).getPreset());
        assertEquals(3, eqPref("PresetReverb"));

        // Reopening must leave every effect at the value its dial set.
        eq.finish();
        openEqualizer();
        assertEquals(500, effect(BassBoost.class).getRoundedStrength());
        assertEquals(850, effect(Virtualizer.class).getRoundedStrength());
        assertEquals(15, (int) effect(LoudnessEnhancer.class).getTargetGain());
        assertEquals(3, effect(PresetReverb.class).getPreset());
    }

    static SeekBar bandBar(SongEquilizerActivity eq, int levelText) {
        // Each band's SeekBar is the first child of the container that also holds its frequency
        // label.
        return (SeekBar) ((ViewGroup) eq.findViewById(levelText).getParent()).getChildAt(0);
    }

    @Test
    public void presetMovesBandsAndBandDragSelectsCustom() {
        SongEquilizerActivity eq = openEqualizer();
        SeekBar band0 = bandBar(eq, R.id.level1), band2 = bandBar(eq, R.id.level3);
        // The bar spans the 3000 millibels from -1500 to 1500, and progress is level plus 1500:
        // Normal's 300 on band 0 gives 1800.
        assertEquals(3000, band0.getMax());
        assertEquals(1800, band0.getProgress());
        AppCompatSpinner presets = eq.findViewById(R.id.presets_spinner);
        // Choosing Rock makes DeviceEqualizer write Rock's levels: band 0 becomes 500 + 1500 =
        // 2000 and band 2 becomes -200 + 1500 = 1300.
        presets.setSelection(1);
        shadowOf(getMainLooper()).idle();
        assertEquals(2000, band0.getProgress());
        assertEquals(1300, band2.getProgress());
        // The chosen spinner position is kept in the default shared preferences.
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(eq).getInt("spinner_position", -1));

        // Dragging a band by hand is what moves the spinner to Custom.
        touch(band2, band2.getWidth() / 2f, 0);
        shadowOf(getMainLooper()).idle();
        assertEquals(1500, effect(Equalizer.class).getBandLevel((short) 2));
        assertEquals(1500, eqPref("level2"));
        assertEquals(3, presets.getSelectedItemPosition());
        // Custom puts the saved levels on the bars and on the effect alike, now and on reopening.
        assertEquals(1500, band0.getProgress());
        assertEquals(0, effect(Equalizer.class).getBandLevel((short) 0));
        eq.finish();
        openEqualizer();
        assertEquals(1500, effect(Equalizer.class).getBandLevel((short) 2));
        assertEquals(0, effect(Equalizer.class).getBandLevel((short) 0));
    }

    @Test
    public void switchTurnsAllEffectsOnAndOffAndIsRemembered() {
        SongEquilizerActivity eq = openEqualizer();
        SwitchCompat onOff = eq.findViewById(R.id.switch_button);
        assertFalse(onOff.isChecked());
        assertFalse(effect(Equalizer.class).getEnabled());
        // One switch enables all five effects together and saves its state as "eqswitch".
        onOff.performClick();
        assertTrue(eqPrefs().getBoolean("eqswitch", false));
        for (AudioEffect e : new AudioEffect[]{effect(Equalizer.class), effect(BassBoost.class),
                effect(Virtualizer.class), effect(LoudnessEnhancer.class), effect(PresetReverb.class)}) {
            assertTrue(e.getEnabled());
        }
        eq.finish();
        // The reopened screen reads the saved switch state rather than starting unchecked.
        eq = openEqualizer();
        onOff = eq.findViewById(R.id.switch_button);
        assertTrue(onOff.isChecked());
        assertTrue(effect(BassBoost.class).getEnabled());
        // Turning the switch off disables the effects again and saves false.
        onOff.performClick();
        assertFalse(effect(Virtualizer.class).getEnabled());
        assertFalse(eqPrefs().getBoolean("eqswitch", true));
    }
}
