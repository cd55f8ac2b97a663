package com.pelnotra.offlinefreemusic.music.downloader;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.audiofx.Visualizer;
import android.net.Uri;
import android.provider.MediaStore;

import com.pelnotra.offlinefreemusic.music.downloader.Service.ServicePlayMusic;
import com.pelnotra.offlinefreemusic.music.downloader.activity.HomeActivity;
import com.pelnotra.offlinefreemusic.music.downloader.activity.MusicPlayActivity;
import com.pelnotra.offlinefreemusic.music.downloader.customclass.AdManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVisualizer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import static org.robolectric.Shadows.shadowOf;

/**
 * What a device holds for the app under test: music in the media store, media the player can
 * open, the audio driver's visualizer limits and the service binding. Nothing of the app itself.
 */
public final class Host {

    static final String[] COLUMNS = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA,
            MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ALBUM,
            MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.DATE_ADDED, MediaStore.Audio.Media.DURATION,
            MediaStore.Audio.Media.YEAR};

    /** The "media" provider: audio rows, also by path, no album art; rows can be deleted and inserted. */
    public static class MediaProvider extends ContentProvider {
        public static final List<Object[]> rows = new ArrayList<>();
        public static final List<ContentValues> inserted = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            List<String> columns = Arrays.asList(COLUMNS);
            MatrixCursor cursor = new MatrixCursor(projection);
            for (Object[] row : rows) {
                if (MediaStore.MediaColumns.DATA.concat("=?").equals(selection) && !row[1].equals(args[0])) continue;
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    values[i] = row[columns.indexOf(projection[i])];
                }
                cursor.addRow(values);
            }
            return cursor;
        }

        @Override
        public int delete(Uri uri, String where, String[] args) {
            int count = 0;
            for (int i = rows.size() - 1; i >= 0; i--) {
                if (rows.get(i)[1].equals(args[0])) {
                    rows.remove(i);
                    count++;
                }
            }
            return count;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            inserted.add(values);
            return ContentUris.withAppendedId(uri, 1000 + inserted.size());
        }

        @Override
        public String getType(Uri uri) {
            return "audio/mpeg";
        }

        @Override
        public int update(Uri uri, ContentValues values, String where, String[] args) {
            return 0;
        }
    }

    /** The audio driver's capture limits, which Robolectric leaves unset. */
    @Implements(Visualizer.class)
    public static class VisualizerLimits extends ShadowVisualizer {
        @Implementation
        protected static int[] getCaptureSizeRange() {
            return new int[]{128, 1024};
        }

        @Implementation
        protected static int getMaxCaptureRate() {
            return 20000;
        }
    }

    /**
     * A fresh device: the media provider registered and empty, no player state left over from an
     * earlier test (Robolectric keeps the app's static fields between tests).
     */
    public static void reset() {
        MediaProvider.rows.clear();
        MediaProvider.inserted.clear();
        artOpened.clear();
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        ServicePlayMusic.mediaPlayer = null;
        ServicePlayMusic.currentSong = null;
        ServicePlayMusic.currentSongId = 0;
        ServicePlayMusic.isMuted = false;
        ReflectionHelpers.setStaticField(ServicePlayMusic.class, "isShuffle", false);
        ReflectionHelpers.setStaticField(ServicePlayMusic.class, "isRepeat", false);
        MusicPlayActivity.playerService = null;
        ReflectionHelpers.setStaticField(MusicPlayActivity.class, "serviceIntent", null);
        HomeActivity.shouldRefresh = false;
        // Splashscreen asks for the interstitial before any other screen opens.
        AdManager.getInstance().loadInterstitial(RuntimeEnvironment.getApplication());
    }

    /** The album art streams the app has opened, closed or not. */
    public static final List<ArtStream> artOpened = new ArrayList<>();

    public static class ArtStream extends ByteArrayInputStream {
        public boolean closed;

        ArtStream(byte[] png) {
            super(png);
        }

        @Override
        public void close() {
            closed = true;
        }
    }

    /** A picture for the album of each song added so far, as the media store keeps album art. */
    public static void addAlbumArt() throws IOException {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB), "png", png);
        for (Object[] row : MediaProvider.rows) {
            shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(
                    ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), (Long) row[2]), () -> {
                        artOpened.add(new ArtStream(png.toByteArray()));
                        return artOpened.get(artOpened.size() - 1);
                    });
        }
    }

    /** A song file on the device, with the media info the player reads when it opens it. */
    public static void addSong(long id, String title, String album, String artist, String folder, long dateAdded, int durationMs) {
        String path = folder + "/" + title + ".mp3";
        MediaProvider.rows.add(new Object[]{id, path, 100 + id, title, album, artist, dateAdded, durationMs, 2020});
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(durationMs, 0));
    }

    /** The system's side of bindService: it hands MusicPlayActivity the running service's binder. */
    public static void bindPlayerService() {
        ServicePlayMusic service = Robolectric.buildService(ServicePlayMusic.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), ServicePlayMusic.class),
                service.onBind(new Intent()));
    }
}
