/*
 * Lists groups of the stored songs, by getGenre() unless a subclass's getGroups and getGroupName
 * choose otherwise, and opens SongDetailActivity for a tapped group. The song list is read from
 * the sSongsItem preference when the view is made. It is cut down to one song per group and handed
 * to a GroupAdapter. Search text arrives as local SEARCH_STRING broadcasts, which filter that
 * group list by shown name. The receiver is registered in onCreateView and unregistered in
 * onDestroy.
 */
package com.pelnotra.offlinefreemusic.music.downloader.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelnotra.offlinefreemusic.music.downloader.R;
import com.pelnotra.offlinefreemusic.music.downloader.activity.SongDetailActivity;
import com.pelnotra.offlinefreemusic.music.downloader.adapters.GroupAdapter;
import com.pelnotra.offlinefreemusic.music.downloader.customclass.FontUtils;
import com.pelnotra.offlinefreemusic.music.downloader.customclass.PlaylistHelper;
import com.pelnotra.offlinefreemusic.music.downloader.customclass.SharedPrefUtils;
import com.pelnotra.offlinefreemusic.music.downloader.data.Song;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class GenresFragment extends Fragment implements GroupAdapter.OnGroupClickListener {

    private PlaylistHelper songListHelper = new PlaylistHelper();
    private RecyclerView recyclerView;
    private TextView emptyView;
    /**
     * Holds the grouped songs, one per row, not every song; search filters this list.
     */
    private ArrayList<Song> songs;
    private GroupAdapter adapter;
    /**
     * Kept so onDestroy can unregister the same instance.
     */
    private GroupSearchReceiver searchReceiver;
    // The Folder tab shares this tab's code; these and the two methods below say what its rows are.
    protected String category = "GENRES";
    protected String emptyText = "No Genres Found";
    protected String extraName = "bGENRES";

    /**
     * One song per distinct getGenre(), in list order.
     */
    protected ArrayList<Song> getGroups(ArrayList<Song> songLst) {
        // getAlbums keys on getGenre(), the same field getGroupName shows.
        return songListHelper.getAlbums(songLst);
    }

    /**
     * The text that search matches against; a subclass changes it together with getGroups.
     */
    protected String getGroupName(Song item) {
        return item.getGenre();
    }

    /**
     * Case-insensitive substring match on the shown name.
     */
    private ArrayList<Song> filterGroups(ArrayList<Song> songLst, String query) {
        // Lower-cased with the default locale, like each name, so "ROCK" finds "Hard Rock".
        query = query.toLowerCase();
        ArrayList<Song> filterItems = new ArrayList<>();
        for (Song item : songLst) {
            if (getGroupName(item).toLowerCase().contains(query)) {
                filterItems.add(item);
            }
        }
        return filterItems;
    }

    private void registerSearchReceiver(){
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("SEARCH_STRING");
        searchReceiver = new GroupSearchReceiver();
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(searchReceiver, intentFilter);
    }

    private void initViews(View rootView){

        emptyView = rootView.findViewById(R.id.tvError);
        emptyView.setText(emptyText);
        emptyView.setTypeface(FontUtils.getRegularTypeface(getContext()));
        songs = new ArrayList<>();

        // With no stored songs the list and adapter are never set up, and the groups list stays
        // empty.
        if (SharedPrefUtils.getString(getContext(), "sMUSIC_PLAYER_PREFERENCES", "sSongsItem") != null) {
            Type type = new TypeToken<ArrayList<Song>>() {
            }.getType();
            ArrayList<Song> fromPrefsList = new Gson().fromJson(SharedPrefUtils.getString(getContext(), "sMUSIC_PLAYER_PREFERENCES", "sSongsItem"), type);

            // E.g. songs with genres Pop, Rock, Pop give two rows: the first Pop song and the Rock
            // one.
            songs = getGroups(fromPrefsList);

            recyclerView = rootView.findViewById(R.id.rvList);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));

            adapter = new GroupAdapter(this, songs, category);
            recyclerView.setAdapter(adapter);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_list, container, false);

        // Registered on the activity's LocalBroadcastManager, matching the unregister in
        // onDestroy.
        registerSearchReceiver();
        initViews(rootView);

        return rootView;
    }

    @Override
    public void onGroupClick(String name) {
        Intent intent = new Intent(getContext(), SongDetailActivity.class);
        intent.putExtra(extraName, name);
        // Started through the activity with request code 1, so the result reaches the activity's
        // onActivityResult, not this fragment's.
        getActivity().startActivityForResult(intent, 1);
    }

    private class GroupSearchReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any failure while handling, such as a missing query extra, is printed and the
            // broadcast is dropped.
            try {
                if (intent.getAction().equalsIgnoreCase("SEARCH_STRING")) {
                    String query = intent.getStringExtra("searchTransferData");

                    if (songs != null) {

                        // A blank or whitespace-only query restores the full group list.
                        if (!TextUtils.isEmpty(query.trim()))
                        {
                            ArrayList<Song> filteredSongs = filterGroups(songs, query);

                            // The empty text shows only when no group matches.
                            if (filteredSongs.size() > 0)
                                emptyView.setVisibility(View.GONE);
                            else
                                emptyView.setVisibility(View.VISIBLE);

                            adapter.setGroups(filteredSongs);

                        } else {
                            if (songs.size() > 0)
                                emptyView.setVisibility(View.GONE);
                            else
                                emptyView.setVisibility(View.VISIBLE);

                            adapter.setGroups(songs);
                        }
                    }
                }
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroy() {
        try {
            // Failures while unregistering are printed, so teardown still reaches
            // super.onDestroy().
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(searchReceiver);
        } catch (Exception e){
            e.printStackTrace();
        }
        super.onDestroy();
    }
}
