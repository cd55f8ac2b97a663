/*
 * Lists the songs stored as JSON in shared preferences, grouped by PlaylistHelper.getArtists, in a
 * vertical list, and filters it by artist name when a local "SEARCH_STRING" broadcast arrives.
 * onCreateView registers the receiver, initViews decodes the stored JSON and attaches the adapter,
 * and onDestroy unregisters the receiver. The songs field is the unfiltered base that every search
 * starts from. Tapping an artist calls openArtist, which decodes the stored songs again and counts
 * that artist's songs. It opens SongDetailActivity for exactly one match and ArtistListActivity
 * otherwise.
 */
package com.pelnotra.offlinefreemusic.music.downloader.equalizer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.google.gson.Gson;
import com.pelnotra.offlinefreemusic.music.downloader.R;
import com.pelnotra.offlinefreemusic.music.downloader.activity.ArtistListActivity;
import com.pelnotra.offlinefreemusic.music.downloader.activity.SongDetailActivity;
import com.pelnotra.offlinefreemusic.music.downloader.adapters.SongAdapter;
import com.pelnotra.offlinefreemusic.music.downloader.customclass.FontUtils;
import com.pelnotra.offlinefreemusic.music.downloader.customclass.PlaylistHelper;
import com.pelnotra.offlinefreemusic.music.downloader.customclass.SharedPrefUtils;
import com.pelnotra.offlinefreemusic.music.downloader.data.Song;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class ArtistFragment extends Fragment implements SongAdapter.ArtistClickListener {

    private static final String TAG = "b";
    /**
     * Static, so every ArtistFragment instance shares this one helper.
     */
    public static PlaylistHelper songListHelper = new PlaylistHelper();
    private RecyclerView recyclerView;
    private TextView emptyView;
    private ArrayList<Song> songs;
    private SongAdapter adapter;
    private ArtistSearchReceiver searchReceiver;
    /**
     * Per-instance helper, used only by openArtist and separate from the static songListHelper.
     */
    private PlaylistHelper filterHelper = new PlaylistHelper();

    /**
     * Case-insensitive substring match on each item's artist: query "Beat" keeps "The Beatles"
     * because "the beatles" contains "beat". Returns a new list and leaves songLst unchanged.
     */
    private ArrayList<Song> filterArtists(ArrayList<Song> songLst, String query) {
        query = query.toLowerCase();
        ArrayList<Song> filterItems = new ArrayList<>();
        for (Song item : songLst) {
            if (item.getArtist().toLowerCase().contains(query)) {
                filterItems.add(item);
            }
        }
        return filterItems;
    }

    private void registerSearchReceiver(){
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("SEARCH_STRING");
        searchReceiver = new ArtistSearchReceiver();
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(searchReceiver, intentFilter);
    }

    private void applyTypeface(){
        emptyView.setTypeface(FontUtils.getRegularTypeface(getContext()));
    }

    private void initViews(View rootView){

        emptyView = rootView.findViewById(R.id.tvError);
        // Starts empty and is replaced only when stored JSON exists.
        songs = new ArrayList<>();

        if (SharedPrefUtils.getString(getContext(), "sMUSIC_PLAYER_PREFERENCES", "sSongsItem") != null) {
            // Reading from SharedPreferences
            Type type = new TypeToken<ArrayList<Song>>() {
            }.getType();
            ArrayList<Song> fromPrefsList = new Gson().fromJson(SharedPrefUtils.getString(getContext(), "sMUSIC_PLAYER_PREFERENCES", "sSongsItem"), type);

            // Whatever getArtists returns becomes both the adapter's data and the base for later
            // searches.
            songs = songListHelper.getArtists(fromPrefsList);

            recyclerView = rootView.findViewById(R.id.rvArtist);
            // Vertical list, not reversed.
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));

            adapter = new SongAdapter(ArtistFragment.this, songs, "ARTIST");
            recyclerView.setAdapter(adapter);
        }
    }

    private void initExtras(){

    }

    private void initListeners(){

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_artist, container, false);

        registerSearchReceiver();
        // Must run before applyTypeface, which uses the emptyView looked up here.
        initViews(rootView);
        applyTypeface();
        initExtras();
        initListeners();

        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Shows a fixed short toast for any request or result code and does not read data.
        Toast.makeText(getActivity(), "fragment iv_default_artist", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void openArtist(String artistName) {

        // Reading from SharedPreferences
        if (SharedPrefUtils.getString(getContext(), "sMUSIC_PLAYER_PREFERENCES", "sSongsItem") != null) {
            Type type = new TypeToken<ArrayList<Song>>() {
            }.getType();
            // Decodes the complete stored list again instead of using songs, which holds what
            // getArtists returned, so getSongsByArtist searches the stored songs themselves.
            ArrayList<Song> storedSongs = new Gson().fromJson(SharedPrefUtils.getString(getContext(), "sMUSIC_PLAYER_PREFERENCES", "sSongsItem"), type);

            ArrayList<Song> filteredSongs = filterHelper.getSongsByArtist(artistName, storedSongs);

            // Directly open SongDetailActivity, don't go to ArtistListActivity
            if (filteredSongs.size() == 1) {
                // Exactly one song by this artist: the name is sent as "bCATEGORY" straight to
                // SongDetailActivity, skipping the artist list.
                Intent intent = new Intent(getContext(), SongDetailActivity.class);
                intent.putExtra("bCATEGORY", artistName);
                getActivity().startActivityForResult(intent, 1);
            } else {
                // Zero or several songs (for example 3) go to ArtistListActivity with the name
                // under "bARTIST_NAME". Both branches launch through the host activity with
                // request code 1.
                Intent intent = new Intent(getContext(), ArtistListActivity.class);
                intent.putExtra("bARTIST_NAME", artistName);
                getActivity().startActivityForResult(intent, 1);
            }
        }
    }

    private class ArtistSearchReceiver  extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent.getAction().equalsIgnoreCase("SEARCH_STRING")) {
                    String query = intent.getStringExtra("searchTransferData");

                    if (songs != null) {

                        // A query of only spaces counts as empty and restores the full list.
                        // Filtering uses the untrimmed query, so a trailing space must also appear
                        // in the artist name.
                        if (!TextUtils.isEmpty(query.trim()))
                        {
                            ArrayList<Song> filteredSongs = filterArtists(songs, query);

                            // The empty-state label is visible exactly when no artist matched.
                            if (filteredSongs.size() > 0)
                                emptyView.setVisibility(View.GONE);
                            else
                                emptyView.setVisibility(View.VISIBLE);

                            adapter.setSongs(filteredSongs);

                        } else {
                            if (songs.size() > 0)
                                emptyView.setVisibility(View.GONE);
                            else
                                emptyView.setVisibility(View.VISIBLE);

                            // Puts the unfiltered base list back into the adapter.
                            adapter.setSongs(songs);
                        }
                    }
                }
            } catch (Exception e){
                // Any exception while handling the search is printed here, so none propagates out
                // of onReceive.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroy() {
        try {
            // Wrapped in try so that super.onDestroy still runs if unregistering throws.
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(searchReceiver);
        } catch (Exception e){
            e.printStackTrace();
        }
        super.onDestroy();
    }

}
