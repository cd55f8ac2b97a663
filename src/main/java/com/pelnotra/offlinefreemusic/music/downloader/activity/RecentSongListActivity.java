/*
 * Reads a JSON song list from the player preferences and shows it in a RecyclerView with an error
 * line when it is empty. Each text change in the search box filters a copy of the full list and
 * hands it to the adapter, and voice search fills the box. Subclasses swap the title and the list
 * through getScreenTitle and readSongs, and can call loadSongs again to reload. Setting a ringtone
 * may first send the user to the write-settings screen and finish in onActivityResult, using the
 * song kept in selectedSong.
 */
package com.pelnotra.offlinefreemusic.music.downloader.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.speech.RecognizerIntent;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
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

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Lists the recently added songs that the scan stores newest first, with search. A tap plays the
 * song. Recentlyplayedscreenactivity shows its own list through the same screen.
 */
public class RecentSongListActivity extends AppCompatActivity implements View.OnClickListener, SongAdapter2.PlaySongListener, SongAdapter2.RingtoneListener, SongAdapter2.AlbumClickListener, SongAdapter2.ArtistClickListener
{
    /**
     * The activity itself, used for preferences, typefaces and intents.
     */
    private Context context = this;

    private Toolbar toolbar;
    private TextView titleText;
    private ImageView backButton;
    private MaterialSearchView searchView;
    private TextView errorText;
    private ImageView skinBackground;
    private RecyclerView recyclerView;

    /**
     * The full list as loaded. Search builds filtered copies and never replaces this one.
     */
    private ArrayList<Song> songs;
    private SongAdapter2 adapter;

    /**
     * Kept until the user returns from the write-settings screen.
     */
    private Song selectedSong = null;

    static
    {
        // Runs once when the class loads, so vector drawables from resources work in compat views
        // on any screen this class shows.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    protected String getScreenTitle()
    {
        // Overridden by subclasses that reuse this screen.
        return "Recently Added";
    }

    /**
     * The songs to show, in the order shown
     */
    protected ArrayList<Song> readSongs()
    {
        return readSongList("sRecentlyAddedSongList");
    }

    /**
     * The song list stored under key, empty when nothing is stored
     */
    protected ArrayList<Song> readSongList(String key)
    {
        // Starts empty, so a missing key gives an empty list rather than null.
        ArrayList<Song> songList = new ArrayList<>();
        if (SharedPrefUtils.getString(context, "sMUSIC_PLAYER_PREFERENCES", key) != null)
        {
            // The TypeToken subclass keeps the generic type, so Gson builds Song elements and a
            // new list on each call.
            Type type = new TypeToken<ArrayList<Song>>() {
            }.getType();
            songList = new Gson().fromJson(SharedPrefUtils.getString(context, "sMUSIC_PLAYER_PREFERENCES", key), type);
        }
        return songList;
    }

    /**
     * Case-insensitive substring match on the song name, getAlbum()
     */
    private ArrayList<Song> filterSongs(ArrayList<Song> songs, String query)
    {
        // Lowercased once; query "LoVe" becomes "love" and matches an album of "Summer Love".
        String lowerCaseQuery = query.toLowerCase();
        ArrayList<Song> filteredItems = new ArrayList<>();
        for (Song song : songs)
        {
            if (song.getAlbum().toLowerCase().contains(lowerCaseQuery))
            {
                filteredItems.add(song);
            }
        }
        return filteredItems;
    }

    private void initViews()
    {
        toolbar = findViewById(R.id.toolbar);
        titleText = toolbar.findViewById(R.id.tvTitle);
        backButton = toolbar.findViewById(R.id.ivBack);

        searchView = findViewById(R.id.materialSearchView);
        searchView.setCursorDrawable(R.drawable.search_view_cursor);
        // Voice search results come back through onActivityResult with request code 9999.
        searchView.setVoiceSearch(true);
        skinBackground = findViewById(R.id.ivArtistSkinChooseBG);
        errorText = findViewById(R.id.tvError);
        recyclerView = findViewById(R.id.rvFavouriteSongs);
        // Vertical and not reversed, so rows appear in the list's own order.
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
    }

    private void applyTypefaces()
    {
        titleText.setTypeface(FontUtils.getRegularTypeface(context));
        errorText.setTypeface(FontUtils.getRegularTypeface(context));
    }

    private void setListeners()
    {
        backButton.setOnClickListener(this);
        searchView.setOnQueryTextListener(new MaterialSearchView.OnQueryTextListener()
        {
            @Override
            public boolean onQueryTextSubmit(String s)
            {
                // Nothing extra on submit, since the list already follows each text change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s)
            {
                // A blank query restores the full list.
                ArrayList<Song> shownSongs = songs;
                // The trim only decides whether to filter; the untrimmed text is what gets
                // matched.
                if (!TextUtils.isEmpty(s.trim()))
                {
                    shownSongs = filterSongs(songs, s);
                }
                // The error line also shows when a search matches nothing.
                errorText.setVisibility(shownSongs.size() > 0 ? View.GONE : View.VISIBLE);
                adapter.updateSongs(shownSongs);
                return false;
            }
        });
    }

    private void initTitleAndBackground()
    {
        titleText.setText(getScreenTitle());
        // The layout is the favourites screen's, whose error text names favourites.
        errorText.setText("No Song Found");

        // The skin preference holds a drawable resource id stored as a string.
        if (SharedPrefUtils.getString(context, "sMUSIC_PLAYER_PREFERENCES", "sSkinChooseBG") != null)
        {
            // The stored text must parse as an int.
            int skinBG = Integer.parseInt(SharedPrefUtils.getString(context, "sMUSIC_PLAYER_PREFERENCES", "sSkinChooseBG"));
            skinBackground.setImageResource(skinBG);
        }
    }

    /**
     * Shows the stored list again; the error text when it is empty.
     */
    protected void loadSongs()
    {
        songs = readSongs();
        // Needs errorText and recyclerView from initViews.
        errorText.setVisibility(songs.size() > 0 ? View.GONE : View.VISIBLE);
        // A new adapter is built on each load, so a reload shows the full list even while search
        // text is still in the box.
        adapter = new SongAdapter2(this, context, songs, false);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onSetRingtone(Song song)
    {
        // Kept so onActivityResult can finish the job after the grant.
        selectedSong = song;
        // From Android 6.0 (M), setting the ringtone needs the write-settings grant.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            if (!Settings.System.canWrite(context))
            {
                // The package URI opens this app's own entry on the write-settings screen.
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + getPackageName()));
                // Request code 200 is the one onActivityResult checks.
                startActivityForResult(intent, 200);
            }
            else
            {
                SongDetailActivity.setAsRingtone(context, song);
            }
        }
        else
        {
            SongDetailActivity.setAsRingtone(context, song);
        }
    }

