/*
 * Robolectric tests for the Recently Added and Recently Played screens, each opened from the
 * drawer over the five-song library that setUp stores and scans. They check the newest-first
 * ordering, the search filter and its empty-result message, and the handoff to MusicPlayActivity
 * when a row is tapped. The Recently Played test also checks that starting a song reloads the open
 * list.
 */
package com.pelnotra.offlinefreemusic.music.downloader;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.miguelcatalan.materialsearchview.MaterialSearchView;
import com.pelnotra.offlinefreemusic.music.downloader.activity.MusicPlayActivity;
import com.pelnotra.offlinefreemusic.music.downloader.activity.RecentSongListActivity;
import com.pelnotra.offlinefreemusic.music.downloader.activity.Recentlyplayedscreenactivity;
import com.pelnotra.offlinefreemusic.music.downloader.data.Song;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static android.app.Activity.RESULT_OK;
import static com.pelnotra.offlinefreemusic.music.downloader.LibraryRulesTest.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RecentListsTest {

    private ArrayList<Song> songs;

    @Before
    public void setUp() {
        Host.reset();
        addLibrary();
        songs = scan();
    }

    private static List<String> shown(RecentSongListActivity screen) {
        return texts(screen.findViewById(R.id.rvFavouriteSongs), R.id.tvSongName);
    }

    /**
     * Returns the raw visibility value, where 0 is View.VISIBLE and 8 is View.GONE.
     */
    private static int errorVisibility(RecentSongListActivity screen) {
        return screen.findViewById(R.id.tvError).getVisibility();
    }

    @Test
    public void recentlyAddedListsNewestFirstFiltersAndPlays() {
        RecentSongListActivity screen = fromDrawer("Recently Added", RecentSongListActivity.class);
        assertEquals("Recently Added", text(screen, R.id.tvTitle));
        assertEquals(Arrays.asList("Evening", "Night", "Morning", "Dawn", "Noon"), shown(screen));

        MaterialSearchView search = screen.findViewById(R.id.materialSearchView);
        search.setQuery("zz", false);
        assertEquals(0, shown(screen).size());
        assertEquals(0, errorVisibility(screen));
        assertEquals("No Song Found", text(screen, R.id.tvError));
        search.setQuery("NIG", false);
        assertEquals(Arrays.asList("Night"), shown(screen));
        assertEquals(8, errorVisibility(screen));

        RecyclerView rv = screen.findViewById(R.id.rvFavouriteSongs);
        // Tapping row 0 of the filtered list sends position "0", and the stored
        // sSelectedSongPlayList starts with Night, id 4. This shows the filtered list is handed to
        // the player, not the full one.
        row(rv, 0).findViewById(R.id.llAllSong).performClick();
        Intent play = shadowOf(screen).getNextStartedActivity();
        assertEquals(MusicPlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("0", play.getStringExtra("bPOSITION"));
        assertEquals(4L, songs("sSelectedSongPlayList").get(0).getId());
        assertEquals(RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    @Config(shadows = Host.VisualizerLimits.class)
    public void recentlyPlayedShowsNewestFirstAndReloadsWhenASongStarts() {
        // The stored order is Morning, Evening, Noon, and the screen shows it reversed, with the
        // last saved entry first.
        put("sRecentlyPlayedSongList", Arrays.asList(songs.get(0), songs.get(1), songs.get(2)));
        Recentlyplayedscreenactivity screen = fromDrawer("Recently Played", Recentlyplayedscreenactivity.class);
        assertEquals("Recently Played", text(screen, R.id.tvTitle));
        assertEquals(Arrays.asList("Noon", "Evening", "Morning"), shown(screen));
        assertEquals(RESULT_OK, shadowOf(screen).getResultCode());

        // Playing Morning again moves it to the newest end; the player's broadcast reloads the list.
        row(screen.findViewById(R.id.rvFavouriteSongs), 2).findViewById(R.id.llAllSong).performClick();
        // The player service is bound, as in PlayerTest.setUp, before the player screen is built
        // from the intent started by the tap.
        Host.bindPlayerService();
        Robolectric.buildActivity(MusicPlayActivity.class, shadowOf(screen).getNextStartedActivity()).setup();
        idle();
        assertEquals(Arrays.asList("Morning", "Noon", "Evening"), shown(screen));
    }
}
