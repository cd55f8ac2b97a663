/*
 * Robolectric tests of each song's popup menu from the home song list, album lists, favourites and
 * the player: play next, set as ringtone, delete, go to album, go to artist, and add to playlist.
 * setUp resets Host and adds a library through LibraryRulesTest helpers. Each test then scans and
 * builds the screens it needs. Ringtone and delete results are checked against
 * Host.MediaProvider's rows, the default ringtone settings and the stored "sSongsItem" list.
 */
package com.pelnotra.offlinefreemusic.music.downloader;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Process;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.pelnotra.offlinefreemusic.music.downloader.activity.ArtistListActivity;
import com.pelnotra.offlinefreemusic.music.downloader.activity.Favouritesongsscreen;
import com.pelnotra.offlinefreemusic.music.downloader.activity.HomeActivity;
import com.pelnotra.offlinefreemusic.music.downloader.activity.MusicPlayActivity;
import com.pelnotra.offlinefreemusic.music.downloader.activity.SongDetailActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.File;
import java.util.Arrays;

import static android.app.Activity.RESULT_CANCELED;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static com.pelnotra.offlinefreemusic.music.downloader.LibraryRulesTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SongMenuTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private HomeActivity home;

    @Before
    public void setUp() {
        Host.reset();
        addLibrary();
    }

    private RecyclerView homeSongs() {
        // Scans before building HomeActivity, and keeps home in the field because later calls take
        // started intents from its shadow.
        scan();
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        return songsTab(home);
    }

    private static SongDetailActivity album(String name) {
        // Opens the album's song list through the "bARTIST_ALBUM" extra.
        return Robolectric.buildActivity(SongDetailActivity.class,
                new Intent(app(), SongDetailActivity.class).putExtra("bARTIST_ALBUM", name)).setup().get();
    }

    private static void allowWriteSettings(boolean allowed) {
        AppOpsManager ops = (AppOpsManager) app().getSystemService(Context.APP_OPS_SERVICE);
        // Sets the WRITE_SETTINGS app-op for this app's uid and package. MODE_ERRORED makes the
        // permission denied.
        shadowOf(ops).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app().getPackageName(),
                allowed ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }

    /** The song's own media row is the ringtone, and the song stays in the library. */
    private static void assertRingtone(String path, long id) {
        // Five rows and no insert show that the ringtone reuses the song's existing media row.
        // Rows are kept in id order, so id 1 sits at index 0, and column 1 holds the file path.
        assertEquals(5, Host.MediaProvider.rows.size());
        assertTrue(Host.MediaProvider.inserted.isEmpty());
        String uri = "content://media/internal/audio/media/" + id;
        // The default ringtone is checked through RingtoneManager and through the raw
        // Settings.System value.
        assertEquals(uri, RingtoneManager.getActualDefaultRingtoneUri(app(), RingtoneManager.TYPE_RINGTONE).toString());
        assertEquals(uri, Settings.System.getString(app().getContentResolver(), Settings.System.RINGTONE));
        assertEquals(path, Host.MediaProvider.rows.get((int) id - 1)[1]);
    }

    @Test
    public void playNextStoresTheRowIndex() {
        // Row 3 of the home list is stored as the string "3" under the all-songs key, while album
        // rows use a separate key.
        menu(row(homeSongs(), 3), R.id.mPlayNext);
        assertEquals("3", pref("sPlayNextAllSong"));

        menu(row(album("First Light").findViewById(R.id.rvSelectedSongs), 1), R.id.mPlayNext);
        assertEquals("1", pref("sPlayNextSelectedSong"));
    }

    @Test
    public void ringtoneAsksForWriteSettingsThenBecomesTheDefault() {
        RecyclerView songs = homeSongs();
        // Makes the fourth library song, media id 4, the only favourite.
        put("sFavouriteSongList", songs("sSongsItem").subList(3, 4));
        SongDetailActivity dusk = album("Dusk");
        Favouritesongsscreen favourites = Robolectric.buildActivity(Favouritesongsscreen.class).setup().get();
        // Each entry holds a screen, the row whose menu is used, and the media id expected as
        // ringtone: home row 0 gives 1, Dusk row 0 gives 2, favourites row 0 gives 4.
        Object[][] lists = {{home, row(songs, 0), 1L}, {dusk, row(dusk.findViewById(R.id.rvSelectedSongs), 0), 2L},
                {favourites, row(favourites.findViewById(R.id.rvFavouriteSongs), 0), 4L}};
        for (Object[] list : lists) {
            Activity screen = (Activity) list[0];
            // Permission is denied first, so the menu asks for it with
            // ACTION_MANAGE_WRITE_SETTINGS and a "package:" URI instead of setting the ringtone.
            allowWriteSettings(false);
            menu((View) list[1], R.id.mSetAsRingtone);
            IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
            assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, asked.intent.getAction());
            assertEquals("package:" + app().getPackageName(), asked.intent.getDataString());

            // the settings screen gives no result of its own: the grant is what counts
            allowWriteSettings(true);
            shadowOf(screen).receiveResult(asked.intent, RESULT_CANCELED, null);
            // The boxed Long is unboxed and then narrowed, and the song for id N is entry N-1 of
            // "sSongsItem".
            assertRingtone(songs("sSongsItem").get((int) (long) list[2] - 1).getDataPath(), (long) list[2]);
        }
    }

    @Test
    public void deleteAsksThenRemovesRowFileAndStoredSong() throws Exception {
        File folder = tmp.newFolder("Music");
        File file = new File(folder, "Gone.mp3");
        assertTrue(file.createNewFile());
        // Adds a sixth song whose folder is the temp folder, so deleting it can remove a real
        // file.
        Host.addSong(6, "Gone", "Lost", "Zoe", folder.getPath(), 600, 1000);
        RecyclerView rv = homeSongs();

        // Row 5 is the sixth song, "Gone". Until the dialog is confirmed, its media row and file
        // both stay.
        menu(row(rv, 5), R.id.mDelete);
        assertEquals(6, Host.MediaProvider.rows.size());
        assertTrue(file.exists());
        // Confirming removes the file, the media row, the list row and the stored entry.
        press(BUTTON_POSITIVE);

        assertFalse(file.exists());
        assertEquals(5, Host.MediaProvider.rows.size());
        assertEquals(Arrays.asList("Morning", "Evening", "Noon", "Night", "Dawn"), texts(rv, R.id.tvSongName));
        assertEquals(5, songs("sSongsItem").size());
        assertFalse(pref("sSongsItem").contains("Gone"));

        // From an album's list, the library keeps the songs that list does not show.
        menu(row(album("First Light").findViewById(R.id.rvSelectedSongs), 1), R.id.mDelete);
        press(BUTTON_POSITIVE);
        assertEquals(4, songs("sSongsItem").size());
        assertFalse(pref("sSongsItem").contains("Noon"));
    }

    @Test
    public void goToAlbumAndArtistOpenTheirScreens() {
        RecyclerView rv = homeSongs();
        // Row 0 is Morning, whose album First Light holds Morning and Noon.
        menu(row(rv, 0), R.id.mGoToAlbum);
        SongDetailActivity firstLight = Robolectric.buildActivity(SongDetailActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        assertEquals(Arrays.asList("Morning", "Noon"), texts(firstLight.findViewById(R.id.rvSelectedSongs), R.id.tvSongName));

        // Ben has one song: his song list opens; Ana has three: her albums open.
        menu(row(rv, 1), R.id.mGoToArtist);
        Intent ben = shadowOf(home).getNextStartedActivity();
        assertEquals("Ben", ben.getStringExtra("bCATEGORY"));
        assertEquals(SongDetailActivity.class.getName(), ben.getComponent().getClassName());

        // Row 1 of First Light is Noon, by Ana, who has three songs, so her album list opens.
        menu(row(firstLight.findViewById(R.id.rvSelectedSongs), 1), R.id.mGoToArtist);
        Intent ana = shadowOf(firstLight).getNextStartedActivity();
        assertEquals(ArtistListActivity.class.getName(), ana.getComponent().getClassName());
        ArtistListActivity albums = Robolectric.buildActivity(ArtistListActivity.class, ana).setup().get();
        assertEquals(Arrays.asList("First Light", "Second"), texts(albums.findViewById(R.id.rvArtistAlbum), R.id.tvAlbumName));

        menu(row(firstLight.findViewById(R.id.rvSelectedSongs), 1), R.id.mGoToAlbum);
        assertEquals("First Light", shadowOf(firstLight).getNextStartedActivity().getStringExtra("bARTIST_ALBUM"));
    }

    @Test
    @Config(shadows = Host.VisualizerLimits.class)
    public void playerMenuAddsToPlaylistAndSetsRingtone() {
        scan();
        SongDetailActivity dusk = album("Dusk");
        // Tapping the row starts MusicPlayActivity. The player service is bound before that intent
        // is built into the player, and idle runs the pending work.
        row(dusk.findViewById(R.id.rvSelectedSongs), 1).findViewById(R.id.llAllSong).performClick();
        Host.bindPlayerService();
        MusicPlayActivity player = Robolectric.buildActivity(MusicPlayActivity.class,
                shadowOf(dusk).getNextStartedActivity()).setup().get();
        idle();

        // the menu acts on the song now playing
        player.findViewById(R.id.ivNext).performClick();
        // After ivNext, the song playing has media id 2, so the new playlist "Late" holds only id
        // 2.
        player.findViewById(R.id.ivSongOperation).performClick();
        pick(R.id.mAddToPlaylist);
        ((EditText) dialog().findViewById(R.id.edPlayListName)).setText("Late");
        press(BUTTON_POSITIVE);
        assertEquals("Late", playlists().get(0).getName());
        assertEquals(Arrays.asList(2L), playlists().get(0).getSongIds());

        player.findViewById(R.id.ivSongOperation).performClick();
        pick(R.id.mSetAsRingtone);
        // The ringtone goes to the same song, id 2, through the player menu.
        assertRingtone("/sdcard/Music/Live/Evening.mp3", 2);
    }
}
