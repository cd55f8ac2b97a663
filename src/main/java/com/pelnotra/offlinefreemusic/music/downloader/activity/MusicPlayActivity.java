/*
 * Shows the now-playing screen for one song picked from a playlist stored as JSON in shared
 * preferences, and drives playback through ServicePlayMusic's static methods and fields. onCreate
 * may show an interstitial ad, then initialize loads the song, records it in the recently played
 * list, binds views, and either mirrors a service already playing that song or starts playback.
 * Views, the song list, the paused flag and the service reference are static, so static methods
 * such as playNextSong, updateSongInfo and refreshSongUi can update the screen once an instance
 * has bound its views. A self-reposting one-second tick keeps the progress bar and the saved seek
 * position in step with the media player. Favourites, recently played songs and playlists are read
 * and rewritten as whole Gson-serialized lists.
 */
package com.pelnotra.offlinefreemusic.music.downloader.activity;

import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dualcores.swagpoints.SwagPoints;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.h6ah4i.android.widget.verticalseekbar.VerticalSeekBar;
import com.pelnotra.offlinefreemusic.music.downloader.R;
import com.pelnotra.offlinefreemusic.music.downloader.Service.ServicePlayMusic;
import com.pelnotra.offlinefreemusic.music.downloader.adapters.PlayListAdapter;
import com.pelnotra.offlinefreemusic.music.downloader.customclass.AdConfig;
import com.pelnotra.offlinefreemusic.music.downloader.customclass.AdManager;
import com.pelnotra.offlinefreemusic.music.downloader.customclass.BannerAdListener;
import com.pelnotra.offlinefreemusic.music.downloader.customclass.FontUtils;
import com.pelnotra.offlinefreemusic.music.downloader.customclass.MyApp;
import com.pelnotra.offlinefreemusic.music.downloader.customclass.PlaylistHelper;
import com.pelnotra.offlinefreemusic.music.downloader.customclass.SharedPrefUtils;
import com.pelnotra.offlinefreemusic.music.downloader.data.Playlist;
import com.pelnotra.offlinefreemusic.music.downloader.data.Song;
import com.pelnotra.offlinefreemusic.music.downloader.visulizer.BarVisualizer;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;

