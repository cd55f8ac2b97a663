/*
 * Robolectric tests for playlists: creating the first one from a song's menu, adding a song
 * through the picker dialog, and PlayListActivity's grid and summary rows. setUp stores the
 * library, and scan() returns it in id order: songs.get(0) to songs.get(4) have ids 1 to 5
 * (Morning, Evening, Noon, Night, Dawn). Song menus, dialogs and stored playlists are reached
 * through the shared static helpers, so a test acts on a screen and then reads the result back
 * from preferences.
 */
package com.pelnotra.offlinefreemusic.music.downloader;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.pelnotra.offlinefreemusic.music.downloader.activity.HomeActivity;
import com.pelnotra.offlinefreemusic.music.downloader.activity.PlayListActivity;
import com.pelnotra.offlinefreemusic.music.downloader.activity.RecentSongListActivity;
import com.pelnotra.offlinefreemusic.music.downloader.activity.Recentlyplayedscreenactivity;
import com.pelnotra.offlinefreemusic.music.downloader.activity.SongDetailActivity;
import com.pelnotra.offlinefreemusic.music.downloader.customclass.PlaylistHelper;
import com.pelnotra.offlinefreemusic.music.downloader.customclass.SharedPrefUtils;
import com.pelnotra.offlinefreemusic.music.downloader.data.Playlist;
import com.pelnotra.offlinefreemusic.music.downloader.data.Song;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.ArrayList;
import java.util.Arrays;

