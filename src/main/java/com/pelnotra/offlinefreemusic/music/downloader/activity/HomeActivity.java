/*
 * Main screen of a music player. It builds a drawer whose content slides with it, five library
 * tabs, a search box whose text goes out through the application, a mini player bar with a volume
 * panel, a banner ad and an exit dialog. onCreate deals with the interstitial ad and then calls
 * initialize, which runs the setup steps in a fixed order. The mini player views and the progress
 * Handler are static, so public static methods can update the bar from other classes once
 * bindViews has run. Playback state is read from ServicePlayMusic's static player, song and
 * AudioManager, and the transport buttons send broadcasts instead of calling the player. A
 * one-second runnable refreshes the seek bar and elapsed time, and saves the position under
 * sSeekTo in sMUSIC_PLAYER_PREFERENCES.
 */
package com.pelnotra.offlinefreemusic.music.downloader.activity;

import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.RecognizerIntent;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.h6ah4i.android.widget.verticalseekbar.VerticalSeekBar;
import com.miguelcatalan.materialsearchview.MaterialSearchView;
import com.pelnotra.offlinefreemusic.music.downloader.R;
import com.pelnotra.offlinefreemusic.music.downloader.Service.ServicePlayMusic;
import com.pelnotra.offlinefreemusic.music.downloader.adapters.DrawerAdapter;
import com.pelnotra.offlinefreemusic.music.downloader.customclass.AdConfig;
import com.pelnotra.offlinefreemusic.music.downloader.customclass.AdManager;
import com.pelnotra.offlinefreemusic.music.downloader.customclass.AppUtils;
import com.pelnotra.offlinefreemusic.music.downloader.customclass.BannerAdListener;
import com.pelnotra.offlinefreemusic.music.downloader.customclass.FontUtils;
import com.pelnotra.offlinefreemusic.music.downloader.customclass.JsonStorage;
import com.pelnotra.offlinefreemusic.music.downloader.customclass.MusicNotifrication;
import com.pelnotra.offlinefreemusic.music.downloader.customclass.MyApp;
import com.pelnotra.offlinefreemusic.music.downloader.customclass.SharedPrefUtils;
import com.pelnotra.offlinefreemusic.music.downloader.data.NameHolder;
import com.pelnotra.offlinefreemusic.music.downloader.data.Song;
import com.pelnotra.offlinefreemusic.music.downloader.equalizer.AlbumFragment;
import com.pelnotra.offlinefreemusic.music.downloader.equalizer.ArtistFragment;
import com.pelnotra.offlinefreemusic.music.downloader.equalizer.FolderFragment;
import com.pelnotra.offlinefreemusic.music.downloader.fragment.GenresFragment;
import com.pelnotra.offlinefreemusic.music.downloader.fragment.SongsFragment;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Serves as the click listener for the mini player, its transport buttons and the volume controls,
 * and as the drawer adapter's click callback, so all of those clicks are routed through onClick
 * and onDrawerClick below.
 */
public class HomeActivity extends AppCompatActivity implements View.OnClickListener, DrawerAdapter.OnDrawerClickListener {

    private static final String TAG = "HomeActivity";