public class MusicPlayActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = "MusicPlayActivity";
    /**
     * Shared helper for the add-to-playlist menu and the create-playlist dialog; it gets the
     * activity, the context and playListItems on each call.
     */
    public static PlaylistHelper playListManager = new PlaylistHelper();
    /**
     * These views are static so the static update methods can reach them; each bindViews call
     * points them at the views of the newest instance.
     */
    private static CircleImageView albumArtImage;
    private static TextView songNameView, albumNameView;
    private static ImageView playPauseButton;
    private static SwagPoints progressSeekBar;
    /**
     * Deserialized from "sSelectedSongPlayList" in loadSelectedSong, handed to the service both in
     * startPlayerService and on connection, and sized by the shuffle button.
     */
    private static ArrayList<Song> songPlayList;
    /**
     * In this class it is set only in loadSelectedSong, to the entry at songPosition; initialize
     * compares its id with ServicePlayMusic.currentSongId, while next, previous, favourites and
     * the ringtone use ServicePlayMusic.currentSong instead.
     */
    public static Song currentSong;
    /**
     * Mirrors the play/pause icon: true while the play icon is shown, so that pressing the button
     * resumes.
     */
    private static boolean isPaused = false;
    /**
     * Holds the ServicePlayMusic built in startPlayerService until serviceConnection replaces it
     * with the instance returned by the binder.
     */
    public static ServicePlayMusic playerService = null;
    /**
     * Non-null once bindPlayerService has bound and started the service, which makes later bind
     * calls return early.
     */
    private static Intent serviceIntent = null;
    /**
     * Handler the progress tick posts itself on; resetProgressBar swaps in a new one when the
     * track changes.
     */
    private static Handler progressHandler = null;
    /**
     * On connection, stores the bound service in playerService, gives it the current song list and
     * marks it bound; the song list must already be loaded by then.
     */
    public static ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            ServicePlayMusic.ServiceBinder binder = (ServicePlayMusic.ServiceBinder) service;
            playerService = binder.getService();
            playerService.setSongList(songPlayList);
            playerService.isBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clears the bound flag on whatever object playerService refers to at that moment.
            playerService.isBound = false;
        }
    };
    /**
     * Exactly one of these two buttons is visible at a time: favouriteButton when the current song
     * is in the stored favourites, unFavouriteButton when it is not.
     */
    public static ImageView favouriteButton;
    public static ImageView unFavouriteButton;
    /**
     * Panel that holds the vertical volume bar; the volume button, a tap on the panel itself and
     * the back key all toggle it.
     */
    private LinearLayout volumeLayout;
    private ImageView manageVolumeButton;
    private VerticalSeekBar volumeSeekBar;
    private ImageView previousButton;
    private ImageView nextButton;
    private ImageView repeatButton;
    private ImageView shuffleButton;
    private ImageView muteVolumeButton;
    private ImageView bassVolumeButton;
    private ImageView songOperationButton;
    private ImageView backButton;
    private LinearLayout nowPlayingLayout;
    private BarVisualizer visualizer;
    /**
     * Ad fields: adHandler is passed to BannerAdListener, and a message with what == 121 reveals
     * bannerLayout.
     */
    AdConfig adConfig;
    AdView adView;
    FrameLayout bannerLayout;
    Handler adHandler;
    NestedScrollView scrollView;
    /**
     * Kept as a field so anonymous listeners and dialogs can reach the activity as a Context.
     */
    private Context activityContext = this;
    /**
     * Index into songPlayList, parsed from the "bPOSITION" intent extra.
     */
    private int songPosition = 0;
    /**
     * The live tick runnable; a tick reposts itself only while it is still the value of this
     * field, so setting it to null stops the loop.
     */
    private Runnable progressTick;
    /**
     * Playlists loaded from "sPlayList" when the add-to-playlist item is chosen; the chooser
     * adapter and createPlaylist both receive this same list.
     */
    private ArrayList<Playlist> playListItems = new ArrayList<>();
    Boolean isAdEnabled = false;
    boolean isBusy = false;

    /**
     * Checks ads before building the screen; initialize runs whether or not an ad is shown.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_music);
        // Reads the ad switch once per creation; it gates only the interstitial below.
        adConfig = new AdConfig(getApplicationContext());
        isAdEnabled = adConfig.isAdEnabled();

        // The interstitial is tried only while HomeActivity.shouldRefresh is false; showing one
        // sets that flag, so later openings skip the ad until something clears the flag.
        if (!HomeActivity.shouldRefresh) {
            InterstitialAd interstitialAd = AdManager.getInstance().getInterstitialAd();
            if (isAdEnabled) {
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                    HomeActivity.shouldRefresh = true;
                } else {
                    // With ads enabled but nothing loaded yet, a load is requested instead, so
                    // that a later opening can show it.
                    AdManager.getInstance().loadInterstitial(this);
                }
            }

        }

        initialize();

    }

    /**
     * The order matters: loadSelectedSong sets currentSong before showSongDetails reads it,
     * bindViews runs before any icon update, and setupProgressBar and setupVisualizer read
     * ServicePlayMusic.mediaPlayer, so they run after playback has been started or found running.
     */
    public void initialize() {
        // Reports RESULT_OK to any caller that started this screen for a result.
        setResult(RESULT_OK);
        loadSelectedSong();
        bindViews();
        applyTypeface();
        showSongDetails();
        // Resets the static flag left over from an earlier instance before the branch below sets
        // it from the service.
        clearPausedFlag();

        // If the service already holds this song, the screen only mirrors its state, so reopening
        // the playing song keeps its position; otherwise playback starts at songPosition.
        if (ServicePlayMusic.currentSongId == currentSong.getId()) {
            // Reads playing state from the existing static service reference and sets both the
            // icon and isPaused to match it.
            if (playerService.isPlaying()) {
                playPauseButton.setImageDrawable(activityContext.getResources().getDrawable(R.drawable.iv_pause));
                isPaused = false;
            } else {
                playPauseButton.setImageDrawable(activityContext.getResources().getDrawable(R.drawable.play));
                isPaused = true;
            }
            // Shuffle and repeat icons are refreshed only in this branch, from the service's
            // flags.
            updateShuffleRepeatIcons();
        } else {
            startPlayerService();
        }

        setupProgressBar();
        setupVisualizer();
        setupListeners();
        updateFavouriteState(activityContext);

        // Posted so that the scroll to the bottom runs after layout has measured the content.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(View.FOCUS_DOWN);
            }
        });

    }

    /**
     * The position arrives as a string extra and is parsed, so a non-numeric value throws
     * NumberFormatException.
     */
    private void loadSelectedSong() {
        songPosition = Integer.parseInt(getIntent().getStringExtra("bPOSITION"));

        // The list is replaced only when the preference exists; otherwise songPlayList keeps its
        // earlier static value, which may be null.
        if (SharedPrefUtils.getString(activityContext, "sMUSIC_PLAYER_PREFERENCES", "sSelectedSongPlayList") != null) {
            Type type = new TypeToken<ArrayList<Song>>() {
            }.getType();
            songPlayList = new Gson().fromJson(SharedPrefUtils.getString(activityContext, "sMUSIC_PLAYER_PREFERENCES", "sSelectedSongPlayList"), type);
        }

        // If songPlayList is null the NullPointerException is caught and logged, and currentSong
        // keeps whatever value it already had.
        try {
            currentSong = songPlayList.get(songPosition);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        if (currentSong == null)
            return;

        // Recently played entries are matched by getAlbum; matches are removed and the current
        // song is appended, so the newest play ends up last.
        ArrayList<Song> recentlyPlayed;
        if (SharedPrefUtils.getString(activityContext, "sMUSIC_PLAYER_PREFERENCES", "sRecentlyPlayedSongList") != null) {

            Type type = new TypeToken<ArrayList<Song>>() {
            }.getType();
            recentlyPlayed = new Gson().fromJson(SharedPrefUtils.getString(activityContext, "sMUSIC_PLAYER_PREFERENCES", "sRecentlyPlayedSongList"), type);
            for (int i = 0; i < recentlyPlayed.size(); i++) {
                if (recentlyPlayed.get(i).getAlbum().equals(currentSong.getAlbum())) {
                    recentlyPlayed.remove(i);
                }
            }
            recentlyPlayed.add(currentSong);
            // The check runs after the append, so the list is capped at 49: for example, 49 stored
            // entries plus the new one make 50, and index 0, the oldest, is dropped.
            if (recentlyPlayed.size() >= 50) {
                recentlyPlayed.remove(0);
            }

            // Saves go through SharedPrefUtils as a beginEdit call on the preferences file
            // followed by putString on the key.
            SharedPrefUtils.beginEdit(activityContext, "sMUSIC_PLAYER_PREFERENCES");
            SharedPrefUtils.putString("sRecentlyPlayedSongList", new Gson().toJson(recentlyPlayed));

        } else {
            // With no stored history, a new one-entry list is saved.
            recentlyPlayed = new ArrayList<>();
            recentlyPlayed.add(currentSong);

            SharedPrefUtils.beginEdit(activityContext, "sMUSIC_PLAYER_PREFERENCES");
            SharedPrefUtils.putString("sRecentlyPlayedSongList", new Gson().toJson(recentlyPlayed));
        }

        ((MyApp) getApplication()).sendRecentlyAddedBroadcast();
    }

    //-----------------------------------------Views Start-------------------------------------------------------------

    private void bindViews() {

        nowPlayingLayout = findViewById(R.id.llNowPlaying);

        // These assignments overwrite the static view fields, so the static methods then act on
        // this instance's layout.
        albumArtImage = findViewById(R.id.ivSongArt);
        songNameView = findViewById(R.id.tvSongName);
        albumNameView = findViewById(R.id.tvSongAlbum);

        previousButton = findViewById(R.id.ivPrevious);
        playPauseButton = findViewById(R.id.ivPlayPause);
        nextButton = findViewById(R.id.ivNext);
        repeatButton = findViewById(R.id.ivRepeat);
        shuffleButton = findViewById(R.id.ivShuffle);
        muteVolumeButton = findViewById(R.id.ivMuteVolume);
        bassVolumeButton = findViewById(R.id.ivBassVolume);

        progressSeekBar = findViewById(R.id.seekBarPlaySong);
        songOperationButton = findViewById(R.id.ivSongOperation);

        backButton = findViewById(R.id.Back);

        volumeLayout = findViewById(R.id.llVolume);
        volumeSeekBar = findViewById(R.id.sbVolume);
        manageVolumeButton = findViewById(R.id.ivManageVolume);

        favouriteButton = findViewById(R.id.ivFavourite);
        unFavouriteButton = findViewById(R.id.ivUnFavourite);

        // The banner stays hidden until adHandler receives message 121.
        bannerLayout = findViewById(R.id.banerAd);
        bannerLayout.setVisibility(View.GONE);

        // Builds and requests the banner straight away, inside the layout found just above.
        loadBannerAd(bannerLayout);
        scrollView = findViewById(R.id.scroll);

    }

    //-----------------------------------------Views End-------------------------------------------------------------

    //-------------------------------------------Typeface Start-----------------------------------------------------

    private void applyTypeface() {

        // Song name and subtitle get the regular typeface from FontUtils.
        albumNameView.setTypeface(FontUtils.getRegularTypeface(activityContext));
        songNameView.setTypeface(FontUtils.getRegularTypeface(activityContext));

    }

    //-------------------------------------------Typeface End-----------------------------------------------------

    //----------------------------------------OnClick Listener Start-------------------------------------------------

    private void setupListeners() {
        // A single onClick in this class dispatches every control by its view id.
        previousButton.setOnClickListener(this);
        playPauseButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        shuffleButton.setOnClickListener(this);
        repeatButton.setOnClickListener(this);
        muteVolumeButton.setOnClickListener(this);
        bassVolumeButton.setOnClickListener(this);
        songOperationButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        favouriteButton.setOnClickListener(this);
        unFavouriteButton.setOnClickListener(this);
        manageVolumeButton.setOnClickListener(this);
        volumeLayout.setOnClickListener(this);

        // The volume bar's range and position come from the music stream at setup; for example,
        // with a maximum of 15 and a current level of 7, the bar spans 0 to 15 and sits at 7.
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        volumeSeekBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        volumeSeekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Every change, including setProgress calls made from code, writes the level back
                // through ServicePlayMusic.audioManager; flag 0 means the system volume UI is not
                // shown.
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

    //----------------------------------------OnClick Listener End--------------------------------------------------

    //------------------------------------Show Song, Albumart, Artist Start---------------------------------------------------

    private void showSongDetails() {
        // The title line shows getAlbum and the second line shows getGenre; updateSongInfo keeps
        // the same mapping.
        songNameView.setText(currentSong.getAlbum());
        albumNameView.setText(currentSong.getGenre());

        try {
            // Opens the MediaStore album-art content URI with the value of getDateAdded appended
            // as its id, then decodes that stream into a bitmap.
            Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
            Uri albumArtUri = ContentUris.withAppendedId(sArtworkUri, currentSong.getDateAdded());
            InputStream in = getContentResolver().openInputStream(albumArtUri);
            Bitmap albumArtBitmap = BitmapFactory.decodeStream(in);
            BitmapFactory.decodeStream(in);
            in.close();
            // A null bitmap means the stream did not decode, and the default music image is used
            // instead.
            if (albumArtBitmap != null) {
                albumArtImage.setImageBitmap(albumArtBitmap);
            } else {
                albumArtImage.setImageDrawable(getResources().getDrawable(R.drawable.iv_default_music));
            }
        } catch (IOException e) {
            e.printStackTrace();
            albumArtImage.setImageDrawable(getResources().getDrawable(R.drawable.iv_default_music));
        }

    }

    //-------------------------Show SOng, Albumart, Artist End-------------------------------------------

    private void clearPausedFlag() {
        // Playback is treated as running until the service or a control says otherwise.
        isPaused = false;
    }

    //-------------------------------Start Paying Start-----------------------------------------------

    private void startPlayerService() {
        // Binds and starts the service once, then configures a separately constructed
        // ServicePlayMusic and calls the static playSong; the bound instance replaces it in
        // playerService when the connection arrives.
        bindPlayerService();
        playerService = new ServicePlayMusic();

        playerService.setContext(activityContext);
        // The position and the list must be set before the static playSong call, which plays from
        // them.
        playerService.setSongs(songPosition, songPlayList);
        ServicePlayMusic.playSong(activityContext);

        // Sets the mute icon from the isMuted flag of the object just created.
        updateMuteIcon();
    }

    //---------------------------Next Song Start----------------------------------------------

    public static void playNextSong(Context context) {
        // Advances the service and starts the new track, then updates the static views; it needs
        // an instance to have bound its views first.
        ServicePlayMusic.playNext(true, -1);
        ServicePlayMusic.playSong(context);

        // Reads ServicePlayMusic.currentSong, so the title and art follow the new track.
        updateSongInfo(context);
        playPauseButton.setImageDrawable(context.getResources().getDrawable(R.drawable.iv_pause));
        isPaused = false;

        // Sets the bar's maximum from the new track's duration; the running tick keeps updating
        // the position.
        resetProgressBar();
        updateFavouriteState(context);


    }

    //--------------------------------Pause and Play Start-------------------------------------------------

    public static void togglePlayPause(Context context) {
        if (playerService.isPlaying()) {
            isPaused = true;
        } else {
            isPaused = false;
        }

        if (isPaused) {
            ServicePlayMusic.resumeSong();
            playPauseButton.setImageDrawable(context.getResources().getDrawable(R.drawable.iv_pause));
            isPaused = false;
            // The home screen's icon is updated too; a NullPointerException from that call is
            // caught and logged, so the icon and flag here are already updated.
            try {
                HomeActivity.setPlayIcon(context, true);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }

        } else {
            ServicePlayMusic.pauseSong();
            playPauseButton.setImageDrawable(context.getResources().getDrawable(R.drawable.play));
            isPaused = true;
            try {
                HomeActivity.setPlayIcon(context, false);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onBackPressed() {

        // Back first closes an open volume panel and restores its icon; only a back press with the
        // panel closed finishes the activity.
        if (volumeLayout.getVisibility() == View.VISIBLE) {
            volumeLayout.setVisibility(View.GONE);
            manageVolumeButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_volume_up));
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Opens the equalizer screen, leaving playback unchanged.
            case R.id.ivBassVolume:
                startActivity(new Intent(activityContext, SongEquilizerActivity.class));
                break;

            case R.id.ivMuteVolume:
                // Toggles mute according to the service's own isMuted flag, then redraws the icon
                // from that flag.
                if (playerService.isMuted)
                    playerService.unMute();
                else
                    playerService.mute();
                updateMuteIcon();
                break;

            case R.id.Back:
                finish();
                break;

            // This button is visible while the song is a favourite; tapping it removes entries
            // whose id equals that of ServicePlayMusic.currentSong and saves the list. With no
            // stored list nothing is saved and the icon stays as it is.
            case R.id.ivFavourite:

                if (SharedPrefUtils.getString(activityContext, "sMUSIC_PLAYER_PREFERENCES", "sFavouriteSongList") != null) {
                    ArrayList<Song> favouriteSongList;
                    Type type = new TypeToken<ArrayList<Song>>() {
                    }.getType();
                    favouriteSongList = new Gson().fromJson(SharedPrefUtils.getString(activityContext, "sMUSIC_PLAYER_PREFERENCES", "sFavouriteSongList"), type);

                    for (int i = 0; i < favouriteSongList.size(); i++) {
                        if (ServicePlayMusic.currentSong.getId() == favouriteSongList.get(i).getId()) {
                            favouriteSongList.remove(i);
                        }
                    }

                    SharedPrefUtils.beginEdit(activityContext, "sMUSIC_PLAYER_PREFERENCES");
                    SharedPrefUtils.putString("sFavouriteSongList", new Gson().toJson(favouriteSongList));
                    updateFavouriteIcon(false);
                }

                break;

            // Appends ServicePlayMusic.currentSong to the stored favourites, or starts a new list,
            // without checking for an entry that has the same id, then shows the favourite button.
            case R.id.ivUnFavourite:
                ArrayList<Song> favouriteSongList;
                if (SharedPrefUtils.getString(activityContext, "sMUSIC_PLAYER_PREFERENCES", "sFavouriteSongList") != null) {
                    Type type = new TypeToken<ArrayList<Song>>() {
                    }.getType();
                    favouriteSongList = new Gson().fromJson(SharedPrefUtils.getString(activityContext, "sMUSIC_PLAYER_PREFERENCES", "sFavouriteSongList"), type);
                    favouriteSongList.add(ServicePlayMusic.currentSong);

                    SharedPrefUtils.beginEdit(activityContext, "sMUSIC_PLAYER_PREFERENCES");
                    SharedPrefUtils.putString("sFavouriteSongList", new Gson().toJson(favouriteSongList));

                } else {
                    favouriteSongList = new ArrayList<>();
                    favouriteSongList.add(ServicePlayMusic.currentSong);

                    SharedPrefUtils.beginEdit(activityContext, "sMUSIC_PLAYER_PREFERENCES");
                    SharedPrefUtils.putString("sFavouriteSongList", new Gson().toJson(favouriteSongList));
                }

                updateFavouriteIcon(true);
                break;

            // On opening, the bar is re-read from the service's audio manager, so it reflects
            // volume changes made since setup.
            case R.id.ivManageVolume:

                if (volumeLayout.getVisibility() == View.VISIBLE) {
                    volumeLayout.setVisibility(View.GONE);
                    manageVolumeButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_volume_up));
                } else {
                    manageVolumeButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_volume_up_on));
                    volumeLayout.setVisibility(View.VISIBLE);


                    volumeSeekBar.setMax(ServicePlayMusic.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
                    volumeSeekBar.setProgress(ServicePlayMusic.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
                }

                break;

            // A tap on the panel toggles it the same way as the volume button.
            case R.id.llVolume:
                if (volumeLayout.getVisibility() == View.VISIBLE) {
                    volumeLayout.setVisibility(View.GONE);
                    manageVolumeButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_volume_up));
                } else {
                    volumeLayout.setVisibility(View.VISIBLE);
                    manageVolumeButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_volume_up_on));

                    volumeSeekBar.setMax(ServicePlayMusic.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
                    volumeSeekBar.setProgress(ServicePlayMusic.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
                }

                break;

            // The overflow menu offers two actions, set as ringtone and add to playlist; both act
            // on ServicePlayMusic.currentSong.
            case R.id.ivSongOperation:
                PopupMenu popupMenu = new PopupMenu(activityContext, songOperationButton);
                popupMenu.inflate(R.menu.menu_song_play);
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.mSetAsRingtone:

                                // The song now playing is set, after next or previous too. From
                                // API 23 on, without the write-settings grant, the user is sent
                                // to the system settings screen instead.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    if (!Settings.System.canWrite(activityContext)) {
                                        Intent settingsIntent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
                                                Uri.parse("package:" + getPackageName()));
                                        // Request code 200 goes with the write-settings screen.
                                        startActivityForResult(settingsIntent, 200);
                                    } else {
                                        setAsRingtone(activityContext, ServicePlayMusic.currentSong);
                                    }
                                } else {
                                    setAsRingtone(activityContext, ServicePlayMusic.currentSong);
                                }

                                break;

                            // Nothing happens unless the "sSongsItem" preference exists, since the
                            // chooser needs the full song list.
                            case R.id.mAddToPlaylist:

                                if (SharedPrefUtils.getString(activityContext, "sMUSIC_PLAYER_PREFERENCES", "sSongsItem") != null) {
                                    Type type = new TypeToken<ArrayList<Playlist>>() {
                                    }.getType();

                                    // Loads playlists into the field, so createPlaylist later sees
                                    // the same list; if "sPlayList" is missing, the field keeps
                                    // its earlier contents.
                                    if (SharedPrefUtils.getString(activityContext, "sMUSIC_PLAYER_PREFERENCES", "sPlayList") != null) playListItems = new Gson().fromJson(SharedPrefUtils.getString(activityContext, "sMUSIC_PLAYER_PREFERENCES", "sPlayList"), type);
                                    ArrayList<String> playListNames = playListManager.getPlaylistNames(playListItems);
                                    // Names are sorted alphabetically for display only;
                                    // playListItems keeps its stored order.
                                    Collections.sort(playListNames);

                                    // With at least one playlist the chooser opens; with none, the
                                    // create dialog opens directly for the current song.
                                    if (playListItems.size() > 0
                                            && SharedPrefUtils.getString(activityContext, "sMUSIC_PLAYER_PREFERENCES", "sSongsItem") != null) {
                                        ArrayList<Song> songList;
                                        Type type1 = new TypeToken<ArrayList<Song>>() {
                                        }.getType();
                                        songList = new Gson().fromJson(SharedPrefUtils.getString(activityContext, "sMUSIC_PLAYER_PREFERENCES", "sSongsItem"), type1);
                                        showPlaylistDialog(playListNames, songList, playListItems);
                                    }

                                    else {
                                        showCreatePlaylistDialog(ServicePlayMusic.currentSong);
                                    }

                                }

                                break;
                        }
                        // Returning false reports that the click was not consumed here.
                        return false;
                    }
                });
                popupMenu.show();
                break;

            // Unlike togglePlayPause, this uses the isPaused flag instead of asking the service;
            // for example, isPaused true resumes, shows the pause icon and clears the flag.
            case R.id.ivPlayPause:
                if (isPaused) {
                    ServicePlayMusic.resumeSong();
                    playPauseButton.setImageDrawable(getResources().getDrawable(R.drawable.iv_pause));
                    isPaused = false;
                } else {
                    ServicePlayMusic.pauseSong();
                    playPauseButton.setImageDrawable(getResources().getDrawable(R.drawable.play));
                    isPaused = true;
                }
                break;

            case R.id.ivNext:
                playNextSong(activityContext);
                break;

            case R.id.ivPrevious:
                playPreviousSong(activityContext);
                break;

            // Repeat and shuffle are kept exclusive: shuffle is switched off before repeat
            // toggles, and the icons are redrawn from the service.
            case R.id.ivRepeat:
                if (playerService.isShuffleOn()) {
                    playerService.toggleShuffle();
                }
                playerService.toggleRepeat();
                updateShuffleRepeatIcons();
                break;

            case R.id.ivShuffle:
                // Shuffle is ignored for a one-song list; otherwise repeat is switched off first,
                // then shuffle toggles.
                if (songPlayList.size() > 1) {
                    if (playerService.isRepeatOn()) {
                        playerService.toggleRepeat();
                    }
                    playerService.toggleShuffle();
                    updateShuffleRepeatIcons();
                }
                break;


        }
    }

    /**
     * Matches favourites by the id of ServicePlayMusic.currentSong. The isFavourite guard keeps a
     * later non-match from resetting the icon: for stored ids 3, 7, 9 and current id 7, index 0
     * shows not-favourite, index 1 sets favourite, and index 2 changes nothing.
     */
    public static void updateFavouriteState(Context context) {
        if (SharedPrefUtils.getString(context, "sMUSIC_PLAYER_PREFERENCES", "sFavouriteSongList") != null) {
            Type type = new TypeToken<ArrayList<Song>>() {
            }.getType();
            ArrayList<Song> favouriteSongs = new Gson().fromJson(SharedPrefUtils.getString(context, "sMUSIC_PLAYER_PREFERENCES", "sFavouriteSongList"), type);
            boolean isFavourite = false;

            if (favouriteSongs.size() > 0) {
                for (int i = 0; i < favouriteSongs.size(); i++) {
                    if (ServicePlayMusic.currentSong.getId() == favouriteSongs.get(i).getId()) {
                        isFavourite = true;
                        updateFavouriteIcon(true);
                    } else {
                        if (!isFavourite) {
                            updateFavouriteIcon(false);
                        }
                    }
                }
            } else {
                // An empty stored list, or no stored list at all, shows the not-favourite button.
                updateFavouriteIcon(false);
            }
        } else {
            updateFavouriteIcon(false);
        }
    }

    /**
     * Chooser for adding the current song to an existing playlist, with a button that switches to
     * creating a new one.
     */
    private void showPlaylistDialog(final ArrayList<String> playListNames, final ArrayList<Song> songsItem, final ArrayList<Playlist> playListItems) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activityContext);
        View dialogView = LayoutInflater.from(activityContext).inflate(R.layout.lout_dialogue_playlist, null);
        RecyclerView recyclerView = dialogView.findViewById(R.id.rvPlayList);

        builder.setTitle("Add to PlayList");

        builder.setPositiveButton("Create new", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // "Create new" opens the name dialog for the song currently playing in the
                // service.
                showCreatePlaylistDialog(ServicePlayMusic.currentSong);
            }
        });
        builder.setCancelable(true);
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        builder.setView(dialogView);
        // The dialog is created before the adapter because PlayListAdapter receives the dialog
        // along with the song and both lists.
        final AlertDialog alertDialog = builder.create();
        PlayListAdapter adapter = new PlayListAdapter(alertDialog, this, activityContext, ServicePlayMusic.currentSong, playListNames, songsItem, playListItems);
        // Playlists are listed vertically in their display order.
        recyclerView.setLayoutManager(new LinearLayoutManager(activityContext, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        alertDialog.show();
    }

    /**
     * Builds MediaStore values for the song's file; the values are used only when the file has no
     * existing row.
     */
    private void setAsRingtone(Context context, Song song) {
        File file = new File(song.getDataPath());
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        // The title column gets getAlbum, the same value shown as the song name on screen.
        values.put(MediaStore.MediaColumns.TITLE, song.getAlbum());
        values.put(MediaStore.MediaColumns.SIZE, file.length());
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
        values.put(MediaStore.Audio.Media.ARTIST, song.getArtist());
        values.put(MediaStore.Audio.Media.DURATION, song.getDurationMs());
        // Flags the entry as a ringtone only, not as a notification, an alarm or music.
        values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
        values.put(MediaStore.Audio.Media.IS_ALARM, false);
        values.put(MediaStore.Audio.Media.IS_MUSIC, false);
        Log.i("TAG", "the absolute path of the file is :" + file.getAbsolutePath());
        //Insert it into the database

        Uri uri = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
        // An existing MediaStore row for the same path becomes the ringtone as it is, since
        // deleting the row can delete the file; only a file with no row is inserted.
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns._ID}, MediaStore.MediaColumns.DATA + "=?", new String[]{file.getAbsolutePath()}, null);
        // The lookup matches the DATA column exactly against the file's absolute path; the
        // resulting URI, either the existing row or the inserted one, becomes the default
        // ringtone.
        Uri newUri = cursor != null && cursor.moveToFirst() ? ContentUris.withAppendedId(uri, cursor.getLong(0)) : context.getContentResolver().insert(uri, values);
        // The cursor is closed whichever branch produced the URI.
        if (cursor != null) cursor.close();

        System.out.println("uri==" + uri);
        Log.i("TAG", "the ringtone uri is :" + newUri);

         /*Set Default Tone*/
        RingtoneManager.setActualDefaultRingtoneUri(context.getApplicationContext(), RingtoneManager.TYPE_RINGTONE, newUri);
    }

    /**
     * Name dialog that creates a playlist holding the given song.
     */
    private void showCreatePlaylistDialog(final Song song) {

        AlertDialog.Builder builder = new AlertDialog.Builder(activityContext);
        View dialogView = LayoutInflater.from(activityContext).inflate(R.layout.lout_creat_playlist_dialogue, null);
        final EditText editText = dialogView.findViewById(R.id.edPlayListName);
        editText.setTypeface(FontUtils.getRegularTypeface(activityContext));

        builder.setTitle("Create PlayList");
        builder.setCancelable(true);

        builder.setPositiveButton("Create", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The name is trimmed, so a name made only of spaces counts as empty and gets the
                // error message instead.
                String playlistName = editText.getText().toString().trim();
                if (!TextUtils.isEmpty(playlistName)) {
                    // Passes "external" and playListItems to the helper along with the name and
                    // the song.
                    playListManager.createPlaylist(MusicPlayActivity.this, activityContext, "external", playlistName, song, playListItems);
                    dialogInterface.cancel();
                } else {
                    editText.setError("Please enter PlayList name..!");
                    editText.requestFocus();
                }
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        builder.setView(dialogView);
        builder.create().show();
    }

    /**
     * Shows exactly one of the two buttons, so the button on screen always matches the state
     * passed in.
     */
    public static void updateFavouriteIcon(boolean isFavourite) {
        if (isFavourite) {
            unFavouriteButton.setVisibility(View.GONE);
            favouriteButton.setVisibility(View.VISIBLE);
        } else {
            favouriteButton.setVisibility(View.GONE);
            unFavouriteButton.setVisibility(View.VISIBLE);
        }
    }

    private void updateShuffleRepeatIcons() {

        // Both icons are read from the service's flags, never from local state.
        if (playerService.isShuffleOn()) {
            shuffleButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_on));
        } else {
            shuffleButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle));
        }

        if (playerService.isRepeatOn()) {
            repeatButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_on));
        } else {
            repeatButton.setImageDrawable(getResources().getDrawable(R.drawable.iv_repeat));
        }
    }

    private void updateMuteIcon() {
        // While muted, the icon shows the unmute action.
        if (playerService.isMuted) {
            muteVolumeButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_volume_unmute));
        } else {
            muteVolumeButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_volume_mute));
        }
    }

    /**
     * Same sequence as playNextSong: move the service to the previous track, play it, then refresh
     * the text, the icon, the bar and the favourite state.
     */
    public static void playPreviousSong(Context context) {
        ServicePlayMusic.playPrevious(true);
        ServicePlayMusic.playSong(context);

        updateSongInfo(context);
        playPauseButton.setImageDrawable(context.getResources().getDrawable(R.drawable.iv_pause));
        isPaused = false;

        resetProgressBar();
        updateFavouriteState(context);
    }

    /**
     * Static counterpart of showSongDetails that reads ServicePlayMusic.currentSong; it returns
     * with no change when there is no current song.
     */
    public static void updateSongInfo(Context context) {

        if (ServicePlayMusic.currentSong == null)
            return;

        songNameView.setText(ServicePlayMusic.currentSong.getAlbum());
        albumNameView.setText(ServicePlayMusic.currentSong.getGenre());

        try {
            Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
            Uri albumArtUri = ContentUris.withAppendedId(sArtworkUri, ServicePlayMusic.currentSong.getDateAdded());
            InputStream in = context.getContentResolver().openInputStream(albumArtUri);
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();

            if (bitmap != null) {
                albumArtImage.setImageBitmap(bitmap);
            } else {
                albumArtImage.setImageDrawable(context.getResources().getDrawable(R.drawable.iv_default_music));
            }
        } catch (IOException e) {
            e.printStackTrace();
            albumArtImage.setImageDrawable(context.getResources().getDrawable(R.drawable.iv_default_music));
        }

    }

    /**
     * Flips the flag and the icon together without touching playback, for callers that changed
     * playback elsewhere; for example, with isPaused true it shows the pause icon and clears the
     * flag.
     */
    public static void updatePlayPauseIcon(Context context) {
        if (isPaused) {
            playPauseButton.setImageDrawable(context.getResources().getDrawable(R.drawable.iv_pause));
            isPaused = false;
        } else {
            playPauseButton.setImageDrawable(context.getResources().getDrawable(R.drawable.play));
            isPaused = true;
        }
    }

    public void loadBannerAd(FrameLayout bannerLayout) {
        // Created on the main thread during onCreate, so the visibility change runs on the UI
        // thread.
        adHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Only message 121 shows the banner; every other message is ignored.
                if (msg.what == 121) {
                    MusicPlayActivity.this.bannerLayout.setVisibility(View.VISIBLE);
                }
                return false;
            }
        });

        adView = new AdView(this);
        // The ad unit id comes from string resources.
        adView.setAdUnitId(getResources().getString(R.string.google_banner));
        adView.setAdSize(AdSize.g);

        adView.setAdListener(new BannerAdListener(this, adHandler));

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL);
        // The ad view is added centered horizontally inside the banner frame.
        bannerLayout.addView(adView, params);

        Bundle extras = new Bundle();
        // The AdMob network extras cap the content rating of served ads at PG.
        extras.putString("max_ad_content_rating", "PG");
        AdRequest adRequest = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                .build();
        adView.loadAd(adRequest);
    }

    @Override
    protected void onDestroy() {
        // Clearing progressTick stops the tick at its next run, because a tick reposts only while
        // it is the current runnable.
        progressTick = null;
        super.onDestroy();
    }

    /**
     * Flips the icon and flag like updatePlayPauseIcon, then seeks to 0 ms and puts the bar back
     * to 0.
     */
    public static void restartPlayback(Context context) {
        if (isPaused) {
            playPauseButton.setImageDrawable(context.getResources().getDrawable(R.drawable.iv_pause));
            isPaused = false;
        } else {
            playPauseButton.setImageDrawable(context.getResources().getDrawable(R.drawable.play));
            isPaused = true;
        }

        ServicePlayMusic.seekTo(0);
        progressSeekBar.setPoints(0);
    }

    /**
     * Refreshes text and art, the bar's maximum, and the favourite icon for whatever track the
     * service now holds.
     */
    public static void refreshSongUi(Context context) {
        updateSongInfo(context);
        resetProgressBar();
        updateFavouriteState(context);
    }

    private void setupProgressBar() {
        // The bar works in whole seconds: a duration of 215,900 ms becomes a maximum of 215,
        // truncated by integer division.
        progressSeekBar.setMax(ServicePlayMusic.mediaPlayer.getDuration() / 1000);

        progressHandler = null;
        progressHandler = new Handler();
        // runOnUiThread runs the first tick at once when called on the main thread; later ticks
        // come from postDelayed.
        runOnUiThread(progressTick = new Runnable() {
            @Override
            public void run() {
                if (ServicePlayMusic.mediaPlayer != null) {
                    // Position is converted to seconds and saved as a string under "sSeekTo" on
                    // every tick, so the stored value is at most about a second old.
                    int mCurrentPosition = ServicePlayMusic.mediaPlayer.getCurrentPosition() / 1000;
                    SharedPrefUtils.beginEdit(activityContext, "sMUSIC_PLAYER_PREFERENCES");
                    SharedPrefUtils.putString("sSeekTo", String.valueOf(mCurrentPosition));
                    progressSeekBar.setPoints(mCurrentPosition);

                }
                // The tick reposts itself every 1000 ms, whether or not mediaPlayer is null, until
                // onDestroy drops it. It reads the static progressHandler on each run, so
                // replacing that field in resetProgressBar does not stop the loop. The next tick
                // is just posted on the new handler.
                if (progressTick == this)
                    progressHandler.postDelayed(this, 1000);
            }
        });

        progressSeekBar.setOnSwagPointsChangeListener(new SwagPoints.a_2() {
            @Override
            public void a(SwagPoints swagPoints) {

            }

            @Override
            public void a(SwagPoints swagPoints, int pointValue, boolean fromUser) {
                if (ServicePlayMusic.mediaPlayer != null && fromUser) {

                    // Converts the bar's seconds back to milliseconds for seekTo, so point 42
                    // seeks to 42,000 ms; the saved position stays in seconds, as the tick saves
                    // it. Only user drags seek; the setPoints calls from the tick arrive with
                    // fromUser false and are ignored.
                    ServicePlayMusic.seekTo(pointValue * 1000);
                    SharedPrefUtils.beginEdit(activityContext, "sMUSIC_PLAYER_PREFERENCES");
                    SharedPrefUtils.putString("sSeekTo", String.valueOf(pointValue));

                }
            }

            @Override
            public void b(SwagPoints swagPoints) {

            }
        });
    }

    private void setupVisualizer() {
        // The visualizer follows the player's audio session, so mediaPlayer must already exist;
        // bar density is 70.
        visualizer = (BarVisualizer) findViewById(R.id.visualizer);
        visualizer.setEnabled(false);
        visualizer.setColor(android.support.v4.content.ContextCompat.getColor(this, R.color.colorSecondary));
        visualizer.setDensity(70);
        visualizer.setPlayer(ServicePlayMusic.mediaPlayer.getAudioSessionId());
    }

    /**
     * Replaces the tick's handler and sets the maximum for the new track's duration in seconds;
     * the tick loop itself is not restarted.
     */
    private static void resetProgressBar() {
        progressHandler = null;
        progressHandler = new Handler();
        progressSeekBar.setMax(ServicePlayMusic.mediaPlayer.getDuration() / 1000);
    }

    private void bindPlayerService() {

        //if not already bound, create service intent and bind to it
        if (serviceIntent != null) return;
        // A non-null playerService also skips binding, which covers a service reference set by
        // earlier code.
        if (playerService != null) return;
        serviceIntent = new Intent(activityContext, ServicePlayMusic.class);
        // BIND_AUTO_CREATE creates the service if it is not running; the connection callback fills
        // in playerService.
        activityContext.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        // Starting the service as well keeps it running after the activity unbinds or is
        // destroyed.
        startService(serviceIntent);
    }


}
