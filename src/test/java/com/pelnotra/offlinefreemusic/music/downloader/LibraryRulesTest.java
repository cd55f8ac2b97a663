/*
 * Checks the library rules on Host's fake device: the songs PlaylistHelper scans and the Song
 * fields it fills, its groupings and filters, playlists stored as JSON in the
 * "sMUSIC_PLAYER_PREFERENCES" preferences, search on the list screens, and how screens open before
 * any song list is stored. Every test starts from Host.reset plus addLibrary's five songs. scan
 * stores them the way the screens read them back. The static helpers drive views as a user would:
 * lay a RecyclerView out to reach its rows, pick a popup item, press a dialog button, then idle
 * the main looper so posted work runs.
 */
package com.pelnotra.offlinefreemusic.music.downloader;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.miguelcatalan.materialsearchview.MaterialSearchView;
import com.pelnotra.offlinefreemusic.music.downloader.activity.ArtistListActivity;
import com.pelnotra.offlinefreemusic.music.downloader.activity.HomeActivity;
import com.pelnotra.offlinefreemusic.music.downloader.activity.PlayListActivity;
import com.pelnotra.offlinefreemusic.music.downloader.activity.RecentSongListActivity;
import com.pelnotra.offlinefreemusic.music.downloader.activity.Recentlyplayedscreenactivity;
import com.pelnotra.offlinefreemusic.music.downloader.activity.SongDetailActivity;
import com.pelnotra.offlinefreemusic.music.downloader.activity.Splashscreen;
import com.pelnotra.offlinefreemusic.music.downloader.customclass.PlaylistHelper;
import com.pelnotra.offlinefreemusic.music.downloader.customclass.SharedPrefUtils;
import com.pelnotra.offlinefreemusic.music.downloader.data.Playlist;
import com.pelnotra.offlinefreemusic.music.downloader.data.Song;
import com.pelnotra.offlinefreemusic.music.downloader.fragment.SongsFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LibraryRulesTest {

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static String pref(String key) {
        // A key never written reads as null, which screensOpenEmptyWithoutStoredSongs checks
        // before any scan.
        return SharedPrefUtils.getString(app(), "sMUSIC_PLAYER_PREFERENCES", key);
    }

    static void put(String key, Object value) {
        // beginEdit names the preferences file; putString takes only key and value, so it is
        // called after beginEdit.
        SharedPrefUtils.beginEdit(app(), "sMUSIC_PLAYER_PREFERENCES");
        SharedPrefUtils.putString(key, new Gson().toJson(value));
    }

    static ArrayList<Song> songs(String key) {
        // The anonymous TypeToken subclass keeps the generic element type, so Gson builds Song
        // objects rather than maps.
        return new Gson().fromJson(pref(key), new TypeToken<ArrayList<Song>>() {}.getType());
    }

    static ArrayList<Playlist> playlists() {
        return new Gson().fromJson(pref("sPlayList"), new TypeToken<ArrayList<Playlist>>() {}.getType());
    }

    /** Five songs; newest first: Evening, Night, Morning, Dawn, Noon. */
    static void addLibrary() {
        // Songs 1, 3 and 5 sit in /sdcard/Music and 2 and 4 in its Live subfolder; Host gives each
        // the path folder/title.mp3 and album id 100 plus the song id, e.g.
        // /sdcard/Music/Live/Evening.mp3 and 102 for song 2.
        Host.addSong(1, "Morning", "First Light", "Ana", "/sdcard/Music", 300, 200000);
        Host.addSong(2, "Evening", "Dusk", "Ben", "/sdcard/Music/Live", 500, 180000);
        Host.addSong(3, "Noon", "First Light", "Ana", "/sdcard/Music", 100, 150000);
        Host.addSong(4, "Night", "Dusk", "Cleo", "/sdcard/Music/Live", 400, 240000);
        Host.addSong(5, "Dawn", "Second", "Ana", "/sdcard/Music", 200, 120000);
    }

    /** The library scan as Splashscreen's SongScanTask runs and stores it. */
    static ArrayList<Song> scan() {
        // Rows come back in the order addLibrary added them, as Evening at index 1 in the first
        // test shows.
        ArrayList<Song> scanned = new PlaylistHelper().loadSongList(app(), "external");
        put("sSongsItem", scanned);
        // sortSongsNewestFirst reorders the list it is given and returns that same list, so it
        // gets a copy and scanned keeps scan order.
        put("sRecentlyAddedSongList", Splashscreen.sortSongsNewestFirst(new ArrayList<>(scanned)));
        // Returns the Gson-rebuilt songs read back from preferences, the same objects the screens
        // see.
        return songs("sSongsItem");
    }

    static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    static View row(RecyclerView rv, int i) {
        // A RecyclerView makes no view holders until measured and laid out; a 1080 x 1920 pass
        // binds the rows that fit, and findViewHolderForAdapterPosition gives null beyond them.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }

    static List<String> texts(RecyclerView rv, int textId) {
        List<String> out = new ArrayList<>();
        // A screen that never set an adapter counts as having no rows, giving an empty list.
        int n = rv.getAdapter() == null ? 0 : rv.getAdapter().getItemCount();
        for (int i = 0; i < n; i++) {
            out.add(((TextView) row(rv, i).findViewById(textId)).getText().toString());
        }
        return out;
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The screen a drawer item of HomeActivity opens, built from the intent it starts. */
    static <T extends Activity> T fromDrawer(String item, Class<T> screen) {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.onDrawerClick(item);
        Intent intent = shadowOf(home).getNextStartedActivity();
        // Checks the drawer item started the expected screen; the same intent, extras included,
        // then builds it.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static RecyclerView songsTab(HomeActivity home) {
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            // Returns the Songs tab's rvList from HomeActivity's attached fragments; an
            // AssertionError reports a missing tab.
            if (f instanceof SongsFragment) return f.getView().findViewById(R.id.rvList);
        }
        throw new AssertionError("no Songs tab");
    }

    static void menu(View row, int itemId) {
        row.findViewById(R.id.ivMenu).performClick();
        pick(itemId);
    }

    static void pick(int itemId) {
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the popup's item listener directly with the item of that id, as a tap on it would.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
        idle();
    }

    static AlertDialog dialog() {
        // The most recent dialog shown, cast to the support AlertDialog so getButton takes a
        // DialogInterface button constant.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void press(int which) {
        dialog().getButton(which).performClick();
        idle();
    }

    /** A media provider whose query gives no cursor, as a missing volume does. */
    public static class NoCursor extends ContentProvider {
        /**
         * Static, so the last query's arguments outlast the provider instance and the test can
         * read what the scan asked for.
         */
        static Uri uri;
        static String selection;
        static String[] selectionArgs;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri u, String[] projection, String where, String[] args, String order) {
            uri = u;
            selection = where;
            selectionArgs = args;
            return null;
        }

        @Override
        public String getType(Uri u) {
            return null;
        }

        @Override
        public Uri insert(Uri u, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri u, String where, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri u, ContentValues values, String where, String[] args) {
            return 0;
        }
    }

    private final PlaylistHelper helper = new PlaylistHelper();

    /**
     * getAlbum returns the song title, as the first test shows, so this lists titles in order.
     */
    private static List<String> names(List<Song> songs) {
        List<String> out = new ArrayList<>();
        for (Song s : songs) out.add(s.getAlbum());
        return out;
    }

    private static <T extends Activity> T open(Class<T> screen, String key, String value) {
        return Robolectric.buildActivity(screen, new Intent(app(), screen).putExtra(key, value)).setup().get();
    }

    /** Types the query into the screen's search box; returns the error text's visibility. */
    private static int search(Activity screen, String query) {
        ((MaterialSearchView) screen.findViewById(R.id.materialSearchView)).setQuery(query, false);
        // setQuery is called with submit false, so no submit happens; the error view's visibility
        // is read right after, without idling the looper.
        return screen.findViewById(R.id.tvError).getVisibility();
    }

    @Before
    public void setUp() {
        // The five songs are added but not scanned, so preferences hold no song list until a test
        // calls scan.
        Host.reset();
        addLibrary();
    }

    @Test
    public void scanMapsColumnsQueriesMusicOnlyAndToleratesNoCursor() {
        // Index 1 is song 2. The asserts pin each field's source: getAlbum and getTitle both hold
        // the title, getGenre the ALBUM column Dusk, getDateAdded the album id 100 + 2 = 102,
        // getTrackNumber the DATE_ADDED value 500.
        Song evening = helper.loadSongList(app(), "external").get(1);
        assertEquals(2, evening.getId());
        assertEquals("/sdcard/Music/Live/Evening.mp3", evening.getDataPath());
        assertEquals("Evening", evening.getAlbum());
        assertEquals("Evening", evening.getTitle());
        assertEquals("Dusk", evening.getGenre());
        assertEquals("Ben", evening.getArtist());
        assertEquals(102, evening.getDateAdded());
        assertEquals(500, evening.getTrackNumber());
        assertEquals(180000, evening.getDurationMs());

        // Re-registering the "media" authority swaps Host's provider for one that answers every
        // query with null.
        Robolectric.setupContentProvider(NoCursor.class, "media");
        assertTrue(helper.loadSongList(app(), "external").isEmpty());
        assertEquals(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, NoCursor.uri);
        // The scan asks the external audio table only for rows whose IS_MUSIC is not 0.
        assertEquals(MediaStore.Audio.Media.IS_MUSIC + " != ?", NoCursor.selection);
        assertEquals(Arrays.asList("0"), Arrays.asList(NoCursor.selectionArgs));
    }

    @Test
    public void groupingsFiltersAndNewestFirst() {
        ArrayList<Song> all = helper.loadSongList(app(), "external");
        // Grouping keeps the first song met per album or artist, in scan order: First Light gives
        // Morning, Dusk gives Evening, Second gives Dawn.
        assertEquals(Arrays.asList("Morning", "Evening", "Dawn"), names(helper.getAlbums(all)));
        assertEquals(Arrays.asList("Morning", "Evening", "Night"), names(helper.getArtists(all)));
        assertEquals(Arrays.asList("Morning", "Noon", "Dawn"), names(helper.getSongsByArtist("Ana", all)));
        assertEquals(Arrays.asList("Morning", "Dawn"), names(helper.getArtistAlbums("Ana", all)));
        assertEquals(Arrays.asList("Evening", "Night"), names(helper.filterByArtistAlbum("Dusk", all)));
        // The genre field holds the ALBUM column, so "First Light" picks Morning and Noon.
        assertEquals(Arrays.asList("Morning", "Noon"), names(helper.filterByGenre("First Light", all)));
        // Folder matching is exact: /sdcard/Music does not take in the songs of
        // /sdcard/Music/Live.
        assertEquals(Arrays.asList("Morning", "Noon", "Dawn"), names(helper.filterByFolder("/sdcard/Music", all)));
        assertEquals(Arrays.asList("Evening", "Night"), names(helper.filterByFolder("/sdcard/Music/Live", all)));
        // The expected order is DATE_ADDED descending, 500, 400, 300, 200, 100, the values
        // getTrackNumber returns.
        assertTrue(Splashscreen.sortSongsNewestFirst(all) == all);
        assertEquals(Arrays.asList("Evening", "Night", "Morning", "Dawn", "Noon"), names(all));
    }

    @Test
    public void playlistStorage() {
        ArrayList<Song> all = scan();
        // Starting from a null list, Gym gets id 1; Run, appended to the returned list, gets id 2.
        ArrayList<Playlist> lists = helper.createPlaylist(null, app(), "external", "Gym", all.get(0), null);
        helper.createPlaylist(null, app(), "external", "Run", all.get(1), lists);
        assertEquals(Arrays.asList("Gym", "Run"), helper.getPlaylistNames(playlists()));
        assertEquals(1, playlists().get(0).getId());
        assertEquals(2, playlists().get(1).getId());
        assertTrue(helper.getPlaylistNames(null).isEmpty());

        // Saving replaces playlist 1's ids with the given songs' ids in the given order, 4, 1, 5,
        // and leaves playlist 2 as it was.
        helper.savePlaylistSongs(app(), 1, new ArrayList<>(Arrays.asList(all.get(3), all.get(0), all.get(4))));
        assertEquals(Arrays.asList(4L, 1L, 5L), playlists().get(0).getSongIds());
        assertEquals(Arrays.asList(2L), playlists().get(1).getSongIds());
        ArrayList<Song> library = new ArrayList<>(all);
        library.remove(0);
        // Ids resolve against the library passed in: Morning is missing there, so id 1 is dropped
        // and Night and Dawn keep saved order.
        assertEquals(Arrays.asList("Night", "Dawn"), names(helper.getPlaylistSongs("Gym", playlists(), library)));
        assertTrue(helper.getPlaylistSongs("Missing", playlists(), library).isEmpty());
    }

    @Test
    public void searchFiltersMatchTheShownFieldIgnoringCase() {
        ArrayList<Song> all = scan();
        SongDetailActivity folder = open(SongDetailActivity.class, "bFOLDER", "/sdcard/Music");
        RecyclerView songs = folder.findViewById(R.id.rvSelectedSongs);
        assertEquals(Arrays.asList("Morning", "Noon", "Dawn"), texts(songs, R.id.tvSongName));
        // Matching ignores case and looks only at the shown song name; the error stays hidden
        // while anything matches.
        assertEquals(View.GONE, search(folder, "NOO"));
        assertEquals(Arrays.asList("Noon"), texts(songs, R.id.tvSongName));
        // "light" is only in the album First Light, not in any song name, so nothing matches and
        // the error shows.
        assertEquals(View.VISIBLE, search(folder, "light"));
        // A query of spaces counts as blank: all three songs return and the error hides.
        assertEquals(View.GONE, search(folder, "  "));
        assertEquals(3, texts(songs, R.id.tvSongName).size());

        ArtistListActivity ana = open(ArtistListActivity.class, "bARTIST_NAME", "Ana");
        RecyclerView albums = ana.findViewById(R.id.rvArtistAlbum);
        // The artist screen matches album names only, so "sEC" finds Second and the artist's own
        // name finds nothing.
        assertEquals(View.GONE, search(ana, "sEC"));
        assertEquals(Arrays.asList("Second"), texts(albums, R.id.tvAlbumName));
        assertEquals(View.VISIBLE, search(ana, "ana"));

        helper.createPlaylist(null, app(), "external", "Run", all.get(1),
                helper.createPlaylist(null, app(), "external", "Gym Mix", all.get(0), null));
        PlayListActivity playlists = Robolectric.buildActivity(PlayListActivity.class).setup().get();
        RecyclerView grid = playlists.findViewById(R.id.rvPlayList);
        assertEquals(View.GONE, search(playlists, "gY"));
        assertEquals(Arrays.asList("Gym Mix"), texts(grid, R.id.tvPlaylistTitle));
        assertEquals(View.VISIBLE, search(playlists, "walk"));
        assertEquals(View.GONE, search(playlists, ""));
        assertEquals(2, texts(grid, R.id.tvPlaylistTitle).size());
    }

    @Test
    public void screensOpenEmptyWithoutStoredSongs() {
        // No scan has run, so each screen opens without a stored list and leaves its RecyclerView
        // without an adapter.
        assertNull(pref("sSongsItem"));
        SongDetailActivity album = open(SongDetailActivity.class, "bARTIST_ALBUM", "Dusk");
        assertNull(((RecyclerView) album.findViewById(R.id.rvSelectedSongs)).getAdapter());
        // Searching with no adapter must not throw; only that is checked.
        search(album, "x");
        ArtistListActivity artist = open(ArtistListActivity.class, "bARTIST_NAME", "Ana");
        assertNull(((RecyclerView) artist.findViewById(R.id.rvArtistAlbum)).getAdapter());
        search(artist, "x");
        PlayListActivity playlists = Robolectric.buildActivity(PlayListActivity.class).setup().get();
        assertNull(((RecyclerView) playlists.findViewById(R.id.rvPlayList)).getAdapter());
        search(playlists, "x");

        // The recent lists say so.
        for (Class<? extends RecentSongListActivity> c : Arrays.asList(RecentSongListActivity.class, Recentlyplayedscreenactivity.class)) {
            // Both classes show the error with no stored songs and keep it shown through a search.
            RecentSongListActivity recent = Robolectric.buildActivity(c).setup().get();
            assertEquals(View.VISIBLE, recent.findViewById(R.id.tvError).getVisibility());
            assertEquals(View.VISIBLE, search(recent, "x"));
        }
    }
}
