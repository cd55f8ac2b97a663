/*
 * Binds a list of songs to rows whose layout and behavior depend on the category string given at
 * construction. ALL_SONGS shows song rows with duration, art and a popup menu, ARTIST shows artist
 * rows with the menu hidden, and MY_ALBUMS shows two-column grid tiles. Taps are passed to the
 * hosting fragment by casting it to one of the listener interfaces at the moment of the tap. The
 * popup menu drives deletion, adding to playlists through two dialogs backed by PlayListAdapter
 * and PlaylistHelper, and play-next and ringtone requests, with player state kept in the
 * sMUSIC_PLAYER_PREFERENCES preferences.
 */
package com.pelnotra.offlinefreemusic.music.downloader.adapters;

import android.content.ContentResolver;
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

public class SongAdapter extends RecyclerView.Adapter {

    public interface ArtistClickListener {
        void openArtist(String name);
    }

    public interface AlbumClickListener {
        void openAlbum(String name);
    }

    public interface ArtistAlbumClickListener {
        void onSongClick(Song song, int position);
    }

    public interface SongClickListener {
        void onAlbumClick(String albumName);
    }

    public interface CategoryClickListener {
        void onArtistClick(String artistName);
    }

    public interface RingtoneListener {
        void requestRingtone(Song song);
    }

    /**
     * Each listener field is filled by casting host when its action is tapped; a host fragment
     * that does not implement that interface makes the cast throw ClassCastException then, not at
     * construction.
     */
    private ArtistClickListener artistListener;
    private AlbumClickListener albumListener;
    private SongClickListener albumNavigator;
    private CategoryClickListener artistNavigator;
    private ArtistAlbumClickListener songPlayer;
    private RingtoneListener ringtoneSetter;

    private android.support.v4.app.Fragment host;
    /**
     * Static, so one PlaylistHelper is shared by every SongAdapter instance.
     */
    public static PlaylistHelper playlistManager = new PlaylistHelper();
    /**
     * Chooses the layout, which views the holder looks up and which bind branch runs; the values
     * tested are ALL_SONGS, MY_ALBUMS and ARTIST, and any other value binds no text or art but
     * still gets the song-row click handlers.
     */
    private String category;
    private ArrayList<Song> songs;
    /**
     * Starts empty; it is replaced from the sPlayList preference when Add to playlist is chosen,
     * and by createPlaylist's result after a new playlist is made.
     */
    private ArrayList<Playlist> playlists = new ArrayList<>();


    public SongAdapter(android.support.v4.app.Fragment host, ArrayList<Song> songs, String category) {
        this.host = host;
        this.songs = songs;
        this.category = category;
    }

