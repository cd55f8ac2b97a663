/*
 * Builds the equalizer screen: five vertical band sliders, a preset spinner, an on/off switch and
 * a two-page pager of effect dials for bass boost, virtualizer, loudness and reverb. onCreateView
 * first initializes every effect on the player's audio session, then initViews inflates the pages
 * and runs each setup method. Each setup method restores its saved value from AppPrefs and
 * registers a listener that pushes later user changes to the matching effect class. The band
 * sliders and the spinner drive each other: dragging a slider selects the trailing "Custom" entry,
 * and choosing an entry moves the sliders.
 */
package com.pelnotra.offlinefreemusic.music.downloader.equalizer;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import b.a.a.a.i;

import com.h6ah4i.android.widget.verticalseekbar.VerticalSeekBar;
import com.pelnotra.offlinefreemusic.music.downloader.R;
import com.pelnotra.offlinefreemusic.music.downloader.Service.ServicePlayMusic;
import com.pelnotra.offlinefreemusic.music.downloader.adapters.ViewPagerAdapter;
import com.pelnotra.offlinefreemusic.music.downloader.bass.AppPrefs;
import com.pelnotra.offlinefreemusic.music.downloader.bass.BassBoost;
import com.pelnotra.offlinefreemusic.music.downloader.bass.EqView;
import com.pelnotra.offlinefreemusic.music.downloader.bass.EqualizerManager;
import com.pelnotra.offlinefreemusic.music.downloader.bass.LoudnessEnhancer;
import com.pelnotra.offlinefreemusic.music.downloader.bass.PresetReverb;
import com.pelnotra.offlinefreemusic.music.downloader.bass.Virtualizer;
import com.pelnotra.offlinefreemusic.music.downloader.customclass.FontUtils;

import java.util.ArrayList;
import java.util.List;

public class EqualizerFragment extends android.support.v4.app.Fragment implements View.OnClickListener {
    private final String TAG = EqualizerFragment.class.getSimpleName();
    /**
     * One slot per band slider in the layout; setupBands fills index i with the bar for band i,
     * and the preset listener only writes indices below this length.
     */
    private VerticalSeekBar[] seekBars = new VerticalSeekBar[5];
    private ImageView backButton;
    private AppCompatSpinner presetsSpinner;
    private SwitchCompat enableSwitch;
    private EqView bassBoostView;
    private EqView virtualizerView;
    private EqView loudnessView;
    private EqView reverbView;
    private ViewPager effectPager;
    /**
     * Pager pages in display order: index 0 holds the bass, virtualizer and loudness dials, index
     * 1 holds the reverb dial.
     */
    private List<View> pages;
    private ViewPagerAdapter pagerAdapter;
    private ArrayAdapter<String> presetsAdapter;
    private TextView frequencyText;
    /**
     * Working references that setupBands reassigns on each loop pass; after setup they point at
     * the last band's bar and label.
     */
    private VerticalSeekBar seekBar;
    private View reverbPage;
    private View bassBoostPage;
    /**
     * Last values computed by the dial listeners; the setup methods declare locals with the same
     * names, so the restore code there does not touch these fields.
     */
    private int loudnessLevel;
    private short bassBoostLevel;
    private short virtualizerLevel;
    private short reverbLevel;

    /**
     * Applies one flag to all five effects, so the switch turns the whole chain on or off
     * together.
     */
    private void setEffectsEnabled(Boolean enabled) {
        EqualizerManager.setEnabled(enabled);
        BassBoost.setEnabled(enabled);
        Virtualizer.setEnabled(enabled);
        LoudnessEnhancer.setEnabled(enabled);
        PresetReverb.setEnabled(enabled);
    }

    /**
     * Returns 0 when ServicePlayMusic has no player yet; onCreateView passes that 0 to every
     * effect init call.
     */
    private int getAudioSessionId() {
        if (ServicePlayMusic.mediaPlayer != null) {
            return ServicePlayMusic.mediaPlayer.getAudioSessionId();
        } else {
            return 0;
        }
    }

