/*
 * Lists part of the song library that an earlier scan stored in shared preferences as JSON. The
 * part shown is chosen by whichever intent extra is set: artist, album, genre, folder or playlist.
 * onCreate reads the extras, binds the views and calls loadSongs, which decodes the stored list,
 * filters it through PlaylistHelper and hands the result to SongAdapter2. Search narrows the shown
 * rows without changing the loaded list. Adapter callbacks open the player or another list, or set
 * a ringtone, which may go through the system write-settings screen and resume in
 * onActivityResult.
 */
package com.pelnotra.offlinefreemusic.music.downloader.activity;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.speech.RecognizerIntent;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.miguelcatalan.materialsearchview.MaterialSearchView;
import com.pelnotra.offlinefreemusic.music.downloader.R;
import com.pelnotra.offlinefreemusic.music.downloader.adapters.SongAdapter2;
import com.pelnotra.offlinefreemusic.music.downloader.customclass.FontUtils;
import com.pelnotra.offlinefreemusic.music.downloader.customclass.PlaylistHelper;
import com.pelnotra.offlinefreemusic.music.downloader.customclass.SharedPrefUtils;
import com.pelnotra.offlinefreemusic.music.downloader.data.Playlist;
import com.pelnotra.offlinefreemusic.music.downloader.data.Song;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;

public class SongDetailActivity extends AppCompatActivity implements View.OnClickListener, SongAdapter2.AlbumClickListener, SongAdapter2.ArtistClickListener, SongAdapter2.PlaySongListener, SongAdapter2.RingtoneListener {
    private static final String TAG = "SongDetailActivity";

    private Context context = SongDetailActivity.this;

    private Toolbar toolbar;
    private ImageView backButton;
    private TextView titleView;
    private MaterialSearchView searchView;
    private ImageView skinBackgroundView;
    private RecyclerView songsRecycler;
    private TextView errorView;

    private SongAdapter2 songAdapter;
    /**
     * The full list for this screen. Search results are built from it but never stored in it, so
     * clearing the query restores it. It stays null if no song list is stored or no extra applies.
     */
    private ArrayList<Song> songs;

    /**
     * After readIntentExtras each of these holds one extra, and a missing key arrives as the text
     * "null", which is what loadSongs tests for.
     */
    private String category = null;
    private String artistAlbum = null;
    private String genre = null;
    private String folder = null;
    private String playlistName = null;

    private PlaylistHelper songFilter = new PlaylistHelper();
    /**
     * Holds the song while the write-settings screen is open, so onActivityResult can set it once
     * the user comes back with the grant.
     */
    private Song pendingSong = null;

