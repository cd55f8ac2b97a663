/*
 * Tests HomeActivity's five tabs, search, drawer, back handling and volume panel under
 * Robolectric. setUp adds four songs, stores them under "sSongsItem" as Splashscreen's scan does,
 * and only then builds HomeActivity, whose tabs read that stored list. The helpers measure and lay
 * out each RecyclerView by hand so that rows exist, read a text view from every row, and take the
 * next started activity after checking its class. Detail screens are opened from the captured
 * intents to check which songs they list.
 */
package com.pelnotra.offlinefreemusic.music.downloader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.speech.RecognizerIntent;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.miguelcatalan.materialsearchview.MaterialSearchView;
import com.pelnotra.offlinefreemusic.music.downloader.activity.AboutUsActivity;
import com.pelnotra.offlinefreemusic.music.downloader.activity.ArtistListActivity;
import com.pelnotra.offlinefreemusic.music.downloader.activity.Favouritesongsscreen;
import com.pelnotra.offlinefreemusic.music.downloader.activity.HomeActivity;
import com.pelnotra.offlinefreemusic.music.downloader.activity.MusicPlayActivity;
import com.pelnotra.offlinefreemusic.music.downloader.activity.PlayListActivity;
import com.pelnotra.offlinefreemusic.music.downloader.activity.RecentSongListActivity;
import com.pelnotra.offlinefreemusic.music.downloader.activity.Recentlyplayedscreenactivity;
import com.pelnotra.offlinefreemusic.music.downloader.activity.SettingActivity;
import com.pelnotra.offlinefreemusic.music.downloader.activity.SongDetailActivity;
import com.pelnotra.offlinefreemusic.music.downloader.activity.ThemeListActivity;
import com.pelnotra.offlinefreemusic.music.downloader.customclass.PlaylistHelper;
import com.pelnotra.offlinefreemusic.music.downloader.customclass.SharedPrefUtils;
import com.pelnotra.offlinefreemusic.music.downloader.equalizer.AlbumFragment;
import com.pelnotra.offlinefreemusic.music.downloader.equalizer.ArtistFragment;
import com.pelnotra.offlinefreemusic.music.downloader.equalizer.FolderFragment;
import com.pelnotra.offlinefreemusic.music.downloader.fragment.GenresFragment;
import com.pelnotra.offlinefreemusic.music.downloader.fragment.SongsFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static android.app.Activity.RESULT_OK;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * The preferences file that SongsFragment and the scan use.
     */
    static final String P = "sMUSIC_PLAYER_PREFERENCES";
    final Context ctx = RuntimeEnvironment.getApplication();
    HomeActivity home;

    @Before
    public void setUp() {
        Host.reset();
        Host.addSong(1, "Morning", "First Light", "Ana", "/sdcard/Music", 300, 200000);
        Host.addSong(2, "Noon", "Daylight", "Ana", "/sdcard/Music", 400, 190000);
        Host.addSong(3, "Evening", "Dusk", "Ben", "/sdcard/Music/Live", 500, 180000);
        Host.addSong(4, "Night", "Dusk", "Cy", "/sdcard/Music/Live", 600, 170000);
        // stored as Splashscreen's scan stores it
        SharedPrefUtils.beginEdit(ctx, P);
        // Must be stored before the activity is built, since SongsFragment reads "sSongsItem" once
        // while it creates its view.
        SharedPrefUtils.putString("sSongsItem", new Gson().toJson(new PlaylistHelper().loadSongList(ctx, "external")));
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle();
    }

    static void idle() {
        // Runs everything due on the main looper within the next 500 ms, enough for posted list
        // updates.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    static View row(RecyclerView rv, int i) {
        // Robolectric lays nothing out by itself here, so the list is measured and laid out at
        // 1080x1920 to create view holders.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        // Only rows that fit in the 1920 px height get a holder; the four-song lists always fit.
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }

    /** A second of frames: Robolectric draws none, and the drawer slides as each is drawn. */
    static void frames(View drawer) {
        for (int i = 0; i < 60; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(16));
            // The drawer's slide is driven by its scroller, which only advances when computeScroll
            // runs.
            drawer.computeScroll();
        }
    }

    static List<String> texts(RecyclerView rv, int textId) {
        List<String> out = new ArrayList<>();
        // A list whose adapter was never set counts as empty instead of failing.
        for (int i = 0; rv.getAdapter() != null && i < rv.getAdapter().getItemCount(); i++) {
            out.add(((TextView) row(rv, i).findViewById(textId)).getText().toString());
        }
        return out;
    }

    /**
     * Takes the next started activity off the queue, so each call checks a fresh launch.
     */
    static Intent next(Activity from, Class<?> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // Built from the captured intent so the screen sees the same extras the app sent.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    static void drawer(HomeActivity home, String name) {
        RecyclerView rv = home.findViewById(R.id.rvDrawerMenu);
        // The entry is found by its label, so the test does not depend on the menu's order.
        row(rv, texts(rv, R.id.tvDrawerName).indexOf(name)).findViewById(R.id.llDrawerItem).performClick();
    }

    static String songsOf(Intent detail) {
        // Opens the detail screen from the intent and returns its song names as a list string.
        return texts(open(SongDetailActivity.class, detail).findViewById(R.id.rvSelectedSongs), R.id.tvSongName).toString();
    }

    View tab(Class<?> type, int id) {
        // The tab is found among the attached fragments by type; the view is looked up inside that
        // fragment's own layout because several tabs reuse the same ids.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f.getView().findViewById(id);
        }
        throw new AssertionError(type);
    }

    String listed(Class<?> type, int listId, int textId) {
        return texts((RecyclerView) tab(type, listId), textId).toString();
    }

    /**
     * Runs the toolbar's search action directly, as a tap on its menu item would.
     */
    void openSearch() {
        ((Toolbar) home.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_search, 0);
    }

    @Test
    public void albumTabOpensTheAlbumsSongs() {
        RecyclerView albums = (RecyclerView) tab(AlbumFragment.class, R.id.rvMyAlbum);
        // Albums appear once each, in order of first appearance; songs 3 and 4 share "Dusk".
        assertEquals("[First Light, Daylight, Dusk]", texts(albums, R.id.tvAlbumName).toString());
        row(albums, 2).findViewById(R.id.llArtistAlbum).performClick();
        Intent intent = next(home, SongDetailActivity.class);
        assertEquals("Dusk", intent.getStringExtra("bARTIST_ALBUM"));
        // The album's songs only, in library order.
        assertEquals("[Evening, Night]", songsOf(intent));
    }

    @Test
    public void songsTabPlaysTheTappedSong() {
        RecyclerView songs = (RecyclerView) tab(SongsFragment.class, R.id.rvList);
        assertEquals("[Morning, Noon, Evening, Night]", texts(songs, R.id.tvSongName).toString());
        // Durations in milliseconds become m:ss: 200000 is 3:20 and 170000 is 2:50.
        assertEquals("[3:20, 3:10, 3:00, 2:50]", texts(songs, R.id.tvDuration).toString());
        row(songs, 2).findViewById(R.id.llAllSong).performClick();
        assertEquals("2", next(home, MusicPlayActivity.class).getStringExtra("bPOSITION"));
        // The same tap also saves the position and the list being played in the preferences.
        assertEquals("2", SharedPrefUtils.getString(ctx, P, "sSongPosition"));
        assertTrue(SharedPrefUtils.getString(ctx, P, "sSelectedSongPlayList").contains("Night"));
    }

    @Test
    public void artistTabOpensTheOnlySongOrTheArtistsAlbums() {
        RecyclerView artists = (RecyclerView) tab(ArtistFragment.class, R.id.rvArtist);
        // Ana has two songs and Ben and Cy one each, which decides where a tap leads.
        assertEquals("[Ana, Ben, Cy]", texts(artists, R.id.tvSongName).toString());
        // An artist with a single song goes straight to the detail screen under "bCATEGORY".
        row(artists, 1).findViewById(R.id.llAllSong).performClick();
        Intent one = next(home, SongDetailActivity.class);
        assertEquals("Ben", one.getStringExtra("bCATEGORY"));
        assertEquals("[Evening]", songsOf(one));

        // An artist with several songs opens ArtistListActivity with a tile per album.
        row(artists, 0).findViewById(R.id.llAllSong).performClick();
        Intent several = next(home, ArtistListActivity.class);
        assertEquals("Ana", several.getStringExtra("bARTIST_NAME"));
        ArtistListActivity list = open(ArtistListActivity.class, several);
        RecyclerView tiles = list.findViewById(R.id.rvArtistAlbum);
        assertEquals("[First Light, Daylight]", texts(tiles, R.id.tvAlbumName).toString());
        row(tiles, 1).findViewById(R.id.llArtistAlbum).performClick();
        Intent album = next(list, SongDetailActivity.class);
        assertEquals("Daylight", album.getStringExtra("bARTIST_ALBUM"));
        assertEquals("[Noon]", songsOf(album));
    }

    @Test
    public void genresTabOpensTheGenresSongs() {
        RecyclerView genres = (RecyclerView) tab(GenresFragment.class, R.id.rvList);
        // With these songs the genre list shows the same three names as the album titles.
        assertEquals("[First Light, Daylight, Dusk]", texts(genres, R.id.tvSongName).toString());
        row(genres, 2).findViewById(R.id.llAllSong).performClick();
        Intent intent = next(home, SongDetailActivity.class);
        assertEquals("Dusk", intent.getStringExtra("bGENRES"));
        assertEquals("[Evening, Night]", songsOf(intent));
    }

    @Test
    public void folderTabOpensTheFoldersOwnSongs() {
        RecyclerView folders = (RecyclerView) tab(FolderFragment.class, R.id.rvList);
        // Each folder shows its last path segment as the name and the full path below it.
        assertEquals("[Music, Live]", texts(folders, R.id.tvSongName).toString());
        assertEquals("[/sdcard/Music, /sdcard/Music/Live]", texts(folders, R.id.tvSongAlbum).toString());
        row(folders, 0).findViewById(R.id.llAllSong).performClick();
        Intent intent = next(home, SongDetailActivity.class);
        assertEquals("/sdcard/Music", intent.getStringExtra("bFOLDER"));
        // A folder lists only the songs directly in it; the songs in /sdcard/Music/Live are not
        // included.
        assertEquals("[Morning, Noon]", songsOf(intent));
    }

    @Test
    public void searchFiltersEveryTabBlankRestoresAndVoiceFillsTheBox() {
        openSearch();
        MaterialSearchView search = home.findViewById(R.id.materialSearchView);
        assertTrue(search.isSearchOpen());
        EditText box = null;
        for (int i = 0; i < search.getChildCount(); i++) {
            if (search.getChildAt(i) instanceof EditText) box = (EditText) search.getChildAt(i);
        }
        // "e" is in Evening, in Ben and in Live, but not in any of the album titles, so the album
        // and genre lists end up empty.
        box.setText("e");
        idle();
        assertEquals("[Evening]", listed(SongsFragment.class, R.id.rvList, R.id.tvSongName));
        assertEquals("[Ben]", listed(ArtistFragment.class, R.id.rvArtist, R.id.tvSongName));
        // An empty genre list shows that tab's error text.
        assertEquals("[]", listed(GenresFragment.class, R.id.rvList, R.id.tvSongName));
        assertEquals(View.VISIBLE, tab(GenresFragment.class, R.id.tvError).getVisibility());
        assertEquals("[Live]", listed(FolderFragment.class, R.id.rvList, R.id.tvSongName));
        assertEquals("[]", listed(AlbumFragment.class, R.id.rvMyAlbum, R.id.tvAlbumName));

        // A single space counts as blank, so every tab goes back to its full list and the error
        // text is hidden.
        box.setText(" ");
        idle();
        assertEquals("[First Light, Daylight, Dusk]", listed(AlbumFragment.class, R.id.rvMyAlbum, R.id.tvAlbumName));
        assertEquals("[Morning, Noon, Evening, Night]", listed(SongsFragment.class, R.id.rvList, R.id.tvSongName));
        assertEquals("[Ana, Ben, Cy]", listed(ArtistFragment.class, R.id.rvArtist, R.id.tvSongName));
        assertEquals("[First Light, Daylight, Dusk]", listed(GenresFragment.class, R.id.rvList, R.id.tvSongName));
        assertEquals(View.GONE, tab(GenresFragment.class, R.id.tvError).getVisibility());
        assertEquals("[Music, Live]", listed(FolderFragment.class, R.id.rvList, R.id.tvSongName));

        // The voice button is the search view's last child; its tap starts speech recognition for
        // a result.
        search.getChildAt(search.getChildCount() - 1).performClick();
        ShadowActivity.IntentForResult voice = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, voice.intent.getAction());
        // Two candidates come back; only the first is expected to reach the search box.
        shadowOf(home).receiveResult(voice.intent, RESULT_OK, new Intent().putStringArrayListExtra(
                RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("Night", "Knight"))));
        idle();
        // The spoken text fills the box and filters the Songs tab like typed text.
        assertEquals("Night", box.getText().toString());
        assertEquals("[Night]", listed(SongsFragment.class, R.id.rvList, R.id.tvSongName));
    }

    @Test
    public void drawerEntriesOpenTheirScreens() {
        // Screens and drawer labels are paired by index.
        Class<?>[] screens = {PlayListActivity.class, Recentlyplayedscreenactivity.class, RecentSongListActivity.class,
                Favouritesongsscreen.class, ThemeListActivity.class, SettingActivity.class, AboutUsActivity.class};
        String[] names = {"PlayList", "Recently Played", "Recently Added", "Favourite", "Theme", "Setting", "About Us"};
        for (int i = 0; i < names.length; i++) {
            drawer(home, names[i]);
            next(home, screens[i]);
        }
        // The same store path is used by the market link and by the web link in the share text.
        String store = "details?id=" + ctx.getPackageName();
        drawer(home, "Rate Us");
        Intent rate = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://" + store, rate.getDataString());
        drawer(home, "Share");
        Intent share = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("https://play.google.com/store/apps/" + store));

        // With activity checking on, starting an intent that no activity handles throws, so the
        // market link fails and the app shows its toast instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        drawer(home, "Rate Us");
        assertEquals("Unable to find market app..!", ShadowToast.getTextOfLatestToast());
        // The Home entry sets the toolbar title back to "Library".
        drawer(home, "Home");
        assertEquals("Library", ((TextView) home.findViewById(R.id.tvToolbarTitle)).getText().toString());
    }

    @Test
    public void backClosesDrawerThenSearchThenVolumeThenAsksToExit() {
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        MaterialSearchView search = home.findViewById(R.id.materialSearchView);
        View volume = home.findViewById(R.id.llVolume);
        ViewGroup toolbar = home.findViewById(R.id.toolbar);
        // the toolbar's menu button, which toggles the drawer
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            // The toolbar's only ImageButton here is the navigation button that toggles the
            // drawer.
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }
        // The drawer only counts as open once its slide has run over these frames.
        frames(drawer);
        openSearch();
        home.findViewById(R.id.ivManageVolume).performClick();
        idle();
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        assertTrue(search.isSearchOpen());
        assertEquals(View.VISIBLE, volume.getVisibility());

        // Each back press closes one layer: first the drawer only, with search and the volume
        // panel left open.
        home.onBackPressed();
        frames(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertTrue(search.isSearchOpen());
        // The second press closes search but leaves the volume panel showing.
        home.onBackPressed();
        assertFalse(search.isSearchOpen());
        assertEquals(View.VISIBLE, volume.getVisibility());
        // The third press hides the volume panel, and there is still no dialog.
        home.onBackPressed();
        assertEquals(View.GONE, volume.getVisibility());
        assertNull(ShadowDialog.getLatestDialog());
        // Only the fourth press shows the exit dialog, and the activity stays open while it shows.
        home.onBackPressed();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(home.isFinishing());
    }

    @Test
    public void volumeIconShowsThePanelWhoseSliderSetsTheMusicVolume() {
        AudioManager audio = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
        // A known starting volume of 4 lets the test check that the bar starts from the stream's
        // value.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 4, 0);
        View panel = home.findViewById(R.id.llVolume);
        SeekBar bar = home.findViewById(R.id.sbVolume);
        home.findViewById(R.id.ivManageVolume).performClick();
        idle();
        assertEquals(View.VISIBLE, panel.getVisibility());
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // The bar's range is the stream's own maximum, so one step is one volume step.
        assertEquals(max, bar.getMax());
        assertEquals(4, bar.getProgress());

        // a drag from the bottom of the bar to its top
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, bar.getHeight(), 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 5, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 5, 0, 0));
        // Ending the drag at the top of the bar sets the music stream to its maximum.
        assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // The volume icon toggles the panel, so a second tap hides it.
        home.findViewById(R.id.ivManageVolume).performClick();
        assertEquals(View.GONE, panel.getVisibility());
    }
}