    private void bindBackButton() {
        backButton.setOnClickListener(this);
    }

    /**
     * Does nothing if the layout has no switch view; otherwise the persisted flag decides both the
     * switch state and whether the effects start enabled.
     */
    private void setupSwitch() {

        if (enableSwitch != null) {
            // The flag is written back and applied right away, so effects created in onCreateView
            // match the stored state before the user touches anything.
            enableSwitch.setChecked(AppPrefs.peekInstance().isEqualizerOn());

            if (enableSwitch.isChecked()) {
                AppPrefs.peekInstance().setEqualizerSwitch(true);
                setEffectsEnabled(true);
            } else {
                AppPrefs.peekInstance().setEqualizerSwitch(false);
                setEffectsEnabled(false);
            }


            // CompoundButton toggles its checked state before the click listener runs, so
            // isChecked here is already the new value chosen by the user.
            enableSwitch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (enableSwitch.isChecked()) {
                        AppPrefs.peekInstance().setEqualizerSwitch(true);
                        setEffectsEnabled(true);
                    } else {
                        AppPrefs.peekInstance().setEqualizerSwitch(false);
                        setEffectsEnabled(false);
                    }
                }
            });
        }
    }

    /**
     * With n built-in presets the list holds those n names followed by "Custom", so "Custom" sits
     * at index n; with zero presets the list is empty.
     */
    private List<String> loadPresetNames() {

        List<String> presets = new ArrayList<>();

        // Zero presets skips the loop and the "Custom" entry, which makes setupPresets leave the
        // spinner without an adapter.
        final short numberOfPreset = EqualizerManager.getNumberOfPresets();
        if (numberOfPreset != 0) {
            for (short i = 0; i < numberOfPreset; i++) {
                presets.add(EqualizerManager.getPresetName(i));
                Log.d(TAG, i + presets.get(i));
            }
            // The index of this entry equals the preset count, which is the value setupBands
            // selects when a slider is dragged and which the preset listener treats as the saved
            // custom levels.
            presets.add("Custom");
        }

        return presets;
    }

    /**
     * Dial progress and stored strength use a factor of 50 in each direction: percent 20 gives
     * strength 1000, and a stored 1000 gives back (1000 * 20) / 1000 = 20.
     */
    private void setupBassBoost() {
        bassBoostView.setOnProgressChangedListener(new EqView.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(int percent) {
                bassBoostLevel = (short) (percent * 50.0f);
                BassBoost.setStrength(bassBoostLevel);
            }
        });

        final SharedPreferences preferences = AppPrefs.peekInstance().getEqualizerPreferences();
        int bassBoostLevel = preferences.getInt("BassBoost", 0);
        // Integer division drops small strengths: a stored 400 gives progress 8, but a stored 40
        // gives 800 / 1000 = 0.
        int progress = (bassBoostLevel * 20) / 1000;
        if (progress > 0) {
            bassBoostView.setProgress(progress);
            BassBoost.setStrength((short) bassBoostLevel);
        } else {
            bassBoostView.setProgress(1);
        }
        // Label typeface always set; the secondary color applies only under the dark or black
        // theme.
        bassBoostView.getTextPaint().setTypeface(FontUtils.getRegularTypeface(EqualizerFragment.this.getContext()));
        if (AppPrefs.peekInstance().isDarkTheme() || AppPrefs.peekInstance().isBlackTheme()) {
            bassBoostView.getTextPaint().setColor(android.support.v4.content.ContextCompat.getColor(EqualizerFragment.this.getContext(), R.color.colorSecondary));
        }
        bassBoostView.setLabel("BASS");
    }

    /**
     * Dial progress maps to a reverb preset index with a factor of 0.3 (percent 10 gives preset
     * 3), and a stored preset p is shown as (p * 20) / 6, so a stored 6 gives progress 20.
     */
    private void setupReverb() {
        reverbView.setOnProgressChangedListener(new EqView.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(int percent) {
                // The float product is truncated by the short cast, so percent 9 gives 2.7 and
                // becomes preset 2.
                reverbLevel = (short) (0.3f * percent);
                PresetReverb.setPreset(reverbLevel);
            }
        });

        final SharedPreferences preferences = AppPrefs.peekInstance().getEqualizerPreferences();
        int reverbLevel = preferences.getInt("PresetReverb", 0);
        // A stored 0 gives progress 0, so the dial is set to 1 and no preset is applied from
        // storage.
        int progress = (reverbLevel * 20) / 6;
        if (progress > 0) {
            reverbView.setProgress(progress);
            PresetReverb.setPreset((short) reverbLevel);
        } else {
            reverbView.setProgress(1);
        }
        reverbView.getTextPaint().setTypeface(FontUtils.getRegularTypeface(EqualizerFragment.this.getContext()));
        if (AppPrefs.peekInstance().isDarkTheme() || AppPrefs.peekInstance().isBlackTheme()) {
            reverbView.getTextPaint().setColor(android.support.v4.content.ContextCompat.getColor(EqualizerFragment.this.getContext(), R.color.colorSecondary));
        }
        reverbView.setLabel("REVERB");
    }

    /**
     * Same 50-to-1 scaling as bass boost, read from the "VirtualBoost" key: percent 20 sets
     * strength 1000, and a stored 1000 restores progress 20.
     */
    private void setupVirtualizer() {
        virtualizerView.setOnProgressChangedListener(new EqView.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(int percent) {
                // Percent 5 gives strength 250, which is also kept in the virtualizerLevel field.
                virtualizerLevel = (short) (percent * 50.0f);
                Virtualizer.setStrength(virtualizerLevel);
            }
        });

        virtualizerView.setLabel("VIRTUAL");
        final SharedPreferences preferences = AppPrefs.peekInstance().getEqualizerPreferences();
        int virtualizerLevel = preferences.getInt("VirtualBoost", 0);
        // As with bass boost, stored strengths under 50 give progress 0 and fall to the default
        // dial position of 1.
        int progress = (virtualizerLevel * 20) / 1000;
        if (progress > 0) {
            virtualizerView.setProgress(progress);
            Virtualizer.setStrength((short) virtualizerLevel);
        } else {
            virtualizerView.setProgress(1);
        }
        virtualizerView.getTextPaint().setTypeface(FontUtils.getRegularTypeface(EqualizerFragment.this.getContext()));
        if (AppPrefs.peekInstance().isDarkTheme() || AppPrefs.peekInstance().isBlackTheme()) {
            virtualizerView.getTextPaint().setColor(android.support.v4.content.ContextCompat.getColor(EqualizerFragment.this.getContext(), R.color.colorSecondary));
        }
    }

    /**
     * Loudness uses a factor of 5: percent 20 gives target gain 100, and a stored gain of 100 is
     * shown as (100 * 20) / 100 = 20.
     */
    private void setupLoudness() {
        loudnessView.setOnProgressChangedListener(new EqView.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(int percent) {
                // The product is cast to short and then widened back into the int field.
                loudnessLevel = (short) (percent * 5.0f);
                LoudnessEnhancer.setTargetGain(loudnessLevel);
            }
        });

        final SharedPreferences preferences = AppPrefs.peekInstance().getEqualizerPreferences();
        int loudnessLevel = preferences.getInt("Loud", 0);
        // A stored gain below 5 gives progress 0, so the dial shows 1 and the gain is not applied
        // from storage.
        int progress = (loudnessLevel * 20) / 100;
        if (progress > 0) {
            loudnessView.setProgress(progress);
            LoudnessEnhancer.setTargetGain(loudnessLevel);
        } else {
            loudnessView.setProgress(1);
        }
        loudnessView.getTextPaint().setTypeface(FontUtils.getRegularTypeface(EqualizerFragment.this.getContext()));
        loudnessView.setLabel("LOUDNESS");

        if (AppPrefs.peekInstance().isDarkTheme() || AppPrefs.peekInstance().isBlackTheme()) {
            loudnessView.getTextPaint().setColor(android.support.v4.content.ContextCompat.getColor(EqualizerFragment.this.getContext(), R.color.colorSecondary));
        }
    }

    /**
     * Must run after the effects are initialized, because the setup calls below read preset and
     * band counts and apply stored strengths through them.
     */
    private void initViews(View view) {
        backButton = (ImageView) view.findViewById(R.id.ivBack);
        enableSwitch = (SwitchCompat) view.findViewById(R.id.switch_button);
        effectPager = (ViewPager) view.findViewById(R.id.effect_pager);

        // Inflating against a throwaway LinearLayout with attach set to false gives layout params
        // without adding the page to any parent, leaving the pager adapter free to attach it.
        bassBoostPage = LayoutInflater.from(EqualizerFragment.this.getContext()).
                inflate(R.layout.eq_view, new LinearLayout(EqualizerFragment.this.getContext()), false);

        bassBoostView = (EqView) bassBoostPage.findViewById(R.id.bassboost);
        virtualizerView = (EqView) bassBoostPage.findViewById(R.id.virtualizerboost);
        loudnessView = (EqView) bassBoostPage.findViewById(R.id.loudboost);

        reverbPage = LayoutInflater.from(EqualizerFragment.this.getContext()).
                inflate(R.layout.eq_views, new LinearLayout(EqualizerFragment.this.getContext()), false);
        reverbView = (EqView) reverbPage.findViewById(R.id.reverb);


        // The list order fixes which page the pager shows first.
        pages = new ArrayList<>(2);
        pages.add(bassBoostPage);
        pages.add(reverbPage);
        pagerAdapter = new ViewPagerAdapter(pages);
        effectPager.setAdapter(pagerAdapter);

        // setupBands runs before setupPresets, so presetsSpinner is still null here; the slider
        // listener only reads it later, when a user drag happens after setupPresets has assigned
        // it.
        setupSwitch();
        setupBassBoost();
        setupBands(view);
        setupPresets(view);
        setupVirtualizer();
        setupLoudness();
        setupReverb();

        final i config = new i();
        config.a(500L);
        config.a(20);

        b.a.a.a.e sequence = new b.a.a.a.e(EqualizerFragment.this.getActivity(), "800");
        sequence.a(config);
        sequence.a(enableSwitch, "Enabled/Disable activity_equalizer", "GOT IT");
        sequence.a(effectPager, "Slide iv_done/left to see effects", "GOT IT");
        sequence.a(new b.a.a.a.e.a_2() {
            @Override
            public void a(b.a.a.a.f showcaseView, int itemCount) {
                config.a(500L);
            }
        });

        sequence.b();
    }

    /**
     * Nothing is wired when loadPresetNames returns an empty list, so the spinner then has no
     * adapter and no listener.
     */
    private void setupPresets(View view) {
        presetsSpinner = (AppCompatSpinner) view.findViewById(R.id.presets_spinner);

        final List<String> presets = loadPresetNames();

        if (presets != null && presets.size() != 0) {

            presetsAdapter = new ArrayAdapter<String>(EqualizerFragment.this.getContext(), android.R.layout.simple_spinner_item);
            presetsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            for (int i = 0; i < presets.size(); i++) {
                presetsAdapter.add(presets.get(i));
                presetsSpinner.setAdapter(presetsAdapter);
            }

            // A saved position past the end of the list, such as one saved when more presets
            // existed, is ignored and the spinner keeps its default selection.
            final int spinnerPosition = AppPrefs.peekInstance().getSpinnerPosition();
            if (spinnerPosition < presets.size()) {
                presetsSpinner.setSelection(spinnerPosition);
            }

            presetsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                    // Every selection is persisted first, so setupBands can later tell a built-in
                    // preset from "Custom" by comparing the saved index with the preset count.
                    if (position < presets.size()) {
                        AppPrefs.peekInstance().saveSpinnerPosition(position);
                        final short numberOfPreset = EqualizerManager.getNumberOfPresets();
                        final short numberOfBands = EqualizerManager.getNumberOfBands();
                        // A count of -1 is checked for and treated as "equalizer not available",
                        // which skips all band updates.
                        if (numberOfPreset != -1 && numberOfBands != -1) {
                            // A built-in preset is applied first, and then each band level is read
                            // back so the sliders show what the preset set.
                            if (position < numberOfPreset) {
                                EqualizerManager.usePreset((short) position);
                                for (short j = 0; j < numberOfBands; j++) {
                                    final short[] bandLevelRange = EqualizerManager.getBandLevelRange();
                                    final short level = EqualizerManager.getBandLevel(j);
                                    if (bandLevelRange != null && j < seekBars.length) {
                                        // Progress is the level minus the range minimum;
                                        // setProgress from code reports fromUser as false, so the
                                        // slider listener does not save this level or move the
                                        // spinner again.
                                        seekBars[j].setProgress(level - bandLevelRange[0]);
                                    }
                                }
                            } else {
                                // The entry after the built-in presets is "Custom": restore the saved band levels
                                Log.d(TAG, "Error buddy");

                                // For the "Custom" entry each band's level is read from the
                                // "level" + k preference, defaulting to 0, and is written both to
                                // the equalizer and to the slider.
                                for (int k = 0; k < numberOfBands; k++) {
                                    final short[] bandLevelRange = EqualizerManager.getBandLevelRange();
                                    if (bandLevelRange != null && k < seekBars.length) {
                                        EqualizerManager.setBandLevel((short) k, (short) AppPrefs.peekInstance().getEqualizerPreferences().getInt("level" + k, 0));
                                        seekBars[k].setProgress(AppPrefs.peekInstance().getEqualizerPreferences().getInt("level" + k, 0) - bandLevelRange[0]);
                                    }
                                }
                            }
                        }
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
        }
    }

    /**
     * Only bands 0 to 4 have slider and label views in the layout; any exception inside the loop
     * is caught once outside it, which ends setup of the remaining bands and logs the failure.
     */
    private void setupBands(View view) {
        try {
            // The band count is queried again on every pass, and bandId is copied into a final
            // local so the listener created in this pass can use it.
            for (short i = 0; i < EqualizerManager.getNumberOfBands(); i++) {
                final short bandId = i;
                final short[] bandLevelRange = EqualizerManager.getBandLevelRange();
                seekBar = new VerticalSeekBar(EqualizerFragment.this.getContext());

                frequencyText = new TextView(EqualizerFragment.this.getContext());
                // The freshly created bar and text view are replaced by the layout's views for
                // bands 0 to 4; only a band outside that range would keep the created ones.
                switch (bandId) {
                    case 0:
                        seekBar = (VerticalSeekBar) view.findViewById(R.id.seek_bar1);
                        frequencyText = (TextView) view.findViewById(R.id.level1);
                        break;
                    case 1:
                        seekBar = (VerticalSeekBar) view.findViewById(R.id.seek_bar2);
                        frequencyText = (TextView) view.findViewById(R.id.level2);
                        break;
                    case 2:
                        seekBar = (VerticalSeekBar) view.findViewById(R.id.seek_bar3);
                        frequencyText = (TextView) view.findViewById(R.id.level3);
                        break;
                    case 3:
                        seekBar = (VerticalSeekBar) view.findViewById(R.id.seek_bar4);
                        frequencyText = (TextView) view.findViewById(R.id.level4);
                        break;
                    case 4:
                        seekBar = (VerticalSeekBar) view.findViewById(R.id.seek_bar5);
                        frequencyText = (TextView) view.findViewById(R.id.level5);
                        break;
                }
                // Storing the bar at its band index is what lets the preset listener move it
                // later.
                seekBars[bandId] = seekBar;
                seekBar.setId(bandId);

                if (!AppPrefs.peekInstance().isDarkTheme() && !AppPrefs.peekInstance().isBlackTheme()) {
                    seekBar.setThumb(android.support.v4.content.ContextCompat.getDrawable(EqualizerFragment.this.getContext(), R.drawable.iv_seekbar_thumb));
                    seekBar.setProgressTintMode(PorterDuff.Mode.SRC_ATOP);
                    seekBar.setBackgroundTintMode(PorterDuff.Mode.SRC_ATOP);
                } else {
                    seekBar.setThumb(android.support.v4.content.ContextCompat.getDrawable(EqualizerFragment.this.getContext(), R.drawable.iv_seekbar_thumb));
                    seekBar.setProgressTintMode(PorterDuff.Mode.SRC_ATOP);
                    seekBar.setBackgroundTintMode(PorterDuff.Mode.SRC_ATOP);
                }

                if (bandLevelRange != null) {
                    // Seek bar progress is the band level shifted so that the lowest level is 0
                    seekBar.setMax(bandLevelRange[1] - bandLevelRange[0]);

                    // A saved spinner index below the preset count means a built-in preset was
                    // last chosen, so the sliders show the equalizer's current levels; otherwise
                    // they show the levels saved for "Custom".
                    if (AppPrefs.peekInstance().getSpinnerPosition() < EqualizerManager.getNumberOfPresets()) {
                        seekBars[bandId].setProgress(EqualizerManager.getBandLevel(bandId) - bandLevelRange[0]);
                    } else {
                        seekBars[bandId].setProgress(AppPrefs.peekInstance().getEqualizerPreferences().getInt("level" + bandId, 0) - bandLevelRange[0]);
                    }
                }

                // The value is divided as milliHertz: 60000 gives "60Hz", 14000000 gives "14kHz",
                // and 3600000 gives "3kHz" because integer division drops the fraction.
                final int milliHertz = EqualizerManager.getCenterFreq(bandId);
                if (milliHertz < 1000000) {

                    frequencyText.setText(milliHertz / 1000 + "Hz");
                } else {

                    frequencyText.setText(milliHertz / 1000000 + "kHz");
                }

                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        try {
                            // Only drags by the user are handled, so programmatic setProgress
                            // calls from the preset listener do not loop back into saving or
                            // re-selecting.
                            if (fromUser && bandLevelRange != null) {
                                // Inverse of the restore mapping: with a range of -1500 to 1500,
                                // progress 1800 becomes level 300.
                                final int level = seekBar.getProgress() + bandLevelRange[0];
                                EqualizerManager.setBandLevel(bandId, (short) (level));
                                // Moving the spinner to index n, the "Custom" entry, marks the
                                // sliders as no longer matching a built-in preset; with zero
                                // presets it selects 0.
                                presetsSpinner.setSelection(EqualizerManager.getNumberOfPresets() != 0 ? EqualizerManager.getNumberOfPresets() : 0);
                                // The level is saved after the spinner change, so it is what
                                // "Custom" and setupBands read back from the "level" preferences
                                // later.
                                EqualizerManager.saveBandLevel(bandId, level);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                    }
                });
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "Failed to init eq");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Effects are created before the views so the restore code in the setup methods has live
        // effect objects to configure.
        View view = inflater.inflate(R.layout.fragment_equilizer, container, false);
        int audioSessionId = getAudioSessionId();
        EqualizerManager.initEqualizer(audioSessionId);
        BassBoost.init(audioSessionId);
        Virtualizer.init(audioSessionId);
        LoudnessEnhancer.init(audioSessionId);
        // Unlike the other effects, the reverb init call takes no session id.
        PresetReverb.init();


        // The back button field is only assigned inside initViews, so the listener has to be bound
        // after it.
        initViews(view);
        bindBackButton();


        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Returns early when the fragment is detached from an activity; nothing else runs here.
        Activity activity = EqualizerFragment.this.getActivity();
        if (activity == null) {
            return;
        }

    }

    @Override
    public void onClick(View view) {
        // Only the back arrow is routed to this listener, and it finishes the hosting activity
        // rather than popping the fragment.
        switch (view.getId()) {
            case R.id.ivBack:
                EqualizerFragment.this.getActivity().finish();
        }
    }
}
