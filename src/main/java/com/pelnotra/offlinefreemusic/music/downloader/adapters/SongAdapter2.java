/*
 * Lists songs with album art and duration, and runs per-song actions from a popup menu on each
 * row. Tapping a row stores the whole current list as JSON, the tapped index and a zero seek
 * offset in the "sMUSIC_PLAYER_PREFERENCES" store, then hands the song to the host's
 * PlaySongListener. Menu actions use Gson to read and write JSON lists in the same store:
 * playlists under "sPlayList", all songs under "sSongsItem" and favourites under
 * "sFavouriteSongList". Removing a favourite and deleting a song both drop the row from the list
 * shown. Each listener is obtained by casting the context, so the host must implement every
 * interface whose action the user triggers.
 */
package com.pelnotra.offlinefreemusic.music.downloader.adapters;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelnotra.offlinefreemusic.music.downloader.R;
import com.pelnotra.offlinefreemusic.music.downloader.customclass.AppUtils;
import com.pelnotra.offlinefreemusic.music.downloader.customclass.FontUtils;
import com.pelnotra.offlinefreemusic.music.downloader.customclass.PlaylistHelper;
import com.pelnotra.offlinefreemusic.music.downloader.customclass.SharedPrefUtils;
import com.pelnotra.offlinefreemusic.music.downloader.data.Playlist;
import com.pelnotra.offlinefreemusic.music.downloader.data.Song;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;

public class SongAdapter2 extends RecyclerView.Adapter {

    /**
     * Held by reference, so the removals made below also change the list passed to the constructor
     * or to updateSongs.
     */
    private ArrayList<Song> songs;
    /**
     * Starts empty and is replaced by the decoded "sPlayList" value when add-to-playlist finds
     * one; it is also handed to createPlaylist.
     */
    private ArrayList<Playlist> playlists = new ArrayList<>();
    /**
     * Static, so every instance of this adapter shares this one helper.
     */
    public static PlaylistHelper playlistHelper = new PlaylistHelper();
    private Context context;
    private Activity activity;
    /**
     * Chooses which popup menu each row inflates, and only the favourites menu offers removal from
     * favourites.
     */
    private boolean favouritesMode;

    private PlaySongListener playSongListener;
    private AlbumClickListener albumClickListener;
    private ArtistClickListener artistClickListener;
    private RingtoneListener ringtoneListener;

    /**
     * context supplies resources, preferences and the listener casts; activity is only passed on
     * to PlayListAdapter and to createPlaylist.
     */
    public SongAdapter2(Activity activity, Context context, ArrayList<Song> songs, boolean favouritesMode){
        this.context = context;
        this.songs = songs;
        this.activity = activity;
        this.favouritesMode = favouritesMode;
    }

    @Override
    public int getItemCount() {
        return songs.size();
    }

