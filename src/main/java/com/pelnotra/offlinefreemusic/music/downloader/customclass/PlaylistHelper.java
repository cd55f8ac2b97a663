package com.pelnotra.offlinefreemusic.music.downloader.customclass;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelnotra.offlinefreemusic.music.downloader.data.Playlist;
import com.pelnotra.offlinefreemusic.music.downloader.data.Song;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;

public class PlaylistHelper {

    private boolean scanning = false;

    public boolean isScanning() {
        return scanning;
    }

    /**
     * Reads the music on the given MediaStore volume, e.g. "external", in MediaStore's order.
     */
    public ArrayList<Song> loadSongList(Context context, String volume) {
        scanning = true;
        ArrayList<Song> songs = new ArrayList<>();
        try {
            Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.getContentUri(volume),
                    new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.ALBUM_ID,
                            MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ARTIST,
                            MediaStore.Audio.Media.DATE_ADDED, MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.YEAR},
                    MediaStore.Audio.Media.IS_MUSIC + " != ?", new String[]{"0"}, null);
            if (cursor != null) {
                // The screens show getAlbum() as the song's name (getTitle() on the mini player),
                // getGenre() as its album, use getDateAdded() as the album id for the album art and
                // sort "newest first" on getTrackNumber(), so those fields take TITLE, ALBUM,
                // ALBUM_ID and DATE_ADDED.
                while (cursor.moveToNext()) {
                    Song song = new Song(cursor.getLong(0), cursor.getString(1), cursor.getLong(2));
                    song.setAlbum(cursor.getString(3));
                    song.setTitle(cursor.getString(3));
                    song.setGenre(cursor.getString(4));
                    song.setArtist(cursor.getString(5));
                    song.setTrackNumber(cursor.getInt(6));
                    song.setDurationMs(cursor.getLong(7));
                    song.setYear(cursor.getInt(8));
                    songs.add(song);
                }
                cursor.close();
            }
        } finally {
            scanning = false;
        }
        return songs;
    }

    /**
     * The first song of each album (getGenre()), in list order.
     */
    public ArrayList<Song> getAlbums(ArrayList<Song> songs) {
        ArrayList<Song> albums = new ArrayList<>();
        HashSet<String> seen = new HashSet<>();
        for (Song song : songs) {
            if (seen.add(song.getGenre())) {
                albums.add(song);
            }
        }
        return albums;
    }

    /**
     * The first song of each artist, in list order.
     */
    public ArrayList<Song> getArtists(ArrayList<Song> songs) {
        ArrayList<Song> artists = new ArrayList<>();
        HashSet<String> seen = new HashSet<>();
        for (Song song : songs) {
            if (seen.add(song.getArtist())) {
                artists.add(song);
            }
        }
        return artists;
    }

    public ArrayList<Song> getArtistAlbums(String artist, ArrayList<Song> songs) {
        return getAlbums(getSongsByArtist(artist, songs));
    }

    public ArrayList<Song> getSongsByArtist(String artist, ArrayList<Song> songs) {
        ArrayList<Song> result = new ArrayList<>();
        for (Song song : songs) {
            if (song.getArtist().equals(artist)) {
                result.add(song);
            }
        }
        return result;
    }

    /**
     * The album is matched against getGenre(), the field the album screens show.
     */
    public ArrayList<Song> filterByArtistAlbum(String album, ArrayList<Song> songs) {
        ArrayList<Song> result = new ArrayList<>();
        for (Song song : songs) {
            if (song.getGenre().equals(album)) {
                result.add(song);
            }
        }
        return result;
    }

    /**
     * The genre field is the one the album filter matches.
     */
    public ArrayList<Song> filterByGenre(String genre, ArrayList<Song> songs) {
        return filterByArtistAlbum(genre, songs);
    }

    /**
     * A folder is the absolute path of the directory holding the song's file.
     */
    public ArrayList<Song> filterByFolder(String folder, ArrayList<Song> songs) {
        ArrayList<Song> result = new ArrayList<>();
        for (Song song : songs) {
            if (folder.equals(new File(song.getDataPath()).getParent())) {
                result.add(song);
            }
        }
        return result;
    }

    public ArrayList<String> getPlaylistNames(ArrayList<Playlist> playlists) {
        ArrayList<String> names = new ArrayList<>();
        if (playlists != null) {
            for (Playlist playlist : playlists) {
                names.add(playlist.getName());
            }
        }
        return names;
    }

    /**
     * The songs of the first playlist with that name, in playlist order. Ids missing from songs
     * are skipped.
     */
    public ArrayList<Song> getPlaylistSongs(String name, ArrayList<Playlist> playlists, ArrayList<Song> songs) {
        ArrayList<Song> result = new ArrayList<>();
        for (Playlist playlist : playlists) {
            if (playlist.getName().equals(name)) {
                for (Long id : playlist.getSongIds()) {
                    for (Song song : songs) {
                        if (song.getId() == id) {
                            result.add(song);
                            break;
                        }
                    }
                }
                break;
            }
        }
        return result;
    }

    /**
     * Adds a playlist holding the song to playlists (a new list when null), stores the list under
     * "sPlayList" and returns it. The new id is one more than the largest id held.
     */
    public ArrayList<Playlist> createPlaylist(Activity activity, Context context, String volume, String name, Song song, ArrayList<Playlist> playlists) {
        if (playlists == null) {
            playlists = new ArrayList<>();
        }
        long id = 0;
        for (Playlist playlist : playlists) {
            id = Math.max(id, playlist.getId());
        }
        Playlist playlist = new Playlist(id + 1, name);
        playlist.addSongId(song.getId());
        playlists.add(playlist);
        SharedPrefUtils.beginEdit(context, "sMUSIC_PLAYER_PREFERENCES");
        SharedPrefUtils.putString("sPlayList", new Gson().toJson(playlists));
        return playlists;
    }

    /**
     * Drops the song, by id, from the stored song list "sSongsItem".
     */
    public void removeSong(Context context, Song song) {
        Type type = new TypeToken<ArrayList<Song>>() {
        }.getType();
        ArrayList<Song> songs = new Gson().fromJson(SharedPrefUtils.getString(context, "sMUSIC_PLAYER_PREFERENCES", "sSongsItem"), type);
        for (int i = songs.size() - 1; i >= 0; i--) {
            if (songs.get(i).getId() == song.getId()) {
                songs.remove(i);
            }
        }
        SharedPrefUtils.beginEdit(context, "sMUSIC_PLAYER_PREFERENCES");
        SharedPrefUtils.putString("sSongsItem", new Gson().toJson(songs));
    }

    /**
     * Replaces the song ids of the stored playlist with that id by the ids of songs, in order.
     */
    public void savePlaylistSongs(Context context, long playlistId, ArrayList<Song> songs) {
        Type type = new TypeToken<ArrayList<Playlist>>() {
        }.getType();
        ArrayList<Playlist> playlists = new Gson().fromJson(SharedPrefUtils.getString(context, "sMUSIC_PLAYER_PREFERENCES", "sPlayList"), type);
        for (int i = 0; i < playlists.size(); i++) {
            if (playlists.get(i).getId() == playlistId) {
                Playlist playlist = new Playlist(playlistId, playlists.get(i).getName());
                for (Song song : songs) {
                    playlist.addSongId(song.getId());
                }
                playlists.set(i, playlist);
            }
        }
        SharedPrefUtils.beginEdit(context, "sMUSIC_PLAYER_PREFERENCES");
        SharedPrefUtils.putString("sPlayList", new Gson().toJson(playlists));
    }
}