    @Override
    public void onPlaySong(Song song, int position)
    {
        // SongAdapter2 has stored this list and the position as the play queue.
        Intent intent = new Intent(this, MusicPlayActivity.class);
        // The position travels as a string under "bPOSITION".
        intent.putExtra("bPOSITION", String.valueOf(position));
        startActivity(intent);
    }

    @Override
    public void onAlbumClick(String album)
    {
        Intent intent = new Intent(context, SongDetailActivity.class);
        intent.putExtra("bARTIST_ALBUM", album);
        startActivity(intent);
    }

    @Override
    public void onArtistClick(String artistName)
    {
        // A null intent means no screen is opened.
        Intent intent = SongDetailActivity.getArtistIntent(context, artistName);
        if (intent != null)
        {
            startActivity(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // The settings screen returns no result of its own, so the grant itself is checked.
        if (requestCode == 200 && Settings.System.canWrite(context))
        {
            // Null means no ringtone request was waiting.
            if (selectedSong != null)
            {
                SongDetailActivity.setAsRingtone(context, selectedSong);
            }
        }

        // Only a successful voice result fills the box, taking the first candidate.
        if (requestCode == 9999 && resultCode == RESULT_OK)
        {
            ArrayList<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            if (results != null && results.size() > 0)
            {
                String searchWord = results.get(0);
                if (!TextUtils.isEmpty(searchWord))
                {
                    // Fills the box without submitting the search.
                    searchView.setQuery(searchWord, false);
                }
            }
        }
        else
        {
            // Every other request, 200 included, and a voice search that failed or was cancelled
            // also reach the superclass.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed()
    {
        // The first back press closes an open search, and the next one leaves the screen.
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
        // Only the back button uses this listener.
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
        // Borrows the favourites screen's layout, which is why the ids name favourites.
        setContentView(R.layout.activity_fav_song);
        // The drawer and PlayListActivity start this for request 1 and reload on RESULT_OK.
        setResult(RESULT_OK);
        // Views come first, since every later step uses them; the list loads last, once the title
        // and the listeners are in place.
        initViews();
        setSupportActionBar(toolbar);
        applyTypefaces();
        setListeners();
        initTitleAndBackground();
        loadSongs();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_search, menu);
        MenuItem item = menu.findItem(R.id.action_search);
        // Ties the search view to the toolbar item, so tapping it opens the search.
        searchView.setMenuItem(item);
        return true;
    }
}
