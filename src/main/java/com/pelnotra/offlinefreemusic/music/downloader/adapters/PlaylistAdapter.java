/*
 * Shows one row per playlist name, with a song count found on every bind by matching each
 * playlist's stored song ids against the song list. Only the names list sets the rows. The
 * playlists and songs lists are read only for counts, and setPlaylists swaps the names without
 * touching them. A tap casts the context to OnPlaylistClickListener and hands it that row's name,
 * so the context must implement that interface.
 */
package com.pelnotra.offlinefreemusic.music.downloader.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnotra.offlinefreemusic.music.downloader.R;
import com.pelnotra.offlinefreemusic.music.downloader.customclass.FontUtils;
import com.pelnotra.offlinefreemusic.music.downloader.customclass.PlaylistHelper;
import com.pelnotra.offlinefreemusic.music.downloader.data.Playlist;
import com.pelnotra.offlinefreemusic.music.downloader.data.Song;

import java.util.ArrayList;

/**
 * Playlist tiles of PlayListActivity, each with its name and song count. A tap passes the name to
 * the context.
 */
public class PlaylistAdapter extends RecyclerView.Adapter {
    private Context context;

    /**
     * Sets the number and order of rows; setPlaylists replaces it.
     */
    private ArrayList<String> playlistNames;
    private ArrayList<Song> songs;
    private ArrayList<Playlist> playlists;

    private PlaylistHelper playlistManager = new PlaylistHelper();
    private OnPlaylistClickListener playlistClickListener;

    public PlaylistAdapter(Context context, ArrayList<String> playlistNames, ArrayList<Song> songs, ArrayList<Playlist> playlists) {
        this.context = context;
        this.playlistNames = playlistNames;
        this.songs = songs;
        this.playlists = playlists;
    }

    @Override
    public int getItemCount() {
        return playlistNames.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView adds the row to itself.
        return new PlaylistHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_playlist, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        PlaylistHolder holder = (PlaylistHolder) viewHolder;
        // Final so the click listener keeps the name bound now, even after setPlaylists swaps the
        // list.
        final String name = playlistNames.get(i);
        holder.nameView.setText(name);

        // Counted as PlayListActivity words it: "12 songs", or "0 song" when empty
        int songCount = playlistManager.getPlaylistSongs(name, playlists, songs).size();
        // A name with no matching playlist, or whose ids match no loaded song, counts 0; e.g. a
        // playlist of 3 ids where one song is no longer in songs shows "2 songs".
        if (songCount > 0)
            holder.countView.setText(String.valueOf(songCount) + " songs");
        else
            holder.countView.setText("0 song");

        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cast on each tap; a context that does not implement the interface throws
                // ClassCastException here.
                playlistClickListener = (OnPlaylistClickListener) context;
                playlistClickListener.onPlaylistClick(name);
            }
        });
    }

    /*
     * Update playlist names, e.g. with the search result
     */
    public void setPlaylists(ArrayList<String> playlistNames) {
        this.playlistNames = playlistNames;
        notifyDataSetChanged();
    }

    class PlaylistHolder extends RecyclerView.ViewHolder {
        LinearLayout container;
        TextView nameView, countView;

        PlaylistHolder(View view) {
            super(view);
            container = (LinearLayout) view.findViewById(R.id.llPlaylist);
            nameView = (TextView) view.findViewById(R.id.tvPlaylistTitle);
            countView = (TextView) view.findViewById(R.id.tvPlaylistCount);
            // An inner class, so it uses the adapter's context to load the font.
            nameView.setTypeface(FontUtils.getRegularTypeface(context));
            countView.setTypeface(FontUtils.getRegularTypeface(context));
        }
    }

    // Playlist Click Listener
    public interface OnPlaylistClickListener {
        void onPlaylistClick(String name);
    }
}
