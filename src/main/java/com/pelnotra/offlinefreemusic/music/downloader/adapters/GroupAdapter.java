/*
 * Fills the song row layout in one of two ways, chosen by the category string given at
 * construction. Only "FOLDER" takes the folder path; any other value, "GENRES" included, takes the
 * genre path with album art from the media store. The host fragment supplies the context for
 * resources and views and must implement OnGroupClickListener, since it is cast on each tap.
 * setGroups swaps the list and redraws every row.
 */
package com.pelnotra.offlinefreemusic.music.downloader.adapters;

import android.content.ContentUris;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnotra.offlinefreemusic.music.downloader.R;
import com.pelnotra.offlinefreemusic.music.downloader.customclass.FontUtils;
import com.pelnotra.offlinefreemusic.music.downloader.data.Song;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * One row per group, from one song of each. "GENRES" shows getGenre() with its album art, "FOLDER"
 * the folder's last part over its full path. A tap passes the genre or the full path to the host.
 */
public class GroupAdapter extends RecyclerView.Adapter {
    private Fragment host;
    private ArrayList<Song> groups;
    /**
     * Fixed for the adapter's life and read both when holders are made and on each bind.
     */
    private String category;

    private OnGroupClickListener groupClickListener;

    public GroupAdapter(Fragment host, ArrayList<Song> groups, String category) {
        this.host = host;
        this.groups = groups;
        this.category = category;
    }

    @Override
    public int getItemCount() {
        return groups.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new GroupHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_allsong, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        GroupHolder holder = (GroupHolder) viewHolder;
        Song song = groups.get(i);
        final String name;

        // Compared with equals, so the category must not be null.
        if (category.equals("FOLDER")) {
            // For "/storage/Music/Rock/a.mp3" the name is "/storage/Music/Rock", the title shows
            // "Rock" and the second line shows the full path.
            name = new File(song.getDataPath()).getParent();
            holder.nameView.setText(new File(name).getName());
            holder.pathView.setText(name);
            // Folder rows always show the default music image; genres use the default disk image
            // below.
            holder.artView.setImageDrawable(host.getContext().getResources().getDrawable(R.drawable.iv_default_music));
        } else {
            name = song.getGenre();
            holder.nameView.setText(name);

            // getDateAdded() holds the album id of the art
            Uri albumArt = ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), song.getDateAdded());
            // Art is read synchronously on bind; a missing album throws FileNotFoundException and
            // falls back to the default disk image.
            try {
                InputStream in = host.getContext().getContentResolver().openInputStream(albumArt);
                Bitmap bmp = BitmapFactory.decodeStream(in);
                in.close();
                if (bmp != null)
                    holder.artView.setImageBitmap(bmp);
                else
                    holder.artView.setImageDrawable(host.getContext().getResources().getDrawable(R.drawable.iv_default_music_disk));
            } catch (IOException e) {
                e.printStackTrace();
                holder.artView.setImageDrawable(host.getContext().getResources().getDrawable(R.drawable.iv_default_music_disk));
            }
        }

        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                groupClickListener = (OnGroupClickListener) host;
                // The full path for a folder, the genre text otherwise.
                groupClickListener.onGroupClick(name);
            }
        });
    }

    /*
     * Update group list
     */
    public void setGroups(ArrayList<Song> groups) {
        this.groups = groups;
        // The list is taken as it is, not copied, and every row is bound again.
        notifyDataSetChanged();
    }

    class GroupHolder extends RecyclerView.ViewHolder {
        LinearLayout container;
        ImageView artView;
        TextView nameView;
        TextView pathView;

        GroupHolder(View view) {
            super(view);
            container = (LinearLayout) view.findViewById(R.id.llAllSong);
            artView = (ImageView) view.findViewById(R.id.ivSongArt);
            nameView = (TextView) view.findViewById(R.id.tvSongName);
            pathView = (TextView) view.findViewById(R.id.tvSongAlbum);
            // getContext is null while the fragment is detached, so holders must be made while it
            // is attached.
            nameView.setTypeface(FontUtils.getRegularTypeface(host.getContext()));

            // The song row's menu is for songs only; the second line holds a folder's path.
            view.findViewById(R.id.ivMenu).setVisibility(View.GONE);
            // The second line stays visible only in folder mode, which holders read from the same
            // fixed category.
            if (!category.equals("FOLDER"))
                pathView.setVisibility(View.GONE);
        }
    }

    // Group Click Listener
    public interface OnGroupClickListener {
        void onGroupClick(String name);
    }
}
