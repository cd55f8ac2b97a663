/*
 * Shows the library saved in shared preferences as a song list and narrows that list whenever a
 * local "SEARCH_STRING" broadcast arrives. onCreateView registers the search receiver and then
 * builds the list from the Gson-encoded song JSON. The receiver filters the stored list and hands
 * the result to the adapter, showing the empty view when nothing matches. Row taps start the
 * player or detail screens through the host activity. A ringtone request can detour through the
 * system's write-settings screen, so the chosen song is kept until onActivityResult; onDestroy
 * unregisters the receiver.
 */
package com.pelnotra.offlinefreemusic.music.downloader.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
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
import com.pelnotra.offlinefreemusic.music.downloader.activity.MusicPlayActivity;
import com.pelnotra.offlinefreemusic.music.downloader.activity.SongDetailActivity;
import com.pelnotra.offlinefreemusic.music.downloader.adapters.SongAdapter;
import com.pelnotra.offlinefreemusic.music.downloader.customclass.FontUtils;
import com.pelnotra.offlinefreemusic.music.downloader.customclass.SharedPrefUtils;
import com.pelnotra.offlinefreemusic.music.downloader.data.Song;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class SongsFragment extends Fragment implements SongAdapter.ArtistAlbumClickListener, SongAdapter.SongClickListener,
        SongAdapter.CategoryClickListener, SongAdapter.RingtoneListener {

    private RecyclerView recyclerView;
    private TextView emptyView;
    /**
     * The full stored library, never replaced by a search result; filtered lists only reach the
     * adapter, so a blank query can restore this list.
     */
    private ArrayList<Song> songs;
    private SongAdapter adapter;
    private SongSearchReceiver searchReceiver;
    /**
     * Kept so onActivityResult can set the ringtone once the write-settings screen returns.
     */
    private Song selectedSong;

    /**
     * Case-insensitive substring match on the shown song name, getAlbum().
     */
    private ArrayList<Song> filterSongs(ArrayList<Song> songLst, String query) {
        // The query is lowered once so each item only lowercases its own name; for example "E"
        // becomes "e" and matches "Evening" but not "Night".
        query = query.toLowerCase();
        ArrayList<Song> filterItems = new ArrayList<>();
        for (Song item : songLst) {
            if (item.getAlbum().toLowerCase().contains(query)) {
                filterItems.add(item);
            }
        }
        return filterItems;
    }

    /**
     * Paired with the unregister in onDestroy; the receiver object is kept in a field so the same
     * instance can be removed there.
     */
    private void registerSearchReceiver(){
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("SEARCH_STRING");
        searchReceiver = new SongSearchReceiver();
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(searchReceiver, intentFilter);
    }

    private void initViews(View rootView){

        emptyView = rootView.findViewById(R.id.tvError);
        emptyView.setText("No Song Found");
        emptyView.setTypeface(FontUtils.getRegularTypeface(getContext()));
        songs = new ArrayList<>();

        // When nothing is stored, songs stays an empty list and neither the list view nor the
        // adapter is created.
        if (SharedPrefUtils.getString(getContext(), "sMUSIC_PLAYER_PREFERENCES", "sSongsItem") != null) {
            // The anonymous TypeToken subclass keeps the generic type ArrayList<Song>, so Gson
            // builds Song elements instead of generic maps.
            Type type = new TypeToken<ArrayList<Song>>() {
            }.getType();
            songs = new Gson().fromJson(SharedPrefUtils.getString(getContext(), "sMUSIC_PLAYER_PREFERENCES", "sSongsItem"), type);

            recyclerView = rootView.findViewById(R.id.rvList);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));

            // This fragment is passed as every listener the adapter takes; "ALL_SONGS" is the mode
            // string this list passes to the adapter.
            adapter = new SongAdapter(SongsFragment.this, songs, "ALL_SONGS");
            recyclerView.setAdapter(adapter);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_list, container, false);

        registerSearchReceiver();
        initViews(rootView);

        return rootView;
    }

    @Override
    public void onSongClick(Song song, int position) {
        Intent intent = new Intent(getContext(), MusicPlayActivity.class);
        // The position travels as a String: tapping the third row sends "2".
        intent.putExtra("bPOSITION", String.valueOf(position));
        // Started through the activity, so a result for request 1 reaches the host activity's
        // onActivityResult, not this fragment's.
        getActivity().startActivityForResult(intent, 1);
    }

    @Override
    public void onAlbumClick(String albumName) {
        Intent intent = new Intent(getContext(), SongDetailActivity.class);
        intent.putExtra("bARTIST_ALBUM", albumName);
        getActivity().startActivityForResult(intent, 1);
    }

    @Override
    public void onArtistClick(String artistName) {
        Intent intent = SongDetailActivity.getArtistIntent(getContext(), artistName);
        // getArtistIntent can return null, and then nothing is started.
        if (intent != null)
            getActivity().startActivityForResult(intent, 1);
    }

    @Override
    public void requestRingtone(Song song) {
        // Saved before any branch so the write-settings detour can still find the song when the
        // screen returns.
        selectedSong = song;
        // Before API 23 the write-settings permission is settled at install time, and
        // Settings.System.canWrite only exists from API 23 on, so older systems set the ringtone
        // at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.System.canWrite(getContext())) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + getContext().getPackageName()));
                // Started from this fragment, so request 200 comes back to its onActivityResult.
                startActivityForResult(intent, 200);
            } else {
                SongDetailActivity.setAsRingtone(getContext(), song);
            }
        } else {
            SongDetailActivity.setAsRingtone(getContext(), song);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The settings screen returns no result of its own, so the grant itself is checked.
        if (requestCode == 200 && Settings.System.canWrite(getContext())) {
            // The && checks the request code first, and request 200 is only started on API 23 or
            // later, so canWrite runs only where it exists.
            if (selectedSong != null) {
                SongDetailActivity.setAsRingtone(getContext(), selectedSong);
            }
        }
    }

    private class SongSearchReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Any exception here, for example from a broadcast that carries no query extra, is
                // caught below and only printed, so the list stays as it was.
                if (intent.getAction().equalsIgnoreCase("SEARCH_STRING")) {
                    String query = intent.getStringExtra("searchTransferData");

                    if (songs != null) {

                        // A blank or whitespace-only query, such as " ", restores the full list;
                        // otherwise the untrimmed query is used, so " e" only matches names
                        // containing a space before an e.
                        if (!TextUtils.isEmpty(query.trim()))
                        {
                            ArrayList<Song> filteredSongs = filterSongs(songs, query);

                            // The empty view is visible only when the filter found nothing.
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

                            // The stored list itself goes back to the adapter, undoing any earlier
                            // filter.
                            adapter.setSongs(songs);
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
        // Wrapped so that a failed unregister cannot stop super.onDestroy from running.
        try {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(searchReceiver);
        } catch (Exception e){
            e.printStackTrace();
        }
        super.onDestroy();
    }
}
