/*
 * Shows the songs stored as JSON in shared preferences, grouped by PlaylistHelper.getAlbums, in a
 * two-column grid, and narrows that grid when a local "SEARCH_STRING" broadcast arrives.
 * onCreateView registers the search receiver, builds the list and adapter in initViews, then
 * styles the empty-state label, and onDestroy unregisters the receiver. The receiver, filterAlbums
 * and the adapter share the songs field: each search filters the full list built at creation, and
 * an empty query restores it. Tapping an item calls openAlbum, which starts SongDetailActivity.
 */
package com.pelnotra.offlinefreemusic.music.downloader.equalizer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.google.gson.Gson;
import com.pelnotra.offlinefreemusic.music.downloader.R;
import com.pelnotra.offlinefreemusic.music.downloader.activity.SongDetailActivity;
import com.pelnotra.offlinefreemusic.music.downloader.adapters.SongAdapter;
import com.pelnotra.offlinefreemusic.music.downloader.customclass.FontUtils;
import com.pelnotra.offlinefreemusic.music.downloader.customclass.PlaylistHelper;
import com.pelnotra.offlinefreemusic.music.downloader.customclass.SharedPrefUtils;
import com.pelnotra.offlinefreemusic.music.downloader.data.Song;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class AlbumFragment extends Fragment implements SongAdapter.AlbumClickListener {

    private static final String TAG = "a";
    /**
     * Static, so every AlbumFragment instance shares this one helper.
     */
    public static PlaylistHelper songListHelper = new PlaylistHelper();
    private RecyclerView recyclerView;
    private TextView emptyView;
    /**
     * Unfiltered base list built in initViews; searches never overwrite it and only hand filtered
     * copies to the adapter, so clearing the query can bring every item back.
     */
    private ArrayList<Song> songs;
    private SongAdapter adapter;
    private AlbumSearchReceiver searchReceiver;

    /**
     * Case-insensitive substring match on each item's genre: for query "Rock" and genre "Hard
     * Rock", both lowercase to "rock" and "hard rock", so the item is kept. Returns a new list and
     * leaves songLst unchanged.
     */
    private ArrayList<Song> filterAlbums(ArrayList<Song> songLst, String query) {
        query = query.toLowerCase();
        ArrayList<Song> filterItems = new ArrayList<>();
        for (Song item : songLst) {
            if (item.getGenre().toLowerCase().contains(query)) {
                filterItems.add(item);
            }
        }
        return filterItems;
    }

    private void registerSearchReceiver(){
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("SEARCH_STRING");
        searchReceiver = new AlbumSearchReceiver();
        // Registered with the activity's LocalBroadcastManager, so only in-process broadcasts with
        // the "SEARCH_STRING" action reach it. onDestroy removes it again.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(searchReceiver, intentFilter);
    }

    private void applyTypeface(){
        emptyView.setTypeface(FontUtils.getRegularTypeface(getContext()));
    }

    private void initViews(View rootView){

        emptyView = rootView.findViewById(R.id.tvError);
        songs = new ArrayList<>();

        // With no stored JSON, songs stays an empty list and no layout manager or adapter is set
        // on the grid.
        if (SharedPrefUtils.getString(getContext(), "sMUSIC_PLAYER_PREFERENCES", "sSongsItem") != null) {
            // Reading from SharedPreferences
            Type type = new TypeToken<ArrayList<Song>>() {
            }.getType();
            ArrayList<Song> fromPrefsList = new Gson().fromJson(SharedPrefUtils.getString(getContext(), "sMUSIC_PLAYER_PREFERENCES", "sSongsItem"), type);

            // Whatever getAlbums returns becomes both the adapter's data and the base for later
            // searches.
            songs = songListHelper.getAlbums(fromPrefsList);

            recyclerView = rootView.findViewById(R.id.rvMyAlbum);
            recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));

            adapter = new SongAdapter(AlbumFragment.this, songs, "MY_ALBUMS");
            recyclerView.setAdapter(adapter);
        }
    }

    private void initExtras(){

    }

    private void initListeners(){

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_album, container, false);

        registerSearchReceiver();

        // Must run before applyTypeface, which uses the emptyView looked up here.
        initViews(rootView);
        applyTypeface();
        initExtras();
        initListeners();

        return rootView;
    }

    @Override
    public void openAlbum(String albumName) {
        Intent intent = new Intent(getContext(), SongDetailActivity.class);
        intent.putExtra("bARTIST_ALBUM", albumName);
        // Started from the host activity with request code 1, so the result is delivered to the
        // activity's onActivityResult.
        getActivity().startActivityForResult(intent, 1);
    }

    private class AlbumSearchReceiver  extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent.getAction().equalsIgnoreCase("SEARCH_STRING")) {
                    String query = intent.getStringExtra("searchTransferData");

                    if (songs != null) {

                        // A query of only spaces counts as empty and restores the full list.
                        // Filtering uses the untrimmed query, so " rock" with a leading space only
                        // matches genres containing " rock".
                        if (!TextUtils.isEmpty(query.trim()))
                        {
                            ArrayList<Song> filteredSongs = filterAlbums(songs, query);

                            // The empty-state label is visible exactly when no item matched.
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
