/*
 * Shows the about screen. onCreate inflates the layout, then binds the toolbar, text views and
 * background image, sets the regular font on both text views, and fills the version field. The
 * toolbar's up arrow finishes the activity. initViews must run first, because applyTypeface and
 * setVersionText read the fields it assigns and would hit null views otherwise.
 */
package com.pelnotra.offlinefreemusic.music.downloader.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnotra.offlinefreemusic.music.downloader.R;
import com.pelnotra.offlinefreemusic.music.downloader.customclass.AppUtils;
import com.pelnotra.offlinefreemusic.music.downloader.customclass.FontUtils;

public class AboutUsActivity extends AppCompatActivity {
    private static final String TAG = "AboutUsActivity";
    /**
     * Field initializers run after the activity object exists, so this already refers to the
     * activity and serves as its context.
     */
    private Context context = this;

    private Toolbar toolbar;
    private ImageView albumBackground;

    private TextView versionCodeView, versionCodeLabel;

    private void initViews(){
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar only returns the toolbar's bar after setSupportActionBar above has
        // run.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        getSupportActionBar().setTitle("About Us");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        versionCodeLabel = (TextView) findViewById(R.id.tvVersionCodeLabel);
        versionCodeView = (TextView) findViewById(R.id.tvVersionCode);
        albumBackground = (ImageView) findViewById(R.id.ivAlbumSkinChooseBG);
    }

    private void applyTypeface(){
        versionCodeLabel.setTypeface(FontUtils.getRegularTypeface(context));
        versionCodeView.setTypeface(FontUtils.getRegularTypeface(context));
    }

    private void setVersionText(){
        // The field shows whatever AppUtils.getAppTitle returns for this context.
        versionCodeView.setText(AppUtils.getAppTitle(context));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        initViews();
        applyTypeface();
        setVersionText();
    }
}