import static android.app.Activity.RESULT_OK;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static com.pelnotra.offlinefreemusic.music.downloader.LibraryRulesTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {

    /**
     * The scanned library in id order, used to build stored playlists and recent lists.
     */
    private ArrayList<Song> songs;

    @Before
    public void setUp() {
        Host.reset();
        addLibrary();
        songs = scan();
    }

    /** Playlists as the create dialog and the picker store them: Gym = Night, Morning; Run = Dawn. */
    private void storePlaylists() {
        // Run is created first from Dawn (id 5), then Gym from Night (id 4). The saved list of
        // Night and Morning for playlist 2 gives Gym the ids 4 and 1, and playlists() returns them
        // in stored order, Run then Gym.
        PlaylistHelper helper = new PlaylistHelper();
        // Stored out of name order; the screens show the names sorted.
        ArrayList<Playlist> lists = helper.createPlaylist(null, app(), "external", "Run", songs.get(4), null);
        helper.createPlaylist(null, app(), "external", "Gym", songs.get(3), lists);
        helper.savePlaylistSongs(app(), 2, new ArrayList<>(Arrays.asList(songs.get(3), songs.get(0))));
    }

    @Test
    public void songMenuCreatesFirstPlaylistAndRefusesEmptyName() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView rv = songsTab(home);

        menu(row(rv, 1), R.id.mAddToPlaylist);
        EditText name = dialog().findViewById(R.id.edPlayListName);
        name.setText("  ");
        press(BUTTON_POSITIVE);
        assertEquals("Please enter PlayList name..!", String.valueOf(name.getError()));
        assertNull(pref("sPlayList"));

        menu(row(rv, 1), R.id.mAddToPlaylist);
        ((EditText) dialog().findViewById(R.id.edPlayListName)).setText(" Gym ");
        press(BUTTON_POSITIVE);
        Playlist gym = playlists().get(0);
        assertEquals(1, playlists().size());
        assertEquals("Gym", gym.getName());
        assertEquals(Arrays.asList(2L), gym.getSongIds());
    }

    @Test
    public void albumSongMenuCreatesTheFirstPlaylistToo() {
        SongDetailActivity album = Robolectric.buildActivity(SongDetailActivity.class,
                new Intent(app(), SongDetailActivity.class).putExtra("bARTIST_ALBUM", "Dusk")).setup().get();
        menu(row(album.findViewById(R.id.rvSelectedSongs), 1), R.id.mAddToPlaylist);
        ((EditText) dialog().findViewById(R.id.edPlayListName)).setText("Late");
        press(BUTTON_POSITIVE);
        assertEquals(Arrays.asList(4L), playlists().get(0).getSongIds());
    }

    @Test
    public void pickerAddsSongToTheTappedPlaylist() {
        storePlaylists();
        SongDetailActivity album = Robolectric.buildActivity(SongDetailActivity.class,
                new Intent(app(), SongDetailActivity.class).putExtra("bARTIST_ALBUM", "Dusk")).setup().get();

        menu(row(album.findViewById(R.id.rvSelectedSongs), 0), R.id.mAddToPlaylist);
        RecyclerView picker = dialog().findViewById(R.id.rvPlayList);
        assertEquals(Arrays.asList("Gym", "Run"), texts(picker, R.id.tvPlayListName));
        row(picker, 1).performClick();
        idle();

        assertFalse(dialog().isShowing());
        assertEquals(Arrays.asList(5L, 2L), playlists().get(0).getSongIds());
        assertEquals(Arrays.asList(4L, 1L), playlists().get(1).getSongIds());
    }

    @Test
    public void listsPlaylistsWithCountsAndOpensOneInOrder() {
        storePlaylists();
        put("sRecentlyPlayedSongList", songs.subList(0, 2));
        PlayListActivity screen = fromDrawer("PlayList", PlayListActivity.class);

        RecyclerView grid = screen.findViewById(R.id.rvPlayList);
        assertEquals(Arrays.asList("Gym", "Run"), texts(grid, R.id.tvPlaylistTitle));
        assertEquals(Arrays.asList("2 songs", "1 songs"), texts(grid, R.id.tvPlaylistCount));
        assertEquals("2 songs", text(screen, R.id.tvRecentPlay));
        assertEquals("5 songs", text(screen, R.id.tvRecentlyAdded));
        assertEquals("2 songs", text(screen, R.id.tvCurrentPlaylist));

        row(grid, 0).performClick();
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals("Gym", open.getStringExtra("bPLAY_LIST"));
        SongDetailActivity list = Robolectric.buildActivity(SongDetailActivity.class, open).setup().get();
        assertEquals("Gym", text(list, R.id.tvTitle));
        assertEquals(Arrays.asList("Night", "Morning"), texts(list.findViewById(R.id.rvSelectedSongs), R.id.tvSongName));
    }

    @Test
    public void summaryRowsOpenTheirScreensAndReloadOnReturn() {
        storePlaylists();
        PlayListActivity screen = Robolectric.buildActivity(PlayListActivity.class).setup().get();
        assertEquals(Recentlyplayedscreenactivity.class.getName(), open(screen, R.id.llRecentlyPlayed).intent.getComponent().getClassName());
        assertEquals(RecentSongListActivity.class.getName(), open(screen, R.id.llRecentlyAdded).intent.getComponent().getClassName());
        IntentForResult current = open(screen, R.id.llCurrentPlaylist);
        assertEquals(SongDetailActivity.class.getName(), current.intent.getComponent().getClassName());
        assertEquals("Gym", current.intent.getStringExtra("bPLAY_LIST"));
        assertEquals(1, current.requestCode);

        assertEquals("0 song", text(screen, R.id.tvRecentPlay));
        put("sRecentlyPlayedSongList", songs.subList(0, 3));
        shadowOf(screen).receiveResult(current.intent, RESULT_OK, null);
        assertEquals("3 songs", text(screen, R.id.tvRecentPlay));
    }

    @Test
    public void recentRowsReadNoSongWhenTheirListsAreEmptyOrNeverSaved() {
        put("sRecentlyPlayedSongList", new ArrayList<Song>());
        SharedPrefUtils.removeKey(app(), "sMUSIC_PLAYER_PREFERENCES", "sRecentlyAddedSongList");
        PlayListActivity screen = Robolectric.buildActivity(PlayListActivity.class).setup().get();
        assertEquals("0 song", text(screen, R.id.tvRecentPlay));
        assertEquals("0 song", text(screen, R.id.tvRecentlyAdded));
    }

    /**
     * Clicks a summary row and returns the last activity started for a result from it, including
     * the intent and request code.
     */
    private static IntentForResult open(PlayListActivity screen, int rowId) {
        screen.findViewById(rowId).performClick();
        return shadowOf(screen).getNextStartedActivityForResult();
    }
}
