/*
 * Binds each song to a tile showing art read from the media store's album art URI, with the
 * getGenre() text under it. When the art is missing or can't be read, the tile shows a default
 * disk image. The context passed in must implement OnAlbumClickListener, since it is cast on each
 * tap. setAlbums swaps the list and redraws every row.
 */
package com.pelnotra.offlinefreemusic.music.downloader.adapters;

import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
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

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Album tiles, one per song of the list (the caller passes one song per album). A tap passes the
 * album name, getGenre(), to the context.
 */
public class AlbumAdapter extends RecyclerView.Adapter {
    private Context context;
    private ArrayList<Song> albums;

    private OnAlbumClickListener albumClickListener;

    public AlbumAdapter(Context context, ArrayList<Song> albums) {
        this.context = context;
        this.albums = albums;
    }

    @Override
    public int getItemCount() {
        return albums.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new AlbumHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_album, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        AlbumHolder holder = (AlbumHolder) viewHolder;
        // Final so the click listener below can capture it.
        final Song song = albums.get(i);

        // getDateAdded() holds the album id of the art
        Uri albumArt = ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), song.getDateAdded());
        try {
            // The art is read synchronously each time a row binds.
            InputStream in = context.getContentResolver().openInputStream(albumArt);
            Bitmap bmp = BitmapFactory.decodeStream(in);
            in.close();
            // decodeStream gives null when the data is not an image, which also falls back to the
            // default.
            if (bmp != null)
                holder.albumArtView.setImageBitmap(bmp);
            else
                holder.albumArtView.setImageDrawable(context.getResources().getDrawable(R.drawable.iv_default_music_disk));
        } catch (IOException e) {
            // openInputStream throws FileNotFoundException, an IOException, when the album has no
            // art.
            e.printStackTrace();
            holder.albumArtView.setImageDrawable(context.getResources().getDrawable(R.drawable.iv_default_music_disk));
        }
        holder.albumNameView.setText(song.getGenre());

        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cast happens at tap time, so a context without the interface fails only when
                // a tile is tapped.
                albumClickListener = (OnAlbumClickListener) context;
                albumClickListener.onAlbumClick(song.getGenre());
            }
        });
    }

    /*
     * Update album list
     */
    public void setAlbums(ArrayList<Song> albums) {
        this.albums = albums;
        // The list is taken as it is, not copied, and every row is bound again.
        notifyDataSetChanged();
    }

    class AlbumHolder extends RecyclerView.ViewHolder {
        LinearLayout container;
        TextView albumNameView;
        ImageView albumArtView;

        AlbumHolder(View view) {
            super(view);
            container = (LinearLayout) view.findViewById(R.id.llArtistAlbum);
            albumNameView = (TextView) view.findViewById(R.id.tvAlbumName);
            albumArtView = (ImageView) view.findViewById(R.id.ivAlbumArt);
            // Set once per holder, using the adapter's context, not on each bind.
            albumNameView.setTypeface(FontUtils.getRegularTypeface(context));
        }
    }

    // Album Click Listener
    public interface OnAlbumClickListener {
        void onAlbumClick(String album);
    }
}