    static {
        // Runs once when the class loads, before any layout is inflated, so vector drawables
        // referenced from resources can be loaded through AppCompat on older platform versions.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    public static boolean statusFlag = false;
    /**
     * Starts true and is set true again when the Home drawer entry is picked; no other branch here
     * changes it.
     */
    public static boolean isHomeSelected = true;
    public static boolean shouldRefresh = false;
    /**
     * These static views are assigned in bindViews. The public static methods below dereference
     * them without checks, so they must not be called before an instance has bound its views.
     */
    private static LinearLayout globalPlayerLayout;
    private static ImageView songArtView;
    private static TextView songNameView;
    private static TextView songAlbumView;
    private static ImageView previousButton, playButton, nextButton;
    public static TextView currentDurationView, maxDurationView;
    public static SeekBar songSeekBar;
    /**
     * Replaced with a new Handler by startProgressUpdates and resetDurationDisplay. The running
     * tick reads this field each time it reposts, so it always posts to the latest Handler.
     */
    private static Handler progressHandler;

    /**
     * Holds the activity itself, and is used wherever a Context is needed for resources,
     * preferences and intents.
     */
    private Context context = this;
    /**
     * The tick that is currently allowed to run. A tick reposts itself only while it is still the
     * object held here, so assigning a new tick or null ends the old loop after at most one more
     * run.
     */
    private Runnable progressTick;

    private FrameLayout contentFrame;
    private ImageView manageVolumeButton;
    private LinearLayout volumeLayout;
    private VerticalSeekBar volumeSeekBar;
    private MaterialSearchView searchView;
    private Toolbar toolbar;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    private NavigationView navigationView;
    private TextView toolbarTitle;
    private ImageView skinBackgroundView;
    private RecyclerView drawerMenuList;
    /**
     * The banner view is created in code by loadBannerAd and added to bannerAdFrame, which stays
     * hidden until adHandler receives message 121.
     */
    AdView adView;
    FrameLayout bannerAdFrame;
    Handler adHandler;
    int counter = 0;
    AlertDialog exitDialog;
    LayoutInflater inflater;
    View exitDialogView;
    /**
     * Read from AdConfig in onCreate and read again when Exit is tapped, so a changed setting is
     * seen at exit time.
     */
    Boolean adsEnabled = false;
    AdConfig adConfig;

    /**
     * Ignores its context and only calls resetDurationDisplay. resetDurationOnResume and
     * resetDurationOnBind do exactly the same. All three need ServicePlayMusic.mediaPlayer to be
     * non-null.
     */
    public static void resetDurationOnStart(Context context) {
        resetDurationDisplay();
    }

    /**
     * Fills the mini player for a song. Its second line shows the song's genre. Artwork is looked
     * up by appending the album id that getDateAdded() holds to the album-art content URI. For
     * example, album id 7 appends /7.
     */
    public static void showNowPlaying(Context context, Song song) {
        // A song being shown is treated as playing, so the button shows pause; setPlayIcon
        // switches it back when playback stops.
        playButton.setImageDrawable(context.getResources().getDrawable(R.drawable.iv_pause));
        songNameView.setText(song.getTitle());
        songAlbumView.setText(song.getGenre());

        try {
            Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
            Uri albumArtUri = ContentUris.withAppendedId(sArtworkUri, song.getDateAdded());
            // When the album has no art, opening the stream throws FileNotFoundException, which is
            // an IOException, so the catch below shows the default image.
            InputStream inputStream = context.getContentResolver().openInputStream(albumArtUri);
            Bitmap songCoverBitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
            // decodeStream returns null for data it cannot decode, and that case also falls back
            // to the default image.
            if (songCoverBitmap != null) {
                songArtView.setImageBitmap(songCoverBitmap);
            } else {
                songArtView.setImageDrawable(context.getResources().getDrawable(R.drawable.iv_default_music));
            }
        } catch (IOException exception) {
            exception.printStackTrace();
            songArtView.setImageDrawable(context.getResources().getDrawable(R.drawable.iv_default_music));
        }
    }

    /**
     * While playing, the button shows pause, so a tap pauses; otherwise it shows play.
     */
    public static void setPlayIcon(Context context, boolean isPlaying) {

        if (isPlaying) {
            playButton.setImageDrawable(context.getResources().getDrawable(R.drawable.iv_pause));
        } else {
            playButton.setImageDrawable(context.getResources().getDrawable(R.drawable.play));
        }
    }

    /**
     * Page order is Album, Songs, Artist, Genres, Folder. Positions 0 to 4 index both the fragment
     * and the tab title in HomeTabAdapter.
     */
    private void setupViewPager(ViewPager viewPager) {
        HomeTabAdapter adapter = new HomeTabAdapter(getSupportFragmentManager());
        adapter.addFragment(new AlbumFragment(), "Album");
        adapter.addFragment(new SongsFragment(), "Songs");
        adapter.addFragment(new ArtistFragment(), "Artist");
        adapter.addFragment(new GenresFragment(), "Genres");
        adapter.addFragment(new FolderFragment(), "Folder");

        viewPager.setAdapter(adapter);
    }

    public static void resetDurationOnResume(Context context) {
        resetDurationDisplay();
    }

    /**
     * Only resets the play icon and the seek bar position. The seek bar maximum and both time
     * labels keep their values.
     */
    public static void resetProgress(Context context) {
        setPlayIcon(context, false);
        songSeekBar.setProgress(0);
    }

    public static void resetDurationOnBind(Context context) {
        resetDurationDisplay();
    }


    public static void showGlobalPlayer() {
        globalPlayerLayout.setVisibility(View.VISIBLE);
    }

    /**
     * A page limit of 5 is more than the other four pages, so every tab fragment stays alive while
     * switching. setupWithViewPager takes the tab labels from getPageTitle. This must run before
     * setupListeners, which uses viewPager.
     */
    private void setupTabLayout() {

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setOffscreenPageLimit(5);
        setupViewPager(viewPager);
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        tabLayout.setupWithViewPager(viewPager);
    }

    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // contentFrame, which onDrawerSlide moves, is assigned later in bindViews. That is in time
        // because sliding only happens after setup.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {

            @Override
            public void onDrawerOpened(View drawerView) {
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
                // Slide the content along with the drawer
                contentFrame.setTranslationX(slideOffset * drawerView.getWidth());
                // With the content translated, bringing the drawer to the front keeps it drawn
                // over the content. For example, offset 0.5 on a 300 px drawer shifts the content
                // 150 px.
                drawerLayout.bringChildToFront(drawerView);
                drawerLayout.requestLayout();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
            }
        };

