/*
 * Shows the favourite songs stored as JSON in shared preferences. The user can narrow them with a
 * text or voice query, open one in the player, or set one as the phone ringtone. onCreate finds
 * the views, attaches the listeners and sets the title, then loadFavouriteSongs parses the stored
 * list into songs and builds the adapter. Search, the player's return and the voice result all
 * work on that same songs field and adapter. Setting a ringtone may first go through the system
 * write-settings screen, so the chosen song waits in selectedSong until onActivityResult sees the
 * grant.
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
import com.google.gson.reflect.TypeToken;
import com.miguelcatalan.materialsearchview.MaterialSearchView;
import com.pelnotra.offlinefreemusic.music.downloader.R;
import com.pelnotra.offlinefreemusic.music.downloader.adapters.SongAdapter2;
import com.pelnotra.offlinefreemusic.music.downloader.customclass.FontUtils;
import com.pelnotra.offlinefreemusic.music.downloader.customclass.SharedPrefUtils;
import com.pelnotra.offlinefreemusic.music.downloader.data.Song;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * The activity is its own click listener for the back arrow and is also the adapter's play and
 * ringtone callback, so a tap on a row ends up in onPlaySong or onSetRingtone.
 */
public class Favouritesongsscreen extends AppCompatActivity implements View.OnClickListener, SongAdapter2.PlaySongListener, SongAdapter2.RingtoneListener
{
    private Context context = this;
    private static final String TAG = "Favouritesongsscreen";

    private Toolbar toolbar;
    private TextView titleText;
    private ImageView backButton;
    private MaterialSearchView searchView;
    private TextView errorText;
    /**
     * Full list parsed by loadFavouriteSongs and the unfiltered source of every search. It stays
     * null when no favourites JSON has been stored.
     */
    private ArrayList<Song> songs;

    private ImageView skinBackground;

    /**
     * Holds the song chosen for the ringtone while the write-settings screen is open. It is
     * overwritten on every ringtone request and read back when request code 200 returns.
     */
    private Song selectedSong = null;
    /**
     * Created only when a non-empty favourites list loads. The search listener tests it for null
     * before it touches songs.
     */
    private SongAdapter2 adapter;

    private RecyclerView recyclerView;

    static
    {
        // Allows vector drawables to be loaded from resources on older platforms
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Filters the songs whose name contains the query string passed as parameter
     *
     * @param songs Songs to be filtered
     * @param query Search query
     * @return ArrayList of Song objects
     */
    private ArrayList<Song> filterSongs(ArrayList<Song> songs, String query)
    {
        // Both sides are lower-cased and the album field is what gets matched. For example, the
        // query "Rock" becomes "rock" and keeps a song whose album is "Classic Rock Hits".
        String lowerCaseQuery = query.toLowerCase();
        ArrayList<Song> filteredItems = new ArrayList<>();
        for (Song song : songs)
        {
            String songAlbumName = song.getAlbum().toLowerCase();

            if (songAlbumName.contains(lowerCaseQuery))
            {
                // Matches are appended in the order of songs, so the filtered list keeps the
                // stored order.
                filteredItems.add(song);
            }
        }
        return filteredItems;
    }

    /**
     * Sets the selected song as ring tone
     *
     * @param context Activity Context
     * @param song    Song to be set as ringtone
     */
    private void setAsRingtone(Context context, Song song)
    {
        File songFile;
        // The file at the song's data path supplies the absolute path and byte size written into
        // the media row.
        songFile = new File(song.getDataPath());

        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, songFile.getAbsolutePath());
        // The album field serves as the row's title, the same field the search filters on.
        values.put(MediaStore.MediaColumns.TITLE, song.getAlbum());
        values.put(MediaStore.MediaColumns.SIZE, songFile.length());
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
        values.put(MediaStore.Audio.Media.ARTIST, song.getArtist());
        values.put(MediaStore.Audio.Media.DURATION, song.getDurationMs());
        values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
        values.put(MediaStore.Audio.Media.IS_ALARM, false);
        values.put(MediaStore.Audio.Media.IS_MUSIC, false);

        Log.i("TAG", "the absolute path of the file is :" + songFile.getAbsolutePath());

        // getContentUriForPath picks the internal or external audio table from where the path
        // lies, and both the lookup and the insert below use that table.
        Uri uri = MediaStore.Audio.Media.getContentUriForPath(songFile.getAbsolutePath());
        // An existing entry for the same file is kept as it is, since deleting it can delete the
        // file; only a file with no entry is inserted.
        Cursor cursor = context.getContentResolver().query(
                uri,
                new String[]{MediaStore.MediaColumns._ID},
                MediaStore.MediaColumns.DATA + "=?",
                new String[]{songFile.getAbsolutePath()},
                null
        );

        // The row's URI, not the file path, is what becomes the default ringtone below.
        Uri ringtoneUri = cursor != null && cursor.moveToFirst() ? ContentUris.withAppendedId(uri, cursor.getLong(0)) : context.getContentResolver().insert(uri, values);
        // The cursor is closed once its id has been read. A null cursor from a failed query is
        // skipped here and in the ternary above.
        if (cursor != null) cursor.close();
        System.out.println("uri==" + uri);
        Log.i("TAG", "the ringtone uri is :" + ringtoneUri);

        // setActualDefaultRingtoneUri writes a system setting, which on Android M and later needs
        // the write-settings grant checked in onSetRingtone.
        RingtoneManager.setActualDefaultRingtoneUri(
                context.getApplicationContext(),
                RingtoneManager.TYPE_RINGTONE,
                ringtoneUri
        );
    }