    /*
	 * Create and return the SongViewHolder, which will be re-used by the RecyclerView
	 */
    public SongViewHolder createSongViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_allsong, parent, false);
        return new SongViewHolder(view);
    }

    /*
     * Bind the song at the given position to the view holder
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindSongViewHolder((SongViewHolder) viewHolder,position);
    }

    /*
	 * Get and set the data for each view
	 */
    public void bindSongViewHolder(final SongViewHolder holder,final int position) {

        final Song song = songs.get(position);
        holder.albumView.setVisibility(View.VISIBLE);
        // The top line is filled from getAlbum() and the second line from getGenre().
        holder.titleView.setText(song.getAlbum());
        holder.albumView.setText(song.getGenre());
        // The seconds left over the whole minutes, in two digits, so 3 min 7 s shows as 3:07.
        String durationSeconds = String.format("%02d", song.getDurationSeconds() % 60);
        // Minutes are not padded, so 12 minutes 5 seconds shows as "12:05".
        String songDuration = String.valueOf(song.getDurationMinutes()) + ":" + durationSeconds;
        holder.durationView.setText(songDuration);

        //set album art
        Uri albumArtUri = ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), song.getDateAdded());
        try
        {
            InputStream in = context.getContentResolver().openInputStream(albumArtUri);
            Bitmap bmp = BitmapFactory.decodeStream(in);
            in.close();
            // decodeStream returns null for data it cannot decode, which also falls back to the
            // default drawable.
            if (bmp != null)
                holder.albumArt.setImageBitmap(bmp);
            else
                holder.albumArt.setImageDrawable(context.getResources().getDrawable(R.drawable.iv_default_music));
        }
        catch (IOException e)
        {
            e.printStackTrace();
            holder.albumArt.setImageDrawable(context.getResources().getDrawable(R.drawable.iv_default_music));
        }
        holder.container.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                SharedPrefUtils.beginEdit(context, "sMUSIC_PLAYER_PREFERENCES");
                // The whole list currently shown is stored so the player can index "sSongPosition"
                // into it; tapping the third row stores "2".
                SharedPrefUtils.putString("sSelectedSongPlayList", new Gson().toJson(songs));
                SharedPrefUtils.putString("sSongPosition", String.valueOf(position));
                SharedPrefUtils.putString("sSeekTo", String.valueOf(0));
                // Clears any pending "sPlayNextAllSong" entry so the new selection starts from
                // this list.
                SharedPrefUtils.removeKey(context, "sMUSIC_PLAYER_PREFERENCES", "sPlayNextAllSong");

                playSongListener = (PlaySongListener) context;
                playSongListener.onPlaySong(song, position);
            }
        });

        holder.menuButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                PopupMenu popupMenu = new PopupMenu(context, holder.menuButton);
                // Both menus share the item ids handled below.
                popupMenu.inflate(favouritesMode ? R.menu.menu_fav_song : R.menu.menu_song);
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {

                        switch (item.getItemId()) {

                            case R.id.mAddToPlaylist:

                                // Add-to-playlist does nothing at all unless the full song list is
                                // stored under "sSongsItem".
                                if (SharedPrefUtils.getString(context, "sMUSIC_PLAYER_PREFERENCES", "sSongsItem") != null) {

                                    Type type = new TypeToken<ArrayList<Playlist>>() {
                                    }.getType();
                                    // If no "sPlayList" is stored, playlists keeps its earlier
                                    // value, which is empty on first use.
                                    if (SharedPrefUtils.getString(context, "sMUSIC_PLAYER_PREFERENCES", "sPlayList") != null) playlists = new Gson().fromJson(SharedPrefUtils.getString(context, "sMUSIC_PLAYER_PREFERENCES", "sPlayList"), type);
                                    final ArrayList<String> playlistNames = playlistHelper.getPlaylistNames(playlists);
                                    // Natural String order, so the sort is case-sensitive and
                                    // capital letters come before lower-case ones.
                                    Collections.sort(playlistNames);

                                    // With at least one playlist the picker dialog opens; with
                                    // none the user goes straight to naming a new playlist for
                                    // this song.
                                    if (playlists.size() > 0 && SharedPrefUtils.getString(context, "sMUSIC_PLAYER_PREFERENCES", "sSongsItem") != null) {
                                        Type type1 = new TypeToken<ArrayList<Song>>() {
                                        }.getType();
                                        ArrayList<Song> allSongs = new Gson().fromJson(SharedPrefUtils.getString(context, "sMUSIC_PLAYER_PREFERENCES", "sSongsItem"), type1);
                                        showPlaylistDialog(position, playlistNames, allSongs, playlists);
                                    } else
                                        showCreatePlaylistDialog(songs.get(position));
                                }
                                break;

                            case R.id.mSetAsRingtone:
                                ringtoneListener = (RingtoneListener) context;
                                ringtoneListener.onSetRingtone(songs.get(position));
                                break;

                            case R.id.mPlayNext:
                                SharedPrefUtils.beginEdit(context, "sMUSIC_PLAYER_PREFERENCES");
                                // Only the row index is stored, as a string, for the player to
                                // read later.
                                SharedPrefUtils.putString("sPlayNextSelectedSong", String.valueOf(position));
                                break;

                            case R.id.mGoToAlbum:
                                albumClickListener = (AlbumClickListener) context;
                                // Album navigation passes the genre value, the same string shown
                                // on the row's second line.
                                albumClickListener.onAlbumClick(song.getGenre());
                                break;

                            case R.id.mGoToArtist:
                                artistClickListener = (ArtistClickListener) context;
                                artistClickListener.onArtistClick(song.getArtist());
                                break;

                            case R.id.mRemoveFromFavourite:
                                if (SharedPrefUtils.getString(context, "sMUSIC_PLAYER_PREFERENCES", "sFavouriteSongList") != null) {
                                    Type type = new TypeToken<ArrayList<Song>>() {
                                    }.getType();
                                    ArrayList<Song> favouriteSongs = new Gson().fromJson(SharedPrefUtils.getString(context, "sMUSIC_PLAYER_PREFERENCES", "sFavouriteSongList"), type);
                                    for (int i = 0; i < favouriteSongs.size(); i++) {
                                        // Favourites are matched by song id, not by object
                                        // equality.
                                        if (songs.get(position).getId() == favouriteSongs.get(i).getId()) {
                                            favouriteSongs.remove(i);
                                        }
                                    }
                                    SharedPrefUtils.beginEdit(context, "sMUSIC_PLAYER_PREFERENCES");
                                    SharedPrefUtils.putString("sFavouriteSongList", new Gson().toJson(favouriteSongs));

                                    songs.remove(position);
                                    notifyItemRemoved(position);
                                    // Rebinding the rows from the removed index onward gives their
                                    // click handlers their shifted positions; without it they
                                    // would keep the indexes captured when they were first bound.
                                    notifyItemRangeChanged(position, songs.size());
                                }
                                break;

                            case R.id.mDelete:
                                showDeleteSongDialog(songs.get(position), position);
                                break;
                        }
                        // Returning false reports the click as not consumed.
                        return false;
                    }
                });
                popupMenu.show();
            }
        });
    }

    /*
     * Update song list
     */
    public void updateSongs(ArrayList<Song> songs) {
        // The new list replaces the old reference and every row is rebound.
        this.songs = songs;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return createSongViewHolder(parent,viewType);
    }

    class SongViewHolder extends RecyclerView.ViewHolder {

        TextView titleView, albumView, durationView;
        ImageView albumArt, menuButton;
        LinearLayout container;

        SongViewHolder(View view) {
            super(view);

            container = (LinearLayout) view.findViewById(R.id.llAllSong);
            menuButton = (ImageView) view.findViewById(R.id.ivMenu);
            albumArt = (ImageView) view.findViewById(R.id.ivSongArt);
            titleView = (TextView) view.findViewById(R.id.tvSongName);
            albumView = (TextView) view.findViewById(R.id.tvSongAlbum);
            durationView = (TextView) view.findViewById(R.id.tvDuration);
            // The typeface is applied once per holder, when it is created, not on every bind.
            titleView.setTypeface(FontUtils.getRegularTypeface(context));
            durationView.setTypeface(FontUtils.getRegularTypeface(context));
        }
    }

    // Playlist Dialog
    private void showPlaylistDialog(final int position,final ArrayList<String> playlistNames,
                                    final ArrayList<Song> allSongs,final ArrayList<Playlist> playlists) {

        // The playlist list sits inside the dialog, and its adapter is built only after create()
        // because it receives the dialog itself. "Create new" opens the create-playlist dialog for
        // the same song.
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View v = LayoutInflater.from(context).inflate(R.layout.lout_dialogue_playlist, null);
        final RecyclerView rvPlayList = (RecyclerView) v.findViewById(R.id.rvPlayList);
        builder.setTitle("Add to PlayList");
        builder.setPositiveButton("Create new", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                showCreatePlaylistDialog(songs.get(position));
            }
        });
        builder.setCancelable(true);

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
            }
        });

        builder.setView(v);

        final AlertDialog dialog = builder.create();
        PlayListAdapter rvAdapter = new PlayListAdapter(dialog, activity, context, songs.get(position), playlistNames, allSongs, playlists);
        // Playlists are laid out in one vertical, non-reversed column.
        rvPlayList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        rvPlayList.setAdapter(rvAdapter);

        dialog.show();
    }

    // Ask the media scanner to rescan external storage
    private static void scanMediaStore(Context context) {

        // From KITKAT on, a scan-file broadcast is sent for the external storage root; older
        // versions get a media-mounted broadcast for the same path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            scanIntent.setData(Uri.parse("file://" + Environment.getExternalStorageDirectory()));
            context.sendBroadcast(scanIntent);
        } else {
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
        }
    }

    //Create Playlist Dialog
    private void showCreatePlaylistDialog(final Song song) {

        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View createPlayListDialogView = LayoutInflater.from(context).inflate(R.layout.lout_creat_playlist_dialogue, null);
        final EditText edPlayList = (EditText) createPlayListDialogView.findViewById(R.id.edPlayListName);
        edPlayList.setTypeface(FontUtils.getRegularTypeface(context));
        builder.setTitle("Create PlayList");
        builder.setCancelable(true);
        builder.setPositiveButton("Create", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {

                // Surrounding spaces are trimmed, so a name made only of spaces counts as empty.
                String playListName = edPlayList.getText().toString().trim();
                if (!TextUtils.isEmpty(playListName)) {
                    // The new playlist is created on the "external" volume with this song, using
                    // the playlists last loaded into this adapter.
                    playlistHelper.createPlaylist(activity, context, "external", playListName, song, playlists);
                    dialogInterface.cancel();
                } else {
                    // An empty name creates nothing; instead the field shows this error and takes
                    // focus.
                    edPlayList.setError("Please enter PlayList name..!");
                    edPlayList.requestFocus();
                }
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {

                dialogInterface.cancel();
            }
        });
        builder.setView(createPlayListDialogView);
        final AlertDialog dialog = builder.create();
        dialog.show();
    }

    // Delete Song Dialog
    private void showDeleteSongDialog(final Song song, final int position) {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle("Delete Song");
        alertDialog.setMessage("Are you sure you want to delete this song?");

        alertDialog.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {

                // The media store entry and the file are removed before the list changes.
                deleteSongFile(context, song.getDataPath());
                AppUtils.showToast(context, "Song deleted successfully..!");
                // Removes the first element equal to song, while the notifications below use the
                // position captured when the menu was bound.
                songs.remove(song);
                notifyItemRemoved(position);
                notifyItemRangeChanged(position, songs.size());

                // The stored sSongsItem loses this song only, whatever this adapter shows.
                playlistHelper.removeSong(context, song);
            }
        });

        alertDialog.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        alertDialog.show();
    }

    private static void deleteSongFile(Context context, String filePath) {

        File file = new File(filePath);
        // The media store row whose DATA column equals the path is deleted first, then the file if
        // it still exists, then storage is rescanned.
        context.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.MediaColumns.DATA + "=?", new String[]{filePath});
        if (file.exists()) {
            file.delete();
        }
        scanMediaStore(context);
    }

    // Album Click Listener
    public interface AlbumClickListener {
        /**
         * Implemented by the host context; the menu passes the song's genre value as albumName.
         */
        void onAlbumClick(String albumName);
    }

    // Artist Click Listener
    public interface ArtistClickListener {
        /**
         * Implemented by the host context, which receives the song's artist string.
         */
        void onArtistClick(String artistName);
    }

    // Set RingTone Listener
    public interface RingtoneListener {
        /**
         * Implemented by the host context, which receives the full Song chosen from the menu.
         */
        void onSetRingtone(Song song);
    }

    // Play Song Listener
    public interface PlaySongListener {
        /**
         * Called after the list, index and seek offset have been stored, with the tapped song and
         * its row index.
         */
        void onPlaySong(Song song, int position);
    }
}