    /**
     * Shows the picker of existing playlists for the song at position i; playlistNames are the row
     * labels, allSongs and playlists are handed on to PlayListAdapter, and Create new switches to
     * the name-entry dialog for the same song.
     */
    private void showPlaylistDialog(final int i, ArrayList<String> playlistNames,
                                    ArrayList<Song> allSongs, ArrayList<Playlist> playlists) {
        AlertDialog.Builder builder = new AlertDialog.Builder(host.getContext());
        View v = LayoutInflater.from(host.getContext()).inflate(R.layout.lout_dialogue_playlist, null);
        RecyclerView rvPlayList = (RecyclerView) v.findViewById(R.id.rvPlayList);
        builder.setTitle("Add to PlayList");
        builder.setPositiveButton("Create new", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // show addForm
                showCreatePlaylistDialog(songs.get(i));
            }
        });

        builder.setCancelable(true);

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        builder.setView(v);
        // The dialog is created before the adapter because PlayListAdapter needs it to dismiss the
        // picker once a playlist is tapped.
        final AlertDialog dialog = builder.create();
        PlayListAdapter adapter = new PlayListAdapter(dialog,
                host.getActivity(), host.getContext(), songs.get(i), playlistNames, allSongs, playlists);
        rvPlayList.setLayoutManager(new LinearLayoutManager(host.getContext(), LinearLayoutManager.VERTICAL, false));
        rvPlayList.setAdapter(adapter);
        dialog.show();


    }

    /**
     * Notifies android device to scan for external
     * changes in files system.
     *
     * @param context Context used to send the broadcast.
     */
    private static void notifyMediaScanner(Context context) {
        // From KitKat on, a scan-file request for the external storage root is sent; older
        // releases get a media-mounted broadcast for the same path.
        Intent intent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(Uri.parse("file://" + Environment.getExternalStorageDirectory()));
        } else {
            intent = new Intent(Intent.ACTION_MEDIA_MOUNTED);
            intent.setData(Uri.parse("file://" + Environment.getExternalStorageDirectory()));
        }
        context.sendBroadcast(intent);
    }

    /**
     * Asks for a playlist name and creates a playlist that holds the given song.
     */
    private void showCreatePlaylistDialog(final Song song) {

        AlertDialog.Builder builder = new AlertDialog.Builder(host.getContext());
        View v = LayoutInflater.from(host.getContext()).inflate(R.layout.lout_creat_playlist_dialogue, null);
        final EditText edPlayListName = (EditText) v.findViewById(R.id.edPlayListName);
        edPlayListName.setTypeface(FontUtils.getRegularTypeface(host.getContext()));
        builder.setTitle("Create PlayList");
        builder.setCancelable(true);
        builder.setPositiveButton("Create", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The input is trimmed first, so text of only spaces counts as empty and sets an
                // error on the field instead of creating a playlist.
                String name = edPlayListName.getText().toString().trim();
                if (!TextUtils.isEmpty(name)) {

                    // createPlaylist is given the current list and its return value becomes the
                    // list this adapter keeps from then on.
                    playlists = playlistManager.createPlaylist(host.getActivity(), host.getContext(), "external", name, song, playlists);
                    notifyDataSetChanged();
                    dialogInterface.cancel();

                } else {
                    edPlayListName.setError("Please enter PlayList name..!");
                    edPlayListName.requestFocus();
                }

            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.setView(v);
        builder.create().show();
    }

    /**
     * Confirms, then deletes one song; position is the row index captured when the menu's row was
     * bound.
     */
    private void showDeleteSongDialog(final Song song, final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(host.getContext());
        builder.setTitle("Delete Song");
        builder.setMessage("Are you sure you want to delete this song?");

        builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Order on confirm: the file and its media entry go first, then the toast, then
                // the row is removed from this adapter, then the song is dropped from the stored
                // data.
                deleteSongFile(host.getContext(), song.getDataPath());
                AppUtils.showToast(host.getContext(), "Song deleted successfully..!");
                // ArrayList.remove(Object) drops the first element equal to song, so the list and
                // the removed row stay in step only when that element is at position.
                songs.remove(song);
                notifyItemRemoved(position);
                // Rebinding the rows from position onward refreshes the positions their click
                // handlers captured in bindViewHolder, which would otherwise point one row too
                // far.
                notifyItemRangeChanged(position, getItemCount());
                // The stored song list loses this song only, whatever this adapter shows.
                playlistManager.removeSong(host.getContext(), song);

            }
        });

        builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    /**
     * Deletes the MediaStore row whose DATA column equals the path, then the file itself if it
     * still exists, then sends the scanner broadcast for external storage.
     */
    static private void deleteSongFile(Context context, String songPath) {
        File file = new File(songPath);
        ContentResolver contentResolver = context.getContentResolver();
        contentResolver.delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.MediaColumns.DATA + "=?", new String[]{songPath});

        if (file.exists()) {
            file.delete();

        }
        notifyMediaScanner(context);
    }


    @Override
    public int getItemCount() {
        return songs.size();
    }

    public SongViewHolder createHolder(ViewGroup viewGroup, int i) {
        // MY_ALBUMS uses the album tile layout; every other category uses the song row layout,
        // matching the views SongViewHolder looks up for it.
        if (!category.equals("MY_ALBUMS"))
            return new SongViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_allsong, viewGroup, false));
        else
            return new SongViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_album, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int i) {
        bindViewHolder((SongViewHolder) viewHolder, i);
    }

    public void bindViewHolder(final SongViewHolder viewHolder, final int i) {
        // The click handlers set below capture i and song from this bind and change only when the
        // row is bound again.
        final Song song = songs.get(i);
        Bitmap artImage;
        if (category.equals("ALL_SONGS")) {
            viewHolder.menuButton.setVisibility(View.VISIBLE); // show menu button
            viewHolder.songAlbumView.setVisibility(View.VISIBLE); //show song album
            // In this branch the main text is the song's album value and the second line its genre
            // value.
            viewHolder.songNameView.setText(song.getAlbum());
            viewHolder.songAlbumView.setText(song.getGenre());

            // duration integration
            // The seconds left over the whole minutes, in two digits: 3 min 5 s shows "3:05".
            String seconds = String.format("%02d", song.getDurationSeconds() % 60);

            // Only the seconds are padded; the minutes value is printed as returned.
            String time = String.valueOf(song.getDurationMinutes()) + ":" + seconds;
            viewHolder.durationView.setText(time);

            // set image

            try {
                // Art is opened from the media store's album art content URI with the song's
                // date-added value appended as the id; a stream that decodes to null, or an
                // IOException while opening or reading it, shows the default music drawable.
                Uri sArtworkUri = Uri
                        .parse("content://media/external/audio/albumart");

                long dateAdded = song.getDateAdded();

                Uri albumArtUri = ContentUris.withAppendedId(sArtworkUri, dateAdded);

                InputStream in = host.getContext().getContentResolver().openInputStream(albumArtUri);
                artImage = BitmapFactory.decodeStream(in);
                in.close();

                if (artImage != null) {
                    viewHolder.songArtView.setImageBitmap(artImage);
                } else {
                    viewHolder.songArtView.setImageDrawable(host.getContext().getResources().getDrawable(R.drawable.iv_default_music));
                }
            } catch (IOException exception) {
                exception.printStackTrace();
                viewHolder.songArtView.setImageDrawable(host.getContext().getResources().getDrawable(R.drawable.iv_default_music));
            }


        } else if (category.equals("MY_ALBUMS")) {
            LinearLayout.LayoutParams params;

            // alternate the margins between the two grid columns, by the tile's own position
            if (i % 2 == 0) {
                // setMargins takes left, top, right, bottom; even positions form the left column
                // with 4 outside and 2 toward the middle, position 0 also gets 4 on top and the
                // last position 4 at the bottom, so position 2 of 5 gets 4, 2, 2, 2.
                if (i == 0) {
                    params = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.MATCH_PARENT);
                    params.setMargins(4, 4, 2, 2);
                } else if (i == getItemCount() - 1) {
                    params = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.MATCH_PARENT);
                    params.setMargins(4, 2, 2, 4);
                } else {
                    params = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.MATCH_PARENT);
                    params.setMargins(4, 2, 2, 2);
                }
                viewHolder.albumContainer.setLayoutParams(params);
            } else {
                // Odd positions form the right column, mirrored with 2 toward the middle and 4 on
                // the right; position 3 of 4 is the last item and gets 2, 2, 4, 4.
                if (i == 0) {
                    params = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.MATCH_PARENT);
                    params.setMargins(2, 4, 4, 2);
                } else if (i == getItemCount() - 1) {
                    params = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.MATCH_PARENT);
                    params.setMargins(2, 2, 4, 4);
                } else {
                    params = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.MATCH_PARENT);
                    params.setMargins(2, 2, 4, 2);
                }
                viewHolder.albumContainer.setLayoutParams(params);
            }

            // set image
            try {
                // Same art lookup as in ALL_SONGS, falling back to the disk drawable for album
                // tiles.
                Uri sArtworkUri = Uri
                        .parse("content://media/external/audio/albumart");

                long dateAdded = song.getDateAdded();

                Uri albumArtUri = ContentUris.withAppendedId(sArtworkUri, dateAdded);

                InputStream in = host.getContext().getContentResolver().openInputStream(albumArtUri);
                artImage = BitmapFactory.decodeStream(in);
                in.close();

                if (artImage != null) {
                    viewHolder.albumArtView.setImageBitmap(artImage);
                } else {
                    viewHolder.albumArtView.setImageDrawable(host.getContext().getResources().getDrawable(R.drawable.iv_default_music_disk));
                }
            } catch (IOException exception) {
                exception.printStackTrace();
                viewHolder.albumArtView.setImageDrawable(host.getContext().getResources().getDrawable(R.drawable.iv_default_music_disk));
            }
            // set Album Name

            viewHolder.albumNameView.setText(song.getGenre());
        } else if (category.equals("ARTIST")) {
            // Artist rows hide the second line and the menu button, leaving only the row tap,
            // which opens the artist.
            viewHolder.songAlbumView.setVisibility(View.GONE); // hide song album
            viewHolder.menuButton.setVisibility(View.GONE); // hide menu button
            viewHolder.songNameView.setText(song.getArtist());

            // set image
            try {
                Uri sArtworkUri = Uri
                        .parse("content://media/external/audio/albumart");

                long dateAdded = song.getDateAdded();

                Uri albumArtUri = ContentUris.withAppendedId(sArtworkUri, dateAdded);

                InputStream in = host.getContext().getContentResolver().openInputStream(albumArtUri);
                artImage = BitmapFactory.decodeStream(in);
                in.close();

                if (artImage != null) {
                    viewHolder.songArtView.setImageBitmap(artImage);
                } else {
                    viewHolder.songArtView.setImageDrawable(host.getContext().getResources().getDrawable(R.drawable.iv_default_artist));
                }
            } catch (IOException exception) {
                exception.printStackTrace();
                viewHolder.songArtView.setImageDrawable(host.getContext().getResources().getDrawable(R.drawable.iv_default_artist));
            }

        }

        // Album tiles listen on albumContainer because the song-row views were not looked up for
        // that layout and are null.
        if (category.equals("MY_ALBUMS")) {
            viewHolder.albumContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    albumListener = (AlbumClickListener) host;
                    albumListener.openAlbum(song.getGenre());
                }
            });
        } else {
            viewHolder.songContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (category.equals("ALL_SONGS")) {

                        // The whole current list, the tapped position and a zero seek point are
                        // written to the preferences before the host's onSongClick runs.
                        SharedPrefUtils.beginEdit(host.getContext(), "sMUSIC_PLAYER_PREFERENCES");
                        SharedPrefUtils.putString("sSelectedSongPlayList", new Gson().toJson(songs));
                        SharedPrefUtils.putString("sSongPosition", String.valueOf(i));
                        SharedPrefUtils.putString("sSeekTo", String.valueOf(0));
                        songPlayer = (ArtistAlbumClickListener) host;
                        songPlayer.onSongClick(song, i);
                        // remove play next selected song
                        SharedPrefUtils.removeKey(host.getContext(), "sMUSIC_PLAYER_PREFERENCES", "sPlayNextSelectedSong");
                    } else if (category.equals("MY_ALBUMS")) {
                        // Do nothing

                    } else if (category.equals("ARTIST")) {
                        // Artist rows pass only the artist name to the host.
                        artistListener = (ArtistClickListener) host;
                        artistListener.openArtist(song.getArtist());

                    }


                }

            });

            // This menu is wired for every category except MY_ALBUMS; in ARTIST the button is
            // hidden, so it takes no taps there.
            viewHolder.menuButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PopupMenu popup = new PopupMenu(host.getContext(), viewHolder.menuButton);
                    popup.inflate(R.menu.menu_song);
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            switch (item.getItemId()) {
                                // Delete reads the song at i again from the list and passes i as
                                // the row to remove.
                                case R.id.mDelete:
                                    // Delete Song From the device
                                    showDeleteSongDialog(songs.get(i), i);

                                    break;
                                case R.id.mAddToPlaylist:
                                    // show AddToPlaylist Dialogue
                                    ArrayList<String> playlistNames = new ArrayList<>();
                                    // Nothing happens unless sSongsItem holds a stored song list;
                                    // then the sPlayList value, when present, replaces the
                                    // playlists field, and if that list is empty the create dialog
                                    // opens instead of the picker.
                                    if (SharedPrefUtils.getString(host.getContext(), "sMUSIC_PLAYER_PREFERENCES", "sSongsItem") != null) {
                                        // get playlist
                                        Type playListType = new TypeToken<ArrayList<Playlist>>() {
                                        }.getType();
                                        if (SharedPrefUtils.getString(host.getContext(), "sMUSIC_PLAYER_PREFERENCES", "sPlayList") != null)
                                            playlists = new Gson().fromJson(SharedPrefUtils.getString(host.getContext(), "sMUSIC_PLAYER_PREFERENCES", "sPlayList"), playListType);
                                        playlistNames = playlistManager.getPlaylistNames(playlists);
                                        // Sorting reorders only the names. PlayListAdapter finds
                                        // each row's playlist by its name.
                                        Collections.sort(playlistNames);
                                        if (playlists.size() > 0 && SharedPrefUtils.getString(host.getContext(), "sMUSIC_PLAYER_PREFERENCES", "sSongsItem") != null) {
                                            //show alert dialogue
                                            Type type = new TypeToken<ArrayList<Song>>() {
                                            }.getType();
                                            // allSongs is the stored list from sSongsItem, not
                                            // this adapter's songs.
                                            ArrayList<Song> allSongs = new Gson().fromJson(SharedPrefUtils.getString(host.getContext(), "sMUSIC_PLAYER_PREFERENCES", "sSongsItem"), type);
                                            showPlaylistDialog(i, playlistNames, allSongs, playlists);
                                        } else {
                                            showCreatePlaylistDialog(songs.get(i));
                                        }
                                    }
                                    break;
                                case R.id.mGoToAlbum:
                                    // Go to album hands the host the song's genre value, the same
                                    // value the album tiles use.
                                    albumNavigator = (SongClickListener) host;
                                    albumNavigator.onAlbumClick(song.getGenre());

                                    break;
                                case R.id.mGoToArtist:
                                    artistNavigator = (CategoryClickListener) host;
                                    artistNavigator.onArtistClick(song.getArtist());

                                    break;
                                case R.id.mPlayNext:
                                    // show play next
                                    SharedPrefUtils.beginEdit(host.getContext(), "sMUSIC_PLAYER_PREFERENCES");
                                    // Play next stores only the row position i, as text, under
                                    // sPlayNextAllSong.
                                    SharedPrefUtils.putString("sPlayNextAllSong", String.valueOf(i));
                                    break;
                                case R.id.mSetAsRingtone:
                                    // show SetRingtone Dialogue
                                    ringtoneSetter = (RingtoneListener) host;
                                    // Setting the ringtone is left to the host, which receives the
                                    // song at i.
                                    ringtoneSetter.requestRingtone(songs.get(i));
                                    break;


                            }

                            // Returning false for every item tells PopupMenu the click was not
                            // consumed.
                            return false;
                        }
                    });
                    popup.show(); //showing popup menu


                }
            });
        }

    }

    /**
     * Replaces the list by reference and rebinds every row, which also refreshes the positions the
     * click handlers captured.
     */
    public void setSongs(ArrayList<Song> songs) {
        this.songs = songs;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createHolder(viewGroup, i);
    }

    class SongViewHolder extends RecyclerView.ViewHolder {
        private TextView songNameView;
        private TextView songAlbumView;
        private ImageView menuButton;
        private ImageView songArtView;
        private TextView durationView;
        private LinearLayout songContainer;
        private LinearLayout albumContainer;
        private TextView albumNameView;
        private ImageView albumArtView;

        SongViewHolder(View view) {
            super(view);

            // Only the views of the layout chosen in createHolder are looked up and the others
            // stay null, which is why bind code uses album views only in MY_ALBUMS and song-row
            // views only outside it.
            if (category.equals("MY_ALBUMS")) {
                albumContainer = (LinearLayout) view.findViewById(R.id.llArtistAlbum);
                albumNameView = (TextView) view.findViewById(R.id.tvAlbumName);
                albumArtView = (ImageView) view.findViewById(R.id.ivAlbumArt);

                albumNameView.setTypeface(FontUtils.getRegularTypeface(host.getContext()));

            } else {
                menuButton = (ImageView) view.findViewById(R.id.ivMenu);
                songArtView = (ImageView) view.findViewById(R.id.ivSongArt);
                songContainer = (LinearLayout) view.findViewById(R.id.llAllSong);
                songNameView = (TextView) view.findViewById(R.id.tvSongName);
                songAlbumView = (TextView) view.findViewById(R.id.tvSongAlbum);
                durationView = (TextView) view.findViewById(R.id.tvDuration);

                songNameView.setTypeface(FontUtils.getRegularTypeface(host.getContext()));
                durationView.setTypeface(FontUtils.getRegularTypeface(host.getContext()));

            }

        }


    }


}