    static {
        // Runs once when the class loads, before any layout is inflated, so AppCompat can use
        // vector drawables from resources on older platforms.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_song);
        setResult(RESULT_OK);

        // Extras must be read before loadSongs branches on them. Views are bound before the
        // toolbar is installed and before the listeners, typefaces and list touch them.
        readIntentExtras();

        bindViews();
        setSupportActionBar(toolbar);
        setTypefaces();
        setListeners();

        loadSongs();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);
        MenuItem item = menu.findItem(R.id.action_search);
        searchView.setMenuItem(item);
        return true;
    }

    private void readIntentExtras() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            try {
                // String.valueOf turns a missing key's null into "null", so a launch with only
                // bARTIST_ALBUM leaves the other four as "null".
                category = String.valueOf(bundle.get("bCATEGORY"));
                artistAlbum = String.valueOf(bundle.get("bARTIST_ALBUM"));
                genre = String.valueOf(bundle.get("bGENRES"));
                folder = String.valueOf(bundle.get("bFOLDER"));
                playlistName = String.valueOf(bundle.get("bPLAY_LIST"));
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    private void bindViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        backButton = (ImageView) this.toolbar.findViewById(R.id.ivBack);
        titleView = (TextView) this.toolbar.findViewById(R.id.tvTitle);

        searchView = (MaterialSearchView) findViewById(R.id.materialSearchView);
        searchView.setCursorDrawable(R.drawable.search_view_cursor);
        searchView.setVoiceSearch(true);

        skinBackgroundView = (ImageView) findViewById(R.id.ivSelectedSongSkinChooseBG);
        songsRecycler = (RecyclerView) findViewById(R.id.rvSelectedSongs);
        errorView = (TextView) findViewById(R.id.tvError);
    }

    private void setTypefaces() {
        titleView.setTypeface(FontUtils.getRegularTypeface(context));
        errorView.setTypeface(FontUtils.getRegularTypeface(context));
    }

    private void setListeners() {
        backButton.setOnClickListener(this);

        searchView.setOnQueryTextListener(new MaterialSearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // songs is assigned only in the block of loadSongs that also creates songAdapter,
                // so this check also keeps songAdapter from being used before it exists.
                if (songs != null) {
                    // A query of only spaces counts as empty and restores the full list. Otherwise
                    // the matches replace the shown rows, and the error text shows when none
                    // match.
                    if (!TextUtils.isEmpty(query.trim())) {
                        ArrayList<Song> filteredSongs = filterSongs(songs, query);
                        if (filteredSongs.size() > 0) {
                            errorView.setVisibility(View.GONE);
                        } else {
                            errorView.setVisibility(View.VISIBLE);
                        }
                        songAdapter.updateSongs(filteredSongs);
                    } else {
                        if (songs.size() > 0) {
                            errorView.setVisibility(View.GONE);
                        } else {
                            errorView.setVisibility(View.VISIBLE);
                        }
                        songAdapter.updateSongs(songs);
                    }
                }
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
    }

    private void loadSongs() {
        // The skin is a drawable resource id stored as text, as Splashscreen and ThemeListActivity
        // write it, and is parsed back to an int here.
        if (SharedPrefUtils.getString(context, "sMUSIC_PLAYER_PREFERENCES", "sSkinChooseBG") != null) {
            int skinId = Integer.parseInt(SharedPrefUtils.getString(context, "sMUSIC_PLAYER_PREFERENCES", "sSkinChooseBG"));
            skinBackgroundView.setImageResource(skinId);
        }

        if (SharedPrefUtils.getString(context, "sMUSIC_PLAYER_PREFERENCES", "sSongsItem") != null) {
            Type type = new com.google.gson.reflect.TypeToken<ArrayList<Song>>() {
            }.getType();
            ArrayList<Song> allSongs = new Gson().fromJson(SharedPrefUtils.getString(context, "sMUSIC_PLAYER_PREFERENCES", "sSongsItem"), type);
            // Extras are tried in a fixed order, and the first one not equal to "null" wins:
            // category, album, genre, folder, then playlist. The playlist branch also needs stored
            // playlists.
            if (!category.equals("null")) {
                titleView.setText(category);
                songs = songFilter.getSongsByArtist(category, allSongs);
            } else if (!artistAlbum.equals("null")) {
                titleView.setText(artistAlbum);
                songs = songFilter.filterByArtistAlbum(artistAlbum, allSongs);
            } else if (!genre.equals("null")) {
                titleView.setText(genre);
                songs = songFilter.filterByGenre(genre, allSongs);
            } else if (!folder.equals("null")) {
                titleView.setText(folder);
                songs = songFilter.filterByFolder(folder, allSongs);
            } else if (!playlistName.equals("null") && (SharedPrefUtils.getString(context, "sMUSIC_PLAYER_PREFERENCES", "sPlayList")) != null) {
                Type type2 = new com.google.gson.reflect.TypeToken<ArrayList<Playlist>>() {
                }.getType();
                ArrayList<Playlist> playlists = new Gson().fromJson(SharedPrefUtils.getString(context, "sMUSIC_PLAYER_PREFERENCES", "sPlayList"), type2);
                titleView.setText(playlistName);
                songs = songFilter.getPlaylistSongs(playlistName, playlists, allSongs);
            }

            songAdapter = new SongAdapter2(SongDetailActivity.this, context, songs, false);
            songsRecycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
            songsRecycler.setAdapter(songAdapter);
        }
    }

    /**
     * Case-insensitive substring match on each song's album text into a new list, leaving the
     * input untouched. For example "rock" matches "Classic Rock" but not "Jazz".
     */
    private ArrayList<Song> filterSongs(ArrayList<Song> songs, String query) {
        query = query.toLowerCase();
        final ArrayList<Song> filteredList = new ArrayList<>();
        for (Song model : songs) {
            final String text = model.getAlbum().toLowerCase();
            if (text.contains(query)) {
                filteredList.add(model);
            }
        }
        return filteredList;
    }

    @Override
    public void onSetRingtone(Song song) {
        pendingSong = song;
        // Settings.System.canWrite exists only from API 23. Below that, write-settings permission
        // is granted at install, so the ringtone is set at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.System.canWrite(context)) {
                // Opens this app's page of the system write-settings screen, and request code 200
                // is matched in onActivityResult.
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, 200);
            } else {
                setAsRingtone(context, song);
            }
        } else {
            setAsRingtone(context, song);
        }
    }

    @Override
    public void onPlaySong(Song song, int position) {
        Intent intent = new Intent(this, MusicPlayActivity.class);
        // Only the list position travels, as text under bPOSITION. The Song object is not put in
        // the intent.
        intent.putExtra("bPOSITION", String.valueOf(position));
        startActivity(intent);
    }

    @Override
    public void onAlbumClick(String album) {
        Intent intent = new Intent(context, SongDetailActivity.class);
        // Opens a new instance of this screen with only bARTIST_ALBUM set, so loadSongs takes its
        // album branch.
        intent.putExtra("bARTIST_ALBUM", album);
        startActivity(intent);
    }

    @Override
    public void onArtistClick(String artistName) {
        Intent intent = getArtistIntent(context, artistName);
        if (intent != null)
            startActivity(intent);
    }

    /**
     * The screen that opens an artist, for every song list: null until the song list is stored.
     */
    public static Intent getArtistIntent(Context context, String artistName) {
        if (SharedPrefUtils.getString(context, "sMUSIC_PLAYER_PREFERENCES", "sSongsItem") != null) {
            Type type = new com.google.gson.reflect.TypeToken<ArrayList<Song>>() {
            }.getType();
            ArrayList<Song> allSongs = new Gson().fromJson(SharedPrefUtils.getString(context, "sMUSIC_PLAYER_PREFERENCES", "sSongsItem"), type);

            // A single match opens the song list directly, otherwise the artist list
            Intent intent;
            if (new PlaylistHelper().getSongsByArtist(artistName, allSongs).size() == 1) {
                intent = new Intent(context, SongDetailActivity.class);
                // bCATEGORY is the first extra loadSongs checks, so the new screen lists this
                // artist through getSongsByArtist.
                intent.putExtra("bCATEGORY", artistName);
            } else {
                intent = new Intent(context, ArtistListActivity.class);
                intent.putExtra("bARTIST_NAME", artistName);
            }
            return intent;
        }
        return null;
    }

    /**
     * In this class, request code 200 is started only by onSetRingtone, which runs only on API 23
     * and above. The short-circuit means canWrite is reached only then. Only request 9999 with
     * RESULT_OK skips the superclass call.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 200 is the write-settings request started in onSetRingtone. That screen returns no
        // result of its own, so the grant itself is checked.
        if (requestCode == 200 && Settings.System.canWrite(context)) {
            if (pendingSong != null) {
                setAsRingtone(context, pendingSong);
            }
        }
        // Speech-recognizer results from the voice search enabled in bindViews. The first, most
        // likely match is put in the search box without submitting.
        if (requestCode == 9999 && resultCode == RESULT_OK) {
            ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            if (matches != null && matches.size() > 0) {
                String searchWord = matches.get(0);
                if (!TextUtils.isEmpty(searchWord)) {
                    searchView.setQuery(searchWord, false);
                }
            }
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // An open search is closed, and the screen still finishes in the same press, returning
        // RESULT_OK.
        if (searchView.isSearchOpen())
            searchView.closeSearch();
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivBack:
                finish();
                break;
        }
    }

    /**
     * An existing media row with the same file path becomes the default ringtone as it is, since
     * deleting the row can delete the file. Otherwise the URI returned by the insert does.
     */
    public static void setAsRingtone(Context context, Song song) {
        // values is used only on the insert path, and a row already indexed for this path is
        // reused untouched.
        File file = new File(song.getDataPath());
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.MediaColumns.TITLE, song.getAlbum());
        values.put(MediaStore.MediaColumns.SIZE, file.length());
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
        values.put(MediaStore.Audio.Media.ARTIST, song.getArtist());
        values.put(MediaStore.Audio.Media.DURATION, song.getDurationMs());
        values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
        values.put(MediaStore.Audio.Media.IS_ALARM, false);
        values.put(MediaStore.Audio.Media.IS_MUSIC, false);
        Log.i("TAG", "the absolute path of the file is :" + file.getAbsolutePath());
        // getContentUriForPath picks the internal or external audio table from the path.
        Uri contentUri = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
        Cursor cursor = context.getContentResolver().query(contentUri, new String[]{MediaStore.MediaColumns._ID}, MediaStore.MediaColumns.DATA + "=?", new String[]{file.getAbsolutePath()}, null);
        // Looks up the row by exact DATA path. If the file is indexed with _ID 42, the URI is
        // contentUri with /42 appended. If the cursor is null or empty, a new row is inserted and
        // its URI is used.
        Uri ringtoneUri = cursor != null && cursor.moveToFirst() ? ContentUris.withAppendedId(contentUri, cursor.getLong(0)) : context.getContentResolver().insert(contentUri, values);
        if (cursor != null) cursor.close();
        System.out.println("uri==" + contentUri);
        Log.i("TAG", "the ringtone uri is :" + ringtoneUri);
        RingtoneManager.setActualDefaultRingtoneUri(context.getApplicationContext(), RingtoneManager.TYPE_RINGTONE, ringtoneUri);
    }
}
