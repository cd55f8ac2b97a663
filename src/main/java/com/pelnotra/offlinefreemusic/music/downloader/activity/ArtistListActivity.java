/*
 * Shows the albums of one artist in a two-column grid. onCreate reads the artist name from the
 * intent, binds views, wires listeners, then loadSongs. loadSongs parses the song list cached as
 * JSON in shared preferences, narrows it with PlaylistHelper.getArtistAlbums and hands it to
 * AlbumAdapter. Typing in the search view refilters that narrowed list by genre and shows the
 * error text when nothing matches. Voice results arrive through onActivityResult and are written
 * into the query box. Tapping an album opens SongDetailActivity with the album name.
 */
package com.pelnotra.offlinefreemusic.music.downloader.activity;

import android.content.Context;
import android.content.Intent;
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
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.miguelcatalan.materialsearchview.MaterialSearchView;
import com.pelnotra.offlinefreemusic.music.downloader.R;
import com.pelnotra.offlinefreemusic.music.downloader.adapters.AlbumAdapter;
import com.pelnotra.offlinefreemusic.music.downloader.customclass.FontUtils;
import com.pelnotra.offlinefreemusic.music.downloader.customclass.PlaylistHelper;
import com.pelnotra.offlinefreemusic.music.downloader.customclass.SharedPrefUtils;
import com.pelnotra.offlinefreemusic.music.downloader.data.Song;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class ArtistListActivity extends AppCompatActivity implements View.OnClickListener, AlbumAdapter.OnAlbumClickListener {
    private static final String TAG = "ArtistListActivity";

    private Context context = this;

    private Toolbar toolbar;
    private ImageView backButton;
    private TextView titleView;
    private MaterialSearchView searchView;
    private ImageView skinBackground;
    private TextView errorView;

    private RecyclerView albumList;
    private AlbumAdapter albumAdapter;

    private ArrayList<Song> songs;

    /**
     * Stays empty when the intent carries no extras.
     */
    private String artistName = "";
    private PlaylistHelper songFilter = new PlaylistHelper();


    /**
     * Matches on genre, not title or album, as a case-insensitive substring: filter "ro" keeps
     * genres "Rock" and "Euro Pop". A song with the default empty genre never matches a non-empty
     * filter.
     */
    private ArrayList<Song> filterSongs(ArrayList<Song> songs, String filter){
        String filterLowerCase = filter.toLowerCase();
        ArrayList<Song> filteredSongs = new ArrayList<>();
        for(Song song : songs){
            if (song.getGenre().toLowerCase().contains(filterLowerCase)){
                filteredSongs.add(song);
            }
        }
        return filteredSongs;
    }

    private void readIntentExtras(){
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null){
            // bundle.get returns null for a missing key, and String.valueOf turns that into the
            // text "null".
            artistName =  String.valueOf(bundle.get("bARTIST_NAME"));
        }
    }


    private void bindViews(){
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        backButton = (ImageView) toolbar.findViewById(R.id.ivBack);
        titleView = (TextView) toolbar.findViewById(R.id.tvTitle);

        searchView = (MaterialSearchView) findViewById(R.id.materialSearchView);
        searchView.setCursorDrawable(R.drawable.search_view_cursor);
        // Enables the microphone button; its result comes back through onActivityResult with
        // request code 9999.
        searchView.setVoiceSearch(true);

        skinBackground = (ImageView) findViewById(R.id.ivArtistAlbumSkinChoose);

        albumList = (RecyclerView) findViewById(R.id.rvArtistAlbum);
        errorView = (TextView) findViewById(R.id.tvError);
    }

    private void applyTypeface(){
        errorView.setTypeface(FontUtils.getRegularTypeface(context));
    }

    private void setListeners(){
        backButton.setOnClickListener(this);

        searchView.setOnQueryTextListener(new MaterialSearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit handling to the search view itself.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // songs is null when no song JSON was cached, and then typing changes nothing.
                if (songs != null){
                    // Whitespace-only input counts as empty and restores the full artist list.
                    if (!TextUtils.isEmpty(newText.trim())){
                        ArrayList<Song> filteredSongs = filterSongs(songs,newText);
                        if (filteredSongs.size() > 0){
                            errorView.setVisibility(View.GONE);
                        } else {
                            errorView.setVisibility(View.VISIBLE);
                        }
                        albumAdapter.setAlbums(filteredSongs);
                    } else {
                        // Clearing the query restores the full list, with the error text shown
                        // only if the artist has no albums.
                        if (songs.size() > 0){
                            errorView.setVisibility(View.GONE);
                        } else {
                            errorView.setVisibility(View.VISIBLE);
                        }
                        albumAdapter.setAlbums(songs);
                    }
                }
                // Filtering happens on every keystroke; false leaves the search view's own text
                // handling in place.
                return false;
            }
        });

        // Both callbacks are empty; opening or closing search does not reset the list.
        searchView.setOnSearchViewListener(new MaterialSearchView.SearchViewListener() {
            @Override
            public void onSearchViewShown() {
            }

            @Override
            public void onSearchViewClosed() {
            }
        });
    }

    private void loadSongs(){
        titleView.setText(artistName);
        // Without the cached JSON, songs and albumAdapter stay null and the grid stays empty.
        String songsJson = SharedPrefUtils.getString(context, "sMUSIC_PLAYER_PREFERENCES", "sSongsItem");
        if (songsJson!=null){
            Gson gson = new Gson();
            Type listType = new TypeToken<ArrayList<Song>>() {}.getType();
            ArrayList<Song> allSongs = gson.fromJson(songsJson, listType);
            // songs holds only this artist's entries, and every later search filters within it.
            songs = songFilter.getArtistAlbums(artistName,allSongs);
            // albumAdapter is created only inside this branch, which is why the search listener
            // first checks songs for null.
            albumList.setLayoutManager(new GridLayoutManager(context, 2));
            albumAdapter = new AlbumAdapter(context, songs);
            albumList.setAdapter(albumAdapter);
        }
        String skinChoose = SharedPrefUtils.getString(context, "sMUSIC_PLAYER_PREFERENCES", "sSkinChooseBG");
        if (skinChoose != null){
            // The skin is stored as text and parsed back into a drawable resource id.
            int skinId= Integer.parseInt(SharedPrefUtils.getString(context, "sMUSIC_PLAYER_PREFERENCES", "sSkinChooseBG"));
            skinBackground.setImageResource(skinId);
        }
    }



    @Override
    public void onAlbumClick(String album) {
        Intent intent = new Intent(context, SongDetailActivity.class);
        // SongDetailActivity reads the album name under the key "bARTIST_ALBUM".
        intent.putExtra("bARTIST_ALBUM",album);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // result of the voice search
        if (requestCode == 9999 && resultCode == RESULT_OK) {
            ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);

            // The first recognition result is taken as the best match; an empty list or empty
            // string leaves the query unchanged.
            if (matches != null && matches.size() > 0) {
                String searchWord = matches.get(0);
                if (!TextUtils.isEmpty(searchWord)) {
                    // false fills the search box without submitting the query.
                    searchView.setQuery(searchWord, false);
                }
            }

            // Returning here keeps the handled voice result away from the superclass.
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Search is closed before finishing, and the activity still finishes with RESULT_OK either
        // way.
        if (searchView.isSearchOpen()){
            searchView.closeSearch();
        }
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ivBack:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_artist);
        readIntentExtras();
        bindViews();
        applyTypeface();
        // The toolbar must be the action bar before onCreateOptionsMenu adds the search item to
        // it.
        setSupportActionBar(toolbar);
        setListeners();
        loadSongs();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search,menu);
        MenuItem item = menu.findItem(R.id.action_search);
        // Linking the menu item lets tapping the search icon open the search view.
        searchView.setMenuItem(item);
        return true;
    }

    static {
        // Runs once when the class loads, so AppCompat can inflate vector drawables from resources
        // before any view is built.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

}
