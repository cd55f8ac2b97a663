/*
 * Shows nine background images in a three-column grid and saves the one picked as the app skin.
 * onCreate handles the shared interstitial, then init binds views, sets the title and back
 * listener, and fills the grid 100 ms later. A pick updates the preview at once and stores its
 * drawable id as text under sSkinChooseBG, which SongDetailActivity reads back when it loads.
 */
package com.pelnotra.offlinefreemusic.music.downloader.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.InterstitialAd;
import com.pelnotra.offlinefreemusic.music.downloader.R;
import com.pelnotra.offlinefreemusic.music.downloader.adapters.SkinAdapter;
import com.pelnotra.offlinefreemusic.music.downloader.customclass.AdConfig;
import com.pelnotra.offlinefreemusic.music.downloader.customclass.AdManager;
import com.pelnotra.offlinefreemusic.music.downloader.customclass.FontUtils;
import com.pelnotra.offlinefreemusic.music.downloader.customclass.SharedPrefUtils;
import com.pelnotra.offlinefreemusic.music.downloader.data.Skin;

import java.util.ArrayList;

public class ThemeListActivity extends AppCompatActivity implements View.OnClickListener, SkinAdapter.SkinSelectListener {
    private static final String TAG = "ThemeListActivity";

    private Context context = ThemeListActivity.this;

    private Toolbar toolbar;
    private ImageView backButton;
    private TextView titleView;
    private ImageView skinBackgroundView;
    private RecyclerView skinsRecycler;

    private ArrayList<Skin> skins;
    /**
     * Built once in onCreate, and showAd keeps its isAdEnabled answer.
     */
    AdConfig adConfig;
    Boolean showAd = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme);
        // The caller gets RESULT_OK however this screen is left.
        setResult(RESULT_OK);
        adConfig = new AdConfig(getApplicationContext());
        // The interstitial is handled only when the config allows it. HomeActivity.shouldRefresh
        // is set only on the branch that calls show(). Otherwise a new interstitial is requested.
        showAd = adConfig.isAdEnabled();
        InterstitialAd interstitialAd = AdManager.getInstance().getInterstitialAd();

        if (showAd) {
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
                HomeActivity.shouldRefresh = true;
            } else {
                AdManager.getInstance().loadInterstitial(this);
            }
        }

        init();
    }

    private void bindViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Unlike in SongDetailActivity, these are looked up in the whole layout rather than inside
        // the toolbar.
        backButton = (ImageView) findViewById(R.id.ivBack);
        titleView = (TextView) findViewById(R.id.tvTitle);

        skinBackgroundView = (ImageView) findViewById(R.id.ivSkinChooseBG);
        skinsRecycler = (RecyclerView) findViewById(R.id.rvSkinChoose);
    }

    private void setTypefaces() {
        titleView.setTypeface(FontUtils.getRegularTypeface(context));
        titleView.setText("Choose Background");
    }

    private void setListeners() {
        backButton.setOnClickListener(this);
    }

    /**
     * Every skin starts unselected. List order sets grid order, three per row, so the nine images
     * fill three rows.
     */
    private void loadSkins() {
        skins = new ArrayList<Skin>();
        skins.add(new Skin("sk_one", R.drawable.iv_1_bg, false));
        skins.add(new Skin("sk_two", R.drawable.iv_2_bg, false));
        skins.add(new Skin("sk_three", R.drawable.iv_3_bg, false));
        skins.add(new Skin("sk_four", R.drawable.iv_4_bg, false));
        skins.add(new Skin("sk_five", R.drawable.iv_5_bg, false));
        skins.add(new Skin("sk_six", R.drawable.iv_6_bg, false));
        skins.add(new Skin("sk_seven", R.drawable.iv_7_bg, false));
        skins.add(new Skin("sk_eight", R.drawable.iv_8_bg, false));
        skins.add(new Skin("sk_nine", R.drawable.iv_9_bg, false));

        skinsRecycler.setLayoutManager(new GridLayoutManager(context, 3));
        skinsRecycler.setAdapter(new SkinAdapter(context, skins));
    }

    @Override
    public void onSkinSelected(int backgroundResId) {
        skinBackgroundView.setImageResource(backgroundResId);
        SharedPrefUtils.beginEdit(context, "sMUSIC_PLAYER_PREFERENCES");
        SharedPrefUtils.putString("sSkinChooseBG", String.valueOf(backgroundResId));
    }

    public void init() {
        bindViews();
        setTypefaces();
        setListeners();

        // Views are bound before this runs, so loadSkins finds skinsRecycler set. The grid is
        // filled 100 ms after init on the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadSkins();
            }
        }, 100);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The back arrow closes the screen, returning the result already set in onCreate.
            case R.id.ivBack:
                finish();
                break;
        }
    }
}
