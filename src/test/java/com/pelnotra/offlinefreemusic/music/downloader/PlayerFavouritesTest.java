/*
 * Checks favouriting from the player's heart and from the favourites screen reached through
 * HomeActivity's drawer. Each test resets Host, loads PlayerTest's library and binds the player
 * service so MusicPlayActivity gets its binder, with VisualizerLimits supplying the visualizer
 * capture limits Robolectric otherwise leaves unset. Favourites are stored as a string under
 * sFavouriteSongList and checked by song name.
 */
package com.pelnotra.offlinefreemusic.music.downloader;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupMenu;

import com.miguelcatalan.materialsearchview.MaterialSearchView;
import com.pelnotra.offlinefreemusic.music.downloader.activity.Favouritesongsscreen;
import com.pelnotra.offlinefreemusic.music.downloader.activity.HomeActivity;
import com.pelnotra.offlinefreemusic.music.downloader.activity.MusicPlayActivity;
import com.pelnotra.offlinefreemusic.music.downloader.customclass.SharedPrefUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPopupMenu;

import static com.pelnotra.offlinefreemusic.music.downloader.PlayerTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.VisualizerLimits.class)
public class PlayerFavouritesTest {

    @Before
    public void setUp() {
        Host.reset();
        library();
        Host.bindPlayerService();
    }

    /**
     * Exactly one heart shows: ivFavourite for a favourite, ivUnFavourite otherwise.
     */
    static void assertHeart(MusicPlayActivity p, boolean favourite) {
        assertEquals(favourite ? View.VISIBLE : View.GONE, p.findViewById(R.id.ivFavourite).getVisibility());
        assertEquals(favourite ? View.GONE : View.VISIBLE, p.findViewById(R.id.ivUnFavourite).getVisibility());
    }

    static Favouritesongsscreen openFavourites(HomeActivity home) {
        // Drawer row 4 opens the favourites; the screen is built from the intent HomeActivity
        // started, so it reads the stored favourites when built.
        row(home.findViewById(R.id.rvDrawerMenu), 4).performClick();
        return Robolectric.buildActivity(Favouritesongsscreen.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    @Test
    public void heartAddsAndRemovesTheCurrentSong() {
        // Tapping the empty heart stores the current song, Morning.
        MusicPlayActivity player = playerAt(0);
        assertHeart(player, false);
        player.findViewById(R.id.ivUnFavourite).performClick();
        assertHeart(player, true);
        assertTrue(pref("sFavouriteSongList").contains("Morning"));

        // The heart follows the current song: the next one starts unmarked, and stepping back to
        // Morning shows it marked again.
        player.findViewById(R.id.ivNext).performClick();
        assertHeart(player, false);
        player.findViewById(R.id.ivUnFavourite).performClick();
        player.findViewById(R.id.ivPrevious).performClick();
        assertHeart(player, true);
        // Removing Morning leaves the favourite added on the next song, Evening.
        player.findViewById(R.id.ivFavourite).performClick();
        assertHeart(player, false);
        assertFalse(pref("sFavouriteSongList").contains("Morning"));
        assertTrue(pref("sFavouriteSongList").contains("Evening"));
    }

    @Test
    public void favouritesListPlaysSearchesAndRemoves() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        row(songsTab(home), 0).performClick();
        MusicPlayActivity player = openPlayer(home);
        player.findViewById(R.id.ivUnFavourite).performClick();
        player.findViewById(R.id.ivNext).performClick();
        player.findViewById(R.id.ivNext).performClick();
        // The favourites are now Morning and the song two steps on, which the "NIG" search shows
        // is Night.
        player.findViewById(R.id.ivUnFavourite).performClick();

        Favouritesongsscreen favs = openFavourites(home);
        RecyclerView list = favs.findViewById(R.id.rvFavouriteSongs);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(View.GONE, favs.findViewById(R.id.tvError).getVisibility());
        MaterialSearchView search = favs.findViewById(R.id.materialSearchView);
        // Search ignores case and shrinks the adapter to the matches; no match shows the error,
        // and an empty query brings both back.
        search.setQuery("NIG", false);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Night", text(row(list, 0), R.id.tvSongName));
        search.setQuery("zzz", false);
        assertEquals(View.VISIBLE, favs.findViewById(R.id.tvError).getVisibility());
        search.setQuery("", false);
        assertEquals(2, list.getAdapter().getItemCount());

        // Row 0 is still Morning, so the list keeps the order favourites were added.
        row(list, 0).performClick();
        MusicPlayActivity again = openPlayer(favs);
        assertEquals(path("Morning"), playing());
        assertEquals("Morning", text(again, R.id.tvSongName));

        row(list, 0).findViewById(R.id.ivMenu).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Removal changes both the shown list and the stored favourites at once, with no looper
        // idle.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.mRemoveFromFavourite));
        assertEquals(1, list.getAdapter().getItemCount());
        assertFalse(pref("sFavouriteSongList").contains("Morning"));
        assertTrue(pref("sFavouriteSongList").contains("Night"));
    }

    @Test
    public void noFavouritesShowsTheErrorAndSearchLeavesIt() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Favouritesongsscreen favs = openFavourites(home);
        assertEquals(View.VISIBLE, favs.findViewById(R.id.tvError).getVisibility());

        // every favourite removed again
        SharedPrefUtils.beginEdit(home, PREFS);
        // An empty JSON array, as left once every favourite is gone, must still show the error,
        // and a search must not hide it.
        SharedPrefUtils.putString("sFavouriteSongList", "[]");
        favs = openFavourites(home);
        ((MaterialSearchView) favs.findViewById(R.id.materialSearchView)).setQuery("night", false);
        assertEquals(View.VISIBLE, favs.findViewById(R.id.tvError).getVisibility());
    }
}