    /**
     * Initialize components
     */
    private void initViews()
    {
        // The title and back arrow are looked up inside the toolbar, so the toolbar has to be
        // found first.
        toolbar = findViewById(R.id.toolbar);
        titleText = toolbar.findViewById(R.id.tvTitle);
        backButton = toolbar.findViewById(R.id.ivBack);


        searchView = findViewById(R.id.materialSearchView);
        searchView.setCursorDrawable(R.drawable.search_view_cursor);
        // With voice search on, the search view offers a microphone, and the spoken text is
        // handled in onActivityResult.
        searchView.setVoiceSearch(true);
        skinBackground = findViewById(R.id.ivArtistSkinChooseBG);
        errorText = findViewById(R.id.tvError);
        recyclerView = findViewById(R.id.rvFavouriteSongs);

    }

    /**
     * Applies custom typeface to the fonts of the views
     */
    private void applyTypefaces()
    {
        titleText.setTypeface(FontUtils.getRegularTypeface(context));
        errorText.setTypeface(FontUtils.getRegularTypeface(context));
    }

    /**
     * Sets listener to views
     */
    private void setListeners()
    {
        backButton.setOnClickListener(this);
        searchView.setOnQueryTextListener(new MaterialSearchView.OnQueryTextListener()
        {
            @Override
            public boolean onQueryTextSubmit(String s)
            {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s)
            {
                // adapter is null until a favourite has loaded, and until then typing changes
                // nothing.
                if (adapter != null)
                {

                    // A query of only spaces trims to empty and restores the full list, so "  "
                    // shows every favourite again.
                    if (!TextUtils.isEmpty(s.trim()))
                    {
                        ArrayList<Song> filteredSongs = filterSongs(songs, s);
                        // The error text doubles as the no-match message, shown whenever no album
                        // contains the query.
                        if (filteredSongs.size() > 0)
                        {
                            errorText.setVisibility(View.GONE);
                        }
                        else
                        {
                            errorText.setVisibility(View.VISIBLE);
                        }

                        // The adapter gets the new filtered list, while songs keeps every
                        // favourite for when the query is cleared.
                        adapter.updateSongs(filteredSongs);
                    }
                    else
                    {
                        if (songs.size() > 0)
                        {
                            errorText.setVisibility(View.GONE);
                        }
                        else
                        {
                            errorText.setVisibility(View.VISIBLE);
                        }
                        adapter.updateSongs(songs);
                    }
                }
                // Returning false reports the change as not consumed.
                return false;
            }
        });
        searchView.setOnSearchViewListener(new MaterialSearchView.SearchViewListener()
        {
            @Override
            public void onSearchViewShown()
            {
            }

            @Override
            public void onSearchViewClosed()
            {

            }
        });
    }

    /**
     * Sets the title and the skin background
     */
    private void initTitleAndBackground()
    {
        titleText.setText("Favourite Songs");

        // The skin is stored as a string holding a drawable resource id and is parsed back to an
        // int. With no stored skin, the layout's own background stays.
        if (SharedPrefUtils.getString(context, "sMUSIC_PLAYER_PREFERENCES", "sSkinChooseBG") != null)
        {
            int skinBG = Integer.parseInt(SharedPrefUtils.getString(context, "sMUSIC_PLAYER_PREFERENCES", "sSkinChooseBG"));
            skinBackground.setImageResource(skinBG);
        }
    }

