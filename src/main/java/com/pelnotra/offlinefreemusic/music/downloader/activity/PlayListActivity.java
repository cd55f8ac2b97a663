/*
 * Lists the stored playlists by name in a three-column grid and filters the names with a text or
 * voice query. Three tiles summarise recently played songs, recently added songs and the current
 * playlist. loadPlaylists parses playlists and songs from shared-preference JSON, sorts the names
 * and builds the adapter, while loadRecentlyPlayed fills the recently played count and artwork.
 * Each tile opens its list with request code 1, and a RESULT_OK return reruns both loaders so the
 * counts are refreshed. onCreate may show an interstitial ad before any view is set up.
 */
package com.pelnotra.offlinefreemusic.music.downloader.activity;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.miguelcatalan.materialsearchview.MaterialSearchView;
import com.pelnotra.offlinefreemusic.music.downloader.R;
import com.pelnotra.offlinefreemusic.music.downloader.adapters.PlaylistAdapter;
import com.pelnotra.offlinefreemusic.music.downloader.customclass.AdConfig;
import com.pelnotra.offlinefreemusic.music.downloader.customclass.AdManager;
import com.pelnotra.offlinefreemusic.music.downloader.customclass.FontUtils;
import com.pelnotra.offlinefreemusic.music.downloader.customclass.PlaylistHelper;
import com.pelnotra.offlinefreemusic.music.downloader.customclass.SharedPrefUtils;
import com.pelnotra.offlinefreemusic.music.downloader.data.Playlist;
import com.pelnotra.offlinefreemusic.music.downloader.data.Song;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Handles its own view clicks and the adapter's playlist taps.
 */
public class PlayListActivity extends AppCompatActivity implements View.OnClickListener, PlaylistAdapter.OnPlaylistClickListener
{
    private Context context = this;
    private static final String TAG = "PlayListActivity";
    /**
     * One helper is held statically, so every instance of this screen shares it. Being public, it
     * is also reachable from other classes without an instance.
     */
    public static PlaylistHelper playlistHelper = new PlaylistHelper();

    private Toolbar toolbar;
    private TextView titleText;
    private ImageView backButton;
    private MaterialSearchView searchView;
    private TextView errorText;
    /**
     * Sorted names of all playlists, rebuilt on each load. Search filters from this list and the
     * current-playlist tile opens its first entry.
     */
    private ArrayList<String> playlistNames;

    private ImageView skinBackground;

    /**
     * Stays null until loadPlaylists finds the stored song list, and the search listener checks
     * for that first.
     */
    private PlaylistAdapter adapter;

    private RecyclerView recyclerView;
    private TextView myPlaylistLabel;
    private LinearLayout recentlyPlayedLayout;
    private TextView recentPlayLabel;
    private TextView recentPlayText;
    private ImageView recentArt;
    private LinearLayout recentlyAddedLayout;
    private TextView recentlyAddedLabel;
    private TextView recentlyAddedText;
    private LinearLayout currentPlaylistLayout;
    private TextView currentPlaylistLabel;
    private TextView currentPlaylistText;

    AdConfig adConfig;
    /**
     * Read from AdConfig in onCreate and used only there, to decide whether an interstitial is
     * shown.
     */
    Boolean showAds = false;

