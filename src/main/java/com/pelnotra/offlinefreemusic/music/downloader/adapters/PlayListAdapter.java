/*
 * Lists playlist names inside an add-to-playlist dialog and, when a name is tapped, adds one given
 * song to that playlist. The tap handler finds the matching Playlist by its name and saves that
 * playlist's song list, with the song appended, through PlaylistHelper. It then dismisses the
 * dialog, records the song id on the Playlist object and writes the whole playlist list as JSON
 * under the sPlayList preference. playlistNames drives the rows, while songs and playlists are the
 * stored data that the lookup and the save work on.
 */
package com.pelnotra.offlinefreemusic.music.downloader.adapters;

import android.app.Activity;
import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelnotra.offlinefreemusic.music.downloader.R;
import com.pelnotra.offlinefreemusic.music.downloader.customclass.FontUtils;
import com.pelnotra.offlinefreemusic.music.downloader.customclass.PlaylistHelper;
import com.pelnotra.offlinefreemusic.music.downloader.customclass.SharedPrefUtils;
import com.pelnotra.offlinefreemusic.music.downloader.data.Playlist;
import com.pelnotra.offlinefreemusic.music.downloader.data.Song;

import java.util.ArrayList;

public class PlayListAdapter extends RecyclerView.Adapter {
    private Activity activity;
    private Context context;
    private boolean enabled = true;

    /**
     * Row labels only; a row index is a position in this list, not in playlists.
     */
    private ArrayList<String> playlistNames;
    private ArrayList<Song> songs;
    private ArrayList<Playlist> playlists;
    private Song currentSong;
    private AlertDialog dialog;

    private PlaylistHelper playlistManager = new PlaylistHelper();

    public PlayListAdapter(AlertDialog dialog, Activity activity, Context context, Song currentSong, ArrayList<String> playlistNames, ArrayList<Song> songs, ArrayList<Playlist> playlists) {
        this.context = context;
        this.playlistNames = playlistNames;
        this.songs = songs;
        this.playlists = playlists;
        this.currentSong = currentSong;
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public int getItemCount() {
        // The row count comes from playlistNames alone. The click handler finds the playlist by
        // the name at the same index, so the names may be sorted.
        return playlistNames.size();
    }

    public PlaylistHolder createHolder(ViewGroup viewGroup, int i) {
        return new PlaylistHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_add_to_play, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int i) {
        bindPlaylistItem((PlaylistHolder) viewHolder, i);

    }

    public void bindPlaylistItem(final PlaylistHolder viewHolder, final int i) {
        viewHolder.nameView.setText(playlistNames.get(i));

        viewHolder.nameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Songs are looked up and saved under the playlist with the name at i.
                Playlist playlist = playlists.get(playlistManager.getPlaylistNames(playlists).indexOf(playlistNames.get(i)));
                ArrayList<Song> playlistSongs = playlistManager.getPlaylistSongs(playlistNames.get(i), playlists, songs);
                // The current song is appended at the end of the list returned for that playlist,
                // and the list is then saved under the playlist's id.
                playlistSongs.add(currentSong);
                playlistManager.savePlaylistSongs(context, playlist.getId(), playlistSongs);

                notifyDataSetChanged();

                dialog.dismiss();
                // The id is added to the in-memory Playlist before serializing, so the JSON
                // written next under sPlayList already contains it, and the whole list is written
                // each time.
                playlist.addSongId(currentSong.getId());
                SharedPrefUtils.beginEdit(context, "sMUSIC_PLAYER_PREFERENCES");
                SharedPrefUtils.putString("sPlayList", new Gson().toJson(playlists
                ));

            }
        });


    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        return createHolder(viewGroup, i);
    }

    class PlaylistHolder extends RecyclerView.ViewHolder {
        TextView nameView;

        PlaylistHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tvPlayListName);
            // PlaylistHolder is an inner class so it can reach the adapter's context to set the
            // regular typeface on each row.
            nameView.setTypeface(FontUtils.getRegularTypeface(context));
        }


    }

}