    /**
     * Builds the favourites list from the stored JSON. When nothing is stored or the list is
     * empty, no adapter is created, the list shows none and the error text stays visible.
     */
    private void loadFavouriteSongs()
    {
        if (SharedPrefUtils.getString(context, "sMUSIC_PLAYER_PREFERENCES", "sFavouriteSongList") != null)
        {
            Type type = new TypeToken<ArrayList<Song>>() {
            }.getType();
            songs = new Gson().fromJson(SharedPrefUtils.getString(context, "sMUSIC_PLAYER_PREFERENCES", "sFavouriteSongList"), type);
            if (songs != null && songs.size() > 0)
            {
                errorText.setVisibility(View.GONE);
                // A reversed layout that stacks from the end shows the list from its last stored
                // entry to its first.
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, true);
                linearLayoutManager.setStackFromEnd(true);
                recyclerView.setLayoutManager(linearLayoutManager);
                // The activity itself is passed to the adapter to receive play and ringtone
                // callbacks.
                adapter = new SongAdapter2(this, context, songs, true);
                recyclerView.setAdapter(adapter);
                // Returning here skips the clearing below, which runs only for a missing or empty
                // list.
                return;
            }
        }
        // A list shown before the last favourite was removed goes with it.
        recyclerView.setAdapter(null);
        errorText.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSetRingtone(Song song)
    {
        // Saved before the permission check so the song is still known when the settings screen
        // returns.
        selectedSong = song;
        // Only Android M and later require the user to grant write-settings access. Older versions
        // set the ringtone at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            if (!Settings.System.canWrite(context))
            {
                // The package: URI opens the write-settings page for this app alone.
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, 200);
            }
            else
            {
                setAsRingtone(context, song);
            }
        }
        else
        {
            setAsRingtone(context, song);
        }
    }

    @Override
    public void onPlaySong(Song song, int position)
    {
        Intent intent = new Intent(this, MusicPlayActivity.class);
        // Only the row position is sent, as a string under bPOSITION.
        intent.putExtra("bPOSITION", String.valueOf(position));
        // Request code 1 makes a RESULT_OK return rebuild the list from storage.
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Request codes used here are 200 for the settings screen, 1 for the player and 9999 for
        // voice search. The settings screen returns no result of its own, so the grant itself is
        // checked.
        if (requestCode == 200 && Settings.System.canWrite(context))
        {
            if (selectedSong != null)
            {
                setAsRingtone(context, selectedSong);
            }
        }
        // The reload picks up any change to the stored favourites made while the player was open.
        if (requestCode == 1 && resultCode == RESULT_OK)
        {
            loadFavouriteSongs();
        }

        // Only the first, highest-ranked recognition result goes into the search box, and false
        // puts it there without submitting it.
        if (requestCode == 9999 && resultCode == RESULT_OK)
        {
            ArrayList<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            if (results != null && results.size() > 0)
            {
                String searchWord = results.get(0);
                if (!TextUtils.isEmpty(searchWord))
                {
                    searchView.setQuery(searchWord, false);
                }
            }
        }
        else
        {
            // Every other request, including 200 and 1, also reaches the superclass here, as does
            // a voice request that did not return RESULT_OK.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed()
    {
        // Back first closes an open search, and only a press with the search closed leaves the
        // screen.
        if (searchView.isSearchOpen())
        {
            searchView.closeSearch();
        }
        else
        {
            finish();
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.ivBack:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fav_song);
        // Setting RESULT_OK first means the caller sees success however this screen is closed, by
        // the back arrow or the back key.
        setResult(RESULT_OK);
        // Views must be found before the toolbar is installed and before the typefaces, listeners
        // and data steps use them.
        initViews();
        setSupportActionBar(toolbar);
        applyTypefaces();
        setListeners();
        initTitleAndBackground();
        // Loaded last so errorText and recyclerView already exist.
        loadFavouriteSongs();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_search, menu);
        MenuItem item = menu.findItem(R.id.action_search);
        // Linking the toolbar's search item to the search view lets a tap on it open the search.
        searchView.setMenuItem(item);
        return true;
    }
}