        // The toggle's own indicator is switched off below, so a tap on the custom menu icon
        // reaches this listener, which opens or closes the start drawer.
        drawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                    drawerLayout.closeDrawer(GravityCompat.START);
                } else {
                    drawerLayout.openDrawer(GravityCompat.START);
                }
            }
        });
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        drawerToggle.setDrawerIndicatorEnabled(false);
        drawerToggle.setHomeAsUpIndicator(R.drawable.menu);
        drawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.syncState();
        navigationView = (NavigationView) findViewById(R.id.nav_view);

        toolbarTitle = (TextView) toolbar.findViewById(R.id.tvToolbarTitle);
        // The onDrawerClick Home branch later replaces this title with "Library".
        toolbarTitle.setText("iMusic");
    }

    /**
     * Must run after setContentView. It fills the static mini player fields used by the static
     * methods, and starts the banner request with its frame hidden.
     */
    private void bindViews() {

        searchView = (MaterialSearchView) findViewById(R.id.materialSearchView);
        searchView.setCursorDrawable(R.drawable.search_view_cursor);
        searchView.setVoiceSearch(true);
        globalPlayerLayout = (LinearLayout) findViewById(R.id.llGlobalMediaPlayer);
        songArtView = (ImageView) findViewById(R.id.ivSongArt);
        songNameView = (TextView) findViewById(R.id.tvNotificationSongName);
        songAlbumView = (TextView) findViewById(R.id.tvNotificationSongAlbum);
        previousButton = (ImageView) findViewById(R.id.ivNotificationPrevious);
        playButton = (ImageView) findViewById(R.id.ivNotificationPlay);
        nextButton = (ImageView) findViewById(R.id.ivNotificationNext);
        volumeLayout = (LinearLayout) findViewById(R.id.llVolume);
        volumeSeekBar = (VerticalSeekBar) findViewById(R.id.sbVolume);
        manageVolumeButton = (ImageView) findViewById(R.id.ivManageVolume);
        currentDurationView = (TextView) findViewById(R.id.tvCurrentSongDuration);
        maxDurationView = (TextView) findViewById(R.id.tvMaxSongDuration);
        songSeekBar = (SeekBar) findViewById(R.id.seekBarPlaySong);
        drawerMenuList = (RecyclerView) findViewById(R.id.rvDrawerMenu);
        contentFrame = (FrameLayout) findViewById(R.id.flContentFrame);
        skinBackgroundView = (ImageView) findViewById(R.id.ivFolderSkinChooseBG);
        bannerAdFrame = (FrameLayout) findViewById(R.id.banerAd);
        bannerAdFrame.setVisibility(View.GONE);
        loadBannerAd(bannerAdFrame);
    }

    /**
     * Uses toolbarTitle from setupToolbar and the views from bindViews, so it has to run after
     * both.
     */
    private void applyTypeface() {
        toolbarTitle.setTypeface(FontUtils.getRegularTypeface(context));
        songNameView.setTypeface(FontUtils.getRegularTypeface(context));
        songAlbumView.setTypeface(FontUtils.getRegularTypeface(context));
        currentDurationView.setTypeface(FontUtils.getRegularTypeface(context));
        maxDurationView.setTypeface(FontUtils.getRegularTypeface(context));
    }

    private void setupListeners() {

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
            }

            // onPageScrolled fires repeatedly while a page moves, so any swipe between tabs clears
            // the search text without submitting it.
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                searchView.setQuery("", false);
            }

            @Override
            public void onPageScrollStateChanged(int position) {
            }
        });

        searchView.setOnQueryTextListener(new MaterialSearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                ((MyApp) getApplication()).sendSearchBroadcast(newText);
                return false;
            }
        });

        searchView.setOnSearchViewListener(new MaterialSearchView.SearchViewListener() {

            @Override
            public void onSearchViewShown() {

            }

            @Override
            public void onSearchViewClosed() {

            }
        });

        // All of these views go to this activity's onClick, which tells them apart by view id.
        previousButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        globalPlayerLayout.setOnClickListener(this);
        manageVolumeButton.setOnClickListener(this);

        volumeLayout.setOnClickListener(this);

        final AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // The volume panel's sync reads the service's manager, which is otherwise set only once a
        // song has played.
        ServicePlayMusic.audioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        volumeSeekBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        volumeSeekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));

        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                // Flags of 0 change the music stream volume without showing the system volume UI.
                // The null check covers the case where the service's field has been cleared.
                if (ServicePlayMusic.audioManager != null)
                    ServicePlayMusic.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    private void setupExtra() {
    }

    /**
     * The labels must match the case strings in onDrawerClick exactly. A label with no matching
     * case does nothing when tapped.
     */
    private void setupDrawerMenu() {
        drawerMenuList.setLayoutManager(new LinearLayoutManager(context, LinearLayout.VERTICAL, false));
        ArrayList<NameHolder> drawMenu = new ArrayList<>();
        drawMenu.add(new NameHolder("Home"));
        drawMenu.add(new NameHolder("PlayList"));
        drawMenu.add(new NameHolder("Recently Played"));
        drawMenu.add(new NameHolder("Recently Added"));
        drawMenu.add(new NameHolder("Favourite"));
        drawMenu.add(new NameHolder("Theme"));
        drawMenu.add(new NameHolder("Setting"));
        drawMenu.add(new NameHolder("About Us"));
        drawMenu.add(new NameHolder("Rate Us"));
        drawMenu.add(new NameHolder("Share"));
        drawerMenuList.setAdapter(new DrawerAdapter(context, drawMenu));
    }

    /**
     * The skin is stored as the string form of a drawable resource id. With nothing saved the
     * value is null and the layout's background is kept. The stored text must parse as an int.
     */
    private void restoreSkinBackground() {

        String savedSkin = SharedPrefUtils.getString(context, "sMUSIC_PLAYER_PREFERENCES", "sSkinChooseBG");
        if (savedSkin != null) {
            int skinResId = Integer.parseInt(SharedPrefUtils.getString(context, "sMUSIC_PLAYER_PREFERENCES", "sSkinChooseBG"));
            skinBackgroundView.setBackgroundResource(skinResId);
        }
    }

    /**
     * Every branch closes the drawer first. Activities started with request code 1 report back
     * through onActivityResult, which on RESULT_OK reloads the skin and restarts the progress
     * display. Home changes only the title and the flag.
     */
    @Override
    public void onDrawerClick(String name) {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        Intent intent = null;
        switch (name) {
            case "Home":
                toolbarTitle.setText("Library");
                drawer.closeDrawer(GravityCompat.START);
                isHomeSelected = true;
                break;
            case "PlayList":
                drawer.closeDrawer(GravityCompat.START);
                intent = new Intent(this, PlayListActivity.class);
                startActivity(intent);
                break;
            case "Favourite":
                drawer.closeDrawer(GravityCompat.START);
                intent = new Intent(this, Favouritesongsscreen.class);
                startActivityForResult(intent, 1);
                break;
            case "Recently Played":
                drawer.closeDrawer(GravityCompat.START);
                intent = new Intent(this, Recentlyplayedscreenactivity.class);
                startActivityForResult(intent, 1);
                break;
            case "Theme":
                drawer.closeDrawer(GravityCompat.START);
                intent = new Intent(this, ThemeListActivity.class);
                startActivityForResult(intent, 1);
                break;
            case "Setting":
                drawer.closeDrawer(GravityCompat.START);
                intent = new Intent(this, SettingActivity.class);
                startActivity(intent);
                break;
            case "About Us":
                drawer.closeDrawer(GravityCompat.START);
                intent = new Intent(this, AboutUsActivity.class);
                startActivity(intent);
                break;
            case "Recently Added":
                drawer.closeDrawer(GravityCompat.START);
                intent = new Intent(this, RecentSongListActivity.class);
                startActivityForResult(intent, 1);
                break;
            case "Rate Us":
                drawer.closeDrawer(GravityCompat.START);
                // Opens the store app through a market URI. If no app handles it,
                // ActivityNotFoundException is caught and a toast is shown instead.
                String link = "market://details?id=" + getPackageName();
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException exception) {
                    exception.printStackTrace();
                    AppUtils.showToast(context, "Unable to find market app..!");
                }

                break;
            case "Share":
                drawer.closeDrawer(GravityCompat.START);
                try {
                    // Sends plain text with the app name as subject and a store link built from
                    // the package name, and always shows the system chooser.
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
                    String shareMessage = "\nLet me recommend you this application\n";
                    shareMessage = shareMessage + "https://play.google.com/store/apps/details?id=" + getPackageName() + "\n";
                    shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
                    startActivity(Intent.createChooser(shareIntent, "Choose one"));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
        }
    }

    /**
     * Request code 1 covers the drawer screens and the player screen. startProgressUpdates
     * dereferences the service's player, so a null player is caught here instead of crashing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultIntent) {
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {

                restoreSkinBackground();
                try {
                    startProgressUpdates();
                } catch (NullPointerException exception) {
                    exception.printStackTrace();
                }
            }
        }

        // Code 9999 carries speech recognition results. Only the first, most likely match is put
        // into the search box, and an empty or missing list changes nothing.
        if (requestCode == 9999) {
            if (resultCode == RESULT_OK) {
                ArrayList<String> thingsYouSaid = resultIntent.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);

                if (thingsYouSaid != null && thingsYouSaid.size() > 0) {
                    String lookfor = thingsYouSaid.get(0);
                    if (!TextUtils.isEmpty(lookfor)) {
                        searchView.setQuery(lookfor, false);
                    }
                }
                // A successful voice result returns before super is called. Every other result
                // falls through to the checks below.
                return;
            }

        }

        // Code 65 is the AppActivity started by the exit dialog. When it finishes with RESULT_OK,
        // this activity passes RESULT_OK on and closes too.
        if (resultCode == RESULT_OK && requestCode == 65) {
            setResult(RESULT_OK);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, resultIntent);
    }

    /**
     * Back closes the first thing that is open, in this order: drawer, search, volume panel. Only
     * when none is open does it show the exit dialog instead of leaving at once.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else if (searchView.isSearchOpen()) {
            searchView.closeSearch();
        } else if (volumeLayout.getVisibility() == View.VISIBLE) {
            volumeLayout.setVisibility(View.GONE);
            manageVolumeButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_volume_up));
        } else {
            showExitDialog();
        }
    }

    /**
     * The volume button and the volume panel toggle the panel and swap the icon. The mini player
     * opens the full player, and the three transport ids send broadcasts. Only the branches that
     * show the panel fall through to the slider sync at the end.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id != R.id.ivManageVolume) {
            if (id != R.id.llGlobalMediaPlayer) {
                if (id != R.id.llVolume) {
                    Intent notificationIntent = null;
                    switch (id) {
                        case R.id.ivNotificationNext:
                            // Each explicit intent targets a receiver class with an action extra,
                            // so the player is driven the same way as from the notification
                            // buttons.
                            notificationIntent = new Intent(context, MusicNotifrication.NotificationSkipButtonHandler.class);
                            notificationIntent.putExtra("action", "skip");
                            sendBroadcast(notificationIntent);
                            break;
                        case R.id.ivNotificationPlay:
                            notificationIntent = new Intent(context, MusicNotifrication.NotificationPlayButtonHandler.class);
                            notificationIntent.putExtra("action", "togglePause");
                            sendBroadcast(notificationIntent);
                            break;
                        case R.id.ivNotificationPrevious:
                            notificationIntent = new Intent(context, MusicNotifrication.NotificationPreviousSkipButtonHandler.class);
                            notificationIntent.putExtra("action", "previousSkip");
                            sendBroadcast(notificationIntent);
                            break;
                    }
                    return;
                } else if (volumeLayout.getVisibility() == View.VISIBLE) {
                    volumeLayout.setVisibility(View.GONE);
                    manageVolumeButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_volume_up));
                    return;
                } else {
                    volumeLayout.setVisibility(View.VISIBLE);
                    manageVolumeButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_volume_up_on));
                }
            } else {
                Intent mIntent = new Intent(context, MusicPlayActivity.class);
                // Passes the saved song position string as stored, which is null if none was
                // saved. Request code 1 makes the return refresh the progress display.
                mIntent.putExtra("bPOSITION", SharedPrefUtils.getString(context, "sMUSIC_PLAYER_PREFERENCES", "sSongPosition"));
                startActivityForResult(mIntent, 1);
                return;
            }
        } else if (volumeLayout.getVisibility() == View.VISIBLE) {
            volumeLayout.setVisibility(View.GONE);
            manageVolumeButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_volume_up));
            return;
        } else {
            manageVolumeButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_volume_up_on));
            volumeLayout.setVisibility(View.VISIBLE);
        }
        // Sync the volume slider with the current stream volume when it is shown
        volumeSeekBar.setMax(ServicePlayMusic.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        volumeSeekBar.setProgress(ServicePlayMusic.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    /**
     * The interstitial is fetched even when ads are off, but it is only used when they are on. It
     * is shown if already loaded; otherwise a load is started for this activity. Views are set up
     * after that.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        adConfig = new AdConfig(getApplicationContext());
        adsEnabled = adConfig.isAdEnabled();
        InterstitialAd interstitialAd = AdManager.getInstance().getInterstitialAd();
        if (adsEnabled) {
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
            } else {
                AdManager.getInstance().loadInterstitial(this);
            }
        }
        initialize();
    }

    /**
     * The order matters: the toolbar creates the title and drawer; tabs create viewPager;
     * bindViews fills the views that the listeners, typefaces, drawer list and skin steps use.
     */
    public void initialize() {
        setupToolbar();
        setupTabLayout();
        bindViews();
        setupListeners();
        applyTypeface();
        setupExtra();
        setupDrawerMenu();
        restoreSkinBackground();

        // A paused song still counts, so the bar appears whenever the service holds a player and
        // either it is playing or a current song is set.
        if (ServicePlayMusic.mediaPlayer != null && (ServicePlayMusic.mediaPlayer.isPlaying() || ServicePlayMusic.currentSong != null)) {
            showGlobalPlayer();
            showNowPlaying(getApplicationContext(), ServicePlayMusic.currentSong);
            startProgressUpdates();

        }
    }

    /**
     * Needs ServicePlayMusic.mediaPlayer to be non-null. The seek bar works in whole seconds. For
     * example, a duration of 245000 ms gives a maximum of 245 and a label of 4 minutes and 245 -
     * 240 = 5 seconds, shown as "04:05".
     */
    private void startProgressUpdates() {
        if (!ServicePlayMusic.mediaPlayer.isPlaying()) {
            setPlayIcon(context, false);
        } else {
            setPlayIcon(context, true);
        }
        songSeekBar.setMax(ServicePlayMusic.mediaPlayer.getDuration() / 1000);
        long millis = ServicePlayMusic.mediaPlayer.getDuration();
        long minutes = TimeUnit.MILLISECONDS.toMinutes(millis);
        long seconds = TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(minutes);
        maxDurationView.setText(String.format("%02d:%02d", minutes, seconds));
        // A fresh Handler is created on every call. The previous tick no longer matches
        // progressTick once it is reassigned below, so only one loop keeps reposting.
        progressHandler = null;
        progressHandler = new Handler();

        // Updates the seek bar, the saved position and the elapsed time every second
        runOnUiThread(progressTick = new Runnable() {
            @Override
            public void run() {
                if (ServicePlayMusic.mediaPlayer != null) {
                    int mCurrentPosition = ServicePlayMusic.mediaPlayer.getCurrentPosition() / 1000;
                    // Saves the elapsed whole seconds under sSeekTo on every tick.
                    SharedPrefUtils.beginEdit(context, "sMUSIC_PLAYER_PREFERENCES");
                    SharedPrefUtils.putString("sSeekTo", String.valueOf(mCurrentPosition));
                    songSeekBar.setProgress(mCurrentPosition);
                    long lMillis = ServicePlayMusic.mediaPlayer.getCurrentPosition();
                    long lMinutes = TimeUnit.MILLISECONDS.toMinutes(lMillis);
                    // Same split as the total: for example, 75300 ms gives 1 minute and 75 - 60 =
                    // 15 seconds, shown as "01:15".
                    long lSeconds = TimeUnit.MILLISECONDS.toSeconds(lMillis) - TimeUnit.MINUTES.toSeconds(lMinutes);
                    currentDurationView.setText(String.format("%02d:%02d", lMinutes, lSeconds));
                }
                // This reposts even when the service has no player, so updates pick up again once
                // one exists. A later start replaces it and onDestroy drops it, and then it stops.
                if (progressTick == this)
                    progressHandler.postDelayed(this, 1000);
            }
        });

        // Each call replaces the seek bar listener, so repeated starts do not stack listeners.
        songSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // The fromUser check keeps the one-second timer's own setProgress calls from
                // seeking the player back. Progress is in whole seconds and seekTo takes
                // milliseconds, so progress 90 seeks to 90000; the saved position stays in
                // seconds, as the timer saves it.
                if (ServicePlayMusic.mediaPlayer != null && fromUser) {
                    ServicePlayMusic.seekTo(progress * 1000);

                    SharedPrefUtils.beginEdit(context, "sMUSIC_PLAYER_PREFERENCES");
                    SharedPrefUtils.putString("sSeekTo", String.valueOf(progress));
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

    /**
     * Only the maximum and the total time label are refreshed. A new Handler is created but
     * nothing is posted to it here; a running tick posts there on its next repost because it reads
     * the static field. Needs a non-null player.
     */
    private static void resetDurationDisplay() {
        progressHandler = null;
        progressHandler = new Handler();
        songSeekBar.setMax(ServicePlayMusic.mediaPlayer.getDuration() / 1000);
        long millis = ServicePlayMusic.mediaPlayer.getDuration();
        long minutes = TimeUnit.MILLISECONDS.toMinutes(millis);
        long seconds = TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(minutes);
        maxDurationView.setText(String.format("%02d:%02d", minutes, seconds));
    }

    @Override
    protected void onDestroy() {
        // Clearing the field makes a pending tick's self check fail, so the loop stops after its
        // next run. The tick itself stays queued until then.
        progressTick = null;
        super.onDestroy();
    }

    /**
     * Links the search icon in the menu to the MaterialSearchView, which has to be bound already
     * by initialize in onCreate.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);

        MenuItem item = menu.findItem(R.id.action_search);
        searchView.setMenuItem(item);

        return true;
    }

    /**
     * The two lists are filled together by addFragment, so they stay the same length and a tab
     * position indexes both. FragmentPagerAdapter keeps fragments it has created, so getItem is
     * only used for pages not yet created.
     */
    class HomeTabAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public HomeTabAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {

            return titles.get(position);
        }
    }

    /**
     * The Handler is created on the main thread, and its callback shows the banner frame when a
     * message with what 121 arrives. The same Handler is given to BannerAdListener. The request
     * asks for ads rated no higher than PG.
     */
    public void loadBannerAd(FrameLayout frameLayout) {

        adHandler = new Handler(new Handler.Callback() {
            public boolean handleMessage(Message msg) {
                if (msg.what == 121) {
                    bannerAdFrame.setVisibility(View.VISIBLE);
                }
                return false;
            }
        });
        adView = new AdView(this);
        adView.setAdUnitId(getResources().getString(R.string.google_banner));
        adView.setAdSize(AdSize.g);
        adView.setAdListener(new BannerAdListener(this, adHandler));
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL);
        frameLayout.addView(adView, layoutParams);


        Bundle extras = new Bundle();
        extras.putString("max_ad_content_rating", "PG");
        AdRequest adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras)
                .build();
        adView.loadAd(adRequest);
    }

    /**
     * Each call inflates and builds a new dialog. The width is set after show, using the window of
     * the dialog already on screen. Cancel dismisses it and Rate opens the store page in a browser
     * view.
     */
    public void showExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        inflater = getLayoutInflater();
        exitDialogView = inflater.inflate(R.layout.lout_exit_rate_dialogue, null);
        builder.setView(exitDialogView);
        builder.setCancelable(true);
        LinearLayout lout_exit = (LinearLayout) exitDialogView.findViewById(R.id.lout_exit);
        LinearLayout lout_cancel = (LinearLayout) exitDialogView.findViewById(R.id.lout_cancel);
        LinearLayout lout_Rate = (LinearLayout) exitDialogView.findViewById(R.id.lout_Rate);
        exitDialog = builder.create();

        exitDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));

        exitDialog.show();

        lout_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                exitDialog.cancel();
            }
        });
        lout_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Exit opens AppActivity with request code 65 when stored JSON is non-empty or ads
                // are enabled; otherwise it sets RESULT_OK and finishes directly. onActivityResult
                // closes this activity once AppActivity returns OK.
                adsEnabled = adConfig.isAdEnabled();
                if (!JsonStorage.getJson(getApplicationContext()).equals("")) {
                    Intent intent = new Intent(HomeActivity.this, AppActivity.class);
                    startActivityForResult(intent, 65);
                } else if (adsEnabled) {
                    Intent intent = new Intent(HomeActivity.this, AppActivity.class);
                    startActivityForResult(intent, 65);
                } else {
                    setResult(RESULT_OK);
                    finish();
                }

                exitDialog.cancel();
            }
        });
        lout_Rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String link = "https://play.google.com/store/apps/details?id=" + getPackageName();
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(link));
                startActivity(intent);
            }
        });
        // The dialog takes 95% of the screen width
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(exitDialog.getWindow().getAttributes());
        // For example, a 1080 px wide display gives a dialog 1026 px wide.
        lp.width = (int) (width * 0.95f);
        exitDialog.getWindow().setAttributes(lp);
    }
}