    static
    {
        // Allows vector drawables to be loaded from resources on older platforms
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Filters the playlist names
     *
     * @param playlists Array of Strings with name of playlist
     * @param query     Search query
     * @return ArrayList of matched Strings of playlist
     */
    private ArrayList<String> filterPlaylists(ArrayList<String> playlists, String query)
    {
        // Matching is case-insensitive containment. For example, the query "ro" keeps "Road Trip"
        // and "Party Rock" but drops "Chill", and keeps them in their sorted order.
        String lowerCaseQuery = query.toLowerCase();
        ArrayList<String> filteredItems = new ArrayList<>();
        for (int i = 0; i < playlists.size(); i++)
        {
            String playlistName = playlists.get(i).toLowerCase();
            if (playlistName.contains(lowerCaseQuery))
            {
                // The stored name, not its lower-cased copy, is added so results display as saved.
                filteredItems.add(playlists.get(i));
            }
        }
        return filteredItems;
    }

    /**
     * Initialize components
     */
    private void initViews()
    {
        toolbar = findViewById(R.id.toolbar);
        backButton = toolbar.findViewById(R.id.ivBack);
        titleText = toolbar.findViewById(R.id.tvTitle);
        searchView = findViewById(R.id.materialSearchView);
        searchView.setCursorDrawable(R.drawable.search_view_cursor);
        searchView.setVoiceSearch(true);
        errorText = findViewById(R.id.tvError);
        recyclerView = findViewById(R.id.rvPlayList);
        myPlaylistLabel = findViewById(R.id.tvMyPlaylistLabel);
        recentlyPlayedLayout = findViewById(R.id.llRecentlyPlayed);
        recentPlayLabel = findViewById(R.id.tvRecentPlayLabel);
        recentPlayText = findViewById(R.id.tvRecentPlay);
        recentArt = findViewById(R.id.ivImageArt);
        recentlyAddedLayout = findViewById(R.id.llRecentlyAdded);
        recentlyAddedLabel = findViewById(R.id.tvRecentlyAddedLabel);
        recentlyAddedText = findViewById(R.id.tvRecentlyAdded);
        currentPlaylistLayout = findViewById(R.id.llCurrentPlaylist);
        currentPlaylistLabel = findViewById(R.id.tvCurrentPlaylistLabel);
        currentPlaylistText = findViewById(R.id.tvCurrentPlaylist);
    }

    /**
     * Applies custom typeface to the fonts of the views
     */
    private void applyTypefaces()
    {
        titleText.setTypeface(FontUtils.getRegularTypeface(context));
        errorText.setTypeface(FontUtils.getRegularTypeface(context));
        // The My Playlist label is the only view given the bold face; every other text uses the
        // regular one.
        myPlaylistLabel.setTypeface(FontUtils.getBoldTypeface(context));
        recentPlayLabel.setTypeface(FontUtils.getRegularTypeface(context));
        recentPlayText.setTypeface(FontUtils.getRegularTypeface(context));
        recentlyAddedLabel.setTypeface(FontUtils.getRegularTypeface(context));
        recentlyAddedText.setTypeface(FontUtils.getRegularTypeface(context));
        currentPlaylistLabel.setTypeface(FontUtils.getRegularTypeface(context));
        currentPlaylistText.setTypeface(FontUtils.getRegularTypeface(context));
    }

    /**
     * Sets listener to views
     */
    private void setListeners()
    {
        backButton.setOnClickListener(this);
        // The three tiles share onClick, which tells them apart by view id.
        recentlyPlayedLayout.setOnClickListener(this);
        recentlyAddedLayout.setOnClickListener(this);
        currentPlaylistLayout.setOnClickListener(this);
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
                // adapter is made in loadPlaylists only once the song list is stored, and until
                // then typing changes nothing.
                if (adapter != null)
                {

                    // A blank or all-space query restores the full sorted list.
                    if (!TextUtils.isEmpty(s.trim()))
                    {
                        ArrayList<String> filteredPlaylists = filterPlaylists(playlistNames, s);
                        if (filteredPlaylists.size() > 0)
                        {
                            errorText.setVisibility(View.GONE);
                        }
                        else
                        {
                            errorText.setVisibility(View.VISIBLE);
                        }

                        // filterPlaylists returns a new list, so playlistNames still holds every
                        // name when the query is cleared.
                        adapter.setPlaylists(filteredPlaylists);
                    }
                    else
                    {
                        if (playlistNames.size() > 0)
                        {
                            errorText.setVisibility(View.GONE);
                        }
                        else
                        {
                            errorText.setVisibility(View.VISIBLE);
                        }
                        adapter.setPlaylists(playlistNames);
                    }
                }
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
     * Loads the available playlist
     */
    private void loadPlaylists()
    {
        titleText.setText("PlayList");
        // Reset first so a reload keeps no names from an earlier call, and so the field is an
        // empty list rather than null when nothing is stored.
        playlistNames = new ArrayList<>();
        // The grid, the adapter and the current-playlist count are built only when the song list
        // key is present. Otherwise the names stay empty and the grid keeps any adapter it already
        // had.
        if (SharedPrefUtils.getString(context, "sMUSIC_PLAYER_PREFERENCES", "sSongsItem") != null)
        {
            Type type = new TypeToken<ArrayList<Playlist>>() {
            }.getType();
            // The playlists themselves come from the sPlayList key and are parsed into Playlist
            // objects for the helper.
            ArrayList<Playlist> playlistList = new Gson().fromJson(SharedPrefUtils.getString(context, "sMUSIC_PLAYER_PREFERENCES", "sPlayList"), type);
            playlistNames = playlistHelper.getPlaylistNames(playlistList);
            // Natural String order is case-sensitive, so "Zen" sorts before "chill" because
            // upper-case letters come first.
            Collections.sort(playlistNames);
            if (SharedPrefUtils.getString(context, "sMUSIC_PLAYER_PREFERENCES", "sSongsItem") != null)
            {
                Type typeSongItem = new TypeToken<ArrayList<Song>>() {
                }.getType();
                ArrayList<Song> allSongs = new Gson().fromJson(SharedPrefUtils.getString(context, "sMUSIC_PLAYER_PREFERENCES", "sSongsItem"), typeSongItem);
                // A new layout manager and adapter are created on every load, replacing the
                // previous grid.
                recyclerView.setLayoutManager(new GridLayoutManager(context, 3));
                adapter = new PlaylistAdapter(context, playlistNames, allSongs, playlistList);
                recyclerView.setAdapter(adapter);
                if (playlistNames.size() > 0)
                {
                    // The current playlist is the first name after sorting. Its count comes from
                    // the helper matching that name against the playlists and all songs: 12
                    // matches show "12 songs", and none shows "0 song".
                    int noOfSongs = playlistHelper.getPlaylistSongs(playlistNames.get(0), playlistList, allSongs).size();
                    if (noOfSongs > 0)
                    {
                        currentPlaylistText.setText(String.valueOf(noOfSongs) + " songs");
                    }
                    else
                    {
                        currentPlaylistText.setText("0 song");
                    }
                }
                else
                {
                    currentPlaylistText.setText("0 song");
                }
            }
        }
        // The skin view is found here rather than in initViews. Its stored string is parsed to a
        // drawable resource id, as on the other screens.
        skinBackground = findViewById(R.id.ivSongsSkinChooseBG);
        if (SharedPrefUtils.getString(context, "sMUSIC_PLAYER_PREFERENCES", "sSkinChooseBG") != null)
        {
            int skinBG = Integer.parseInt(SharedPrefUtils.getString(context, "sMUSIC_PLAYER_PREFERENCES", "sSkinChooseBG"));
            skinBackground.setImageResource(skinBG);
        }

        // The count covers every stored recently added song. The tile text is left unchanged when
        // the key is absent.
        if (SharedPrefUtils.getString(context, "sMUSIC_PLAYER_PREFERENCES", "sRecentlyAddedSongList") != null)
        {
            Type typeRecently = new TypeToken<ArrayList<Song>>() {
            }.getType();
            ArrayList<Song> recentlyAddedSongs = new Gson().fromJson(SharedPrefUtils.getString(context, "sMUSIC_PLAYER_PREFERENCES", "sRecentlyAddedSongList"), typeRecently);
            recentlyAddedText.setText(String.valueOf(recentlyAddedSongs.size()) + " songs");
        }

    }

    /**
     * Loads the recently played song
     */
    private void loadRecentlyPlayed()
    {
        // Nothing is updated unless the song list key is present, the same guard loadPlaylists
        // uses.
        if (SharedPrefUtils.getString(context, "sMUSIC_PLAYER_PREFERENCES", "sSongsItem") != null)
        {
            Type typeSongItem = new TypeToken<ArrayList<Song>>() {
            }.getType();
            if (SharedPrefUtils.getString(context, "sMUSIC_PLAYER_PREFERENCES", "sRecentlyPlayedSongList") != null)
            {
                ArrayList<Song> recentlyPlayedSongs = new Gson().fromJson(SharedPrefUtils.getString(context, "sMUSIC_PLAYER_PREFERENCES", "sRecentlyPlayedSongList"), typeSongItem);
                int songCount = recentlyPlayedSongs.size();
                // A count of zero shows "0 song"; any positive count n shows "n songs".
                if (songCount <= 0)
                {
                    recentPlayText.setText("0 song");
                }
                else
                {
                    recentPlayText.setText(String.valueOf(songCount) + " songs");
                }

                try
                {
                    Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
                    // The artwork is for the last entry in the list: the value its getDateAdded
                    // returns is appended as the id under the album art content URI.
                    Uri albumArtUri = ContentUris.withAppendedId(sArtworkUri, recentlyPlayedSongs.get(recentlyPlayedSongs.size() - 1).getDateAdded());
                    // openInputStream throws FileNotFoundException when no artwork exists, and an
                    // empty list has no last entry. decodeStream returns null when the data is not
                    // an image. All these cases end in the same banner drawable.
                    InputStream in = getContentResolver().openInputStream(albumArtUri);
                    Bitmap bitmap = BitmapFactory.decodeStream(in);
                    // The stream is closed once decoding is done; the decoded bitmap does not
                    // depend on it.
                    in.close();
                    if (bitmap != null)
                    {
                        recentArt.setImageBitmap(bitmap);
                    }
                    else
                    {
                        recentArt.setImageDrawable(getResources().getDrawable(R.drawable.iv_drawer_banner));
                    }
                }
                catch (IOException | IndexOutOfBoundsException e)
                {
                    e.printStackTrace();
                    recentArt.setImageDrawable(getResources().getDrawable(R.drawable.iv_drawer_banner));
                }
            }
            else
            {
                recentPlayText.setText("0 song");
            }
        }
    }

    /**
     * A grid cell is opened with startActivity, not for a result, so returning from it does not
     * rerun the loaders the way the tiles do.
     */
    @Override
    public void onPlaylistClick(String playlistName)
    {
        Intent intent = new Intent(context, SongDetailActivity.class);
        intent.putExtra("bPLAY_LIST", playlistName);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode == 1 && resultCode == RESULT_OK)
        {
            // The two loaders write to separate views, so running them in this order changes
            // nothing in the result.
            loadRecentlyPlayed();
            loadPlaylists();
        }

        if (requestCode == 9999 && resultCode == RESULT_OK)
        {
            ArrayList<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            if (results != null && results.size() > 0)
            {
                String searchWord = results.get(0);
                if (!TextUtils.isEmpty(searchWord))
                {
                    // Only the first, highest-ranked recognition result fills the search box,
                    // without submitting it.
                    searchView.setQuery(searchWord, false);
                }
            }
        }
        else
        {
            // Reached for every request except a voice request that returned RESULT_OK, so the
            // code 1 return handled above also arrives here.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed()
    {
        // Back first closes an open search and only leaves the screen when no search is open.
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
        Intent intent = null;
        switch (v.getId())
        {
            case R.id.ivBack:
                finish();
                break;
            case R.id.llRecentlyPlayed:
                intent = new Intent(PlayListActivity.this, Recentlyplayedscreenactivity.class);
                // All three tiles use request code 1, so a RESULT_OK return refreshes the counts
                // on this screen.
                startActivityForResult(intent, 1);
                break;
            case R.id.llRecentlyAdded:
                intent = new Intent(PlayListActivity.this, RecentSongListActivity.class);
                startActivityForResult(intent, 1);
                break;
            case R.id.llCurrentPlaylist:
                // The current playlist is the first one; nothing to open without playlists
                if (playlistNames.size() > 0)
                {
                    intent = new Intent(context, SongDetailActivity.class);
                    intent.putExtra("bPLAY_LIST", playlistNames.get(0));
                    startActivityForResult(intent, 1);
                }
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_list);
        // Ads are decided before the views are set up. A loaded interstitial is shown at once;
        // otherwise a load is started through the shared AdManager.
        adConfig = new AdConfig(getApplicationContext());
        showAds = adConfig.isAdEnabled();
        InterstitialAd interstitialAd = AdManager.getInstance().getInterstitialAd();
        if (showAds)
        {
            if (interstitialAd.isLoaded())
            {
                interstitialAd.show();
            }
            else
            {
                AdManager.getInstance().loadInterstitial(this);
            }
        }
        initViews();
        setSupportActionBar(toolbar);
        applyTypefaces();
        setListeners();
        // Both loaders run after initViews because they write into the views it found.
        loadPlaylists();
        loadRecentlyPlayed();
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
