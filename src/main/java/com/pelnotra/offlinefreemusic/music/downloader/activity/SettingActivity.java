/*
 * Shows two switches for booleans stored in the app's default preferences, plus a row that opens
 * the privacy policy screen. Each switch change picks its key from the switch's id and commits the
 * new value at once. onCreate inflates the layout, then runs initViews and setListeners in that
 * order, since the second needs the views the first finds.
 */
package com.pelnotra.offlinefreemusic.music.downloader.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnotra.offlinefreemusic.music.downloader.R;
import com.pelnotra.offlinefreemusic.music.downloader.bass.AppPrefs;
import com.pelnotra.offlinefreemusic.music.downloader.customclass.FontUtils;
import com.pelnotra.offlinefreemusic.music.downloader.customclass.MyApp;

/**
 * The "dark_theme" and "black_theme" settings that AppPrefs reads, as two switches, and a row
 * that opens the privacy policy.
 */
public class SettingActivity extends AppCompatActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener
{
    private Context context = this;

    private Toolbar toolbar;
    private TextView titleText;
    private ImageView backButton;
    private SwitchCompat darkThemeSwitch;
    private SwitchCompat blackThemeSwitch;
    private TextView privacyPolicyText;

    private void initViews()
    {
        toolbar = findViewById(R.id.toolbar);
        // The title and back button are looked up inside the toolbar.
        titleText = toolbar.findViewById(R.id.tvTitle);
        backButton = toolbar.findViewById(R.id.ivBack);
        darkThemeSwitch = findViewById(R.id.swDarkTheme);
        blackThemeSwitch = findViewById(R.id.swBlackTheme);
        privacyPolicyText = findViewById(R.id.tvPrivacyPolicy);

        titleText.setTypeface(FontUtils.getRegularTypeface(context));
        darkThemeSwitch.setTypeface(FontUtils.getRegularTypeface(context));
        blackThemeSwitch.setTypeface(FontUtils.getRegularTypeface(context));
        privacyPolicyText.setTypeface(FontUtils.getRegularTypeface(context));
        titleText.setText("Setting");
    }

    private void setListeners()
    {
        // The stored values are shown before the listeners are set, so showing them stores nothing.
        darkThemeSwitch.setChecked(AppPrefs.getInstance().isDarkTheme());
        blackThemeSwitch.setChecked(AppPrefs.getInstance().isBlackTheme());
        // One callback serves both switches; onCheckedChanged tells them apart by id.
        darkThemeSwitch.setOnCheckedChangeListener(this);
        blackThemeSwitch.setOnCheckedChangeListener(this);
        backButton.setOnClickListener(this);
        privacyPolicyText.setOnClickListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        // Any switch that isn't swDarkTheme maps to "black_theme"; only the two switches are
        // registered.
        String key = buttonView.getId() == R.id.swDarkTheme ? "dark_theme" : "black_theme";
        // commit writes before it returns, unlike apply, so the value is stored by the time the
        // screen moves on.
        MyApp.getDefaultPreferences().edit().putBoolean(key, isChecked).commit();
    }

    @Override
    public void onClick(View v)
    {
        // The back arrow closes the screen; the policy row opens PrivacyPolicyActivity.
        switch (v.getId())
        {
            case R.id.ivBack:
                finish();
                break;
            case R.id.tvPrivacyPolicy:
                startActivity(new Intent(context, PrivacyPolicyActivity.class));
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        initViews();
        setListeners();
    }
}
