/*
 * Robolectric tests that drive the music player from the Home screen through MusicPlayActivity,
 * the mini player and the notification. setUp stores a three-song library in the PREFS file and
 * binds the player service. Most tests then click a Songs-tab row, build the player from the
 * intent that click started, and check the shadow of the static ServicePlayMusic.mediaPlayer along
 * with icons, texts, notifications and preference keys. Because mediaPlayer and PREFS are shared
 * by every screen, a click on one screen is checked on another. playerAt combines home, row and
 * openPlayer for tests that only need a playing song.
 */
package com.pelnotra.offlinefreemusic.music.downloader;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.audiofx.Visualizer;
import android.media.AudioManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelnotra.offlinefreemusic.music.downloader.Service.ServicePlayMusic;
import com.pelnotra.offlinefreemusic.music.downloader.activity.HomeActivity;
import com.pelnotra.offlinefreemusic.music.downloader.activity.MusicPlayActivity;
import com.pelnotra.offlinefreemusic.music.downloader.activity.Splashscreen;
import com.pelnotra.offlinefreemusic.music.downloader.customclass.PlaylistHelper;
import com.pelnotra.offlinefreemusic.music.downloader.customclass.SharedPrefUtils;
import com.pelnotra.offlinefreemusic.music.downloader.data.Song;
import com.pelnotra.offlinefreemusic.music.downloader.fragment.SongsFragment;
import com.pelnotra.offlinefreemusic.music.downloader.visulizer.BarVisualizer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Every test runs with Host.VisualizerLimits installed as a shadow, because every test builds
 * MusicPlayActivity, and that screen holds the BarVisualizer whose Visualizer is checked at the
 * end.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.VisualizerLimits.class)
public class PlayerTest {
    /**
     * Name of the preference file that library() writes to and that pref() reads keys back from.
     * The app screens use this same file.
     */
    static final String PREFS = "sMUSIC_PLAYER_PREFERENCES";

    /**
     * The order is reset, then store the library, then bind the service. The service is therefore
     * bound only after sSongsItem and sRecentlyAddedSongList exist.
     */
    @Before
    public void setUp() {
        Host.reset();
        library();
        Host.bindPlayerService();
    }

    /**
     * Adds three songs in one folder. The last argument is the length in ms, which later tests
     * rely on. Evening's 180000 ms shows up as a seek bar max of 180, and Morning's 200000 ms is
     * why idling 201 s moves playback on. The loaded order is Morning, Evening, Night, so rows 0,
     * 1 and 2 map to those titles.
     */
    static void library() {
        Host.addSong(1, "Morning", "First Light", "Ana", "/sdcard/Music", 300, 200000);
        Host.addSong(2, "Evening", "Dusk", "Ben", "/sdcard/Music", 500, 180000);
        Host.addSong(3, "Night", "Dusk", "Ben", "/sdcard/Music", 400, 240000);
        Context ctx = RuntimeEnvironment.getApplication();
        ArrayList<Song> songs = new PlaylistHelper().loadSongList(ctx, "external");
        // beginEdit must come before the putString calls, because they write into the editor it
        // opens.
        SharedPrefUtils.beginEdit(ctx, PREFS);
        SharedPrefUtils.putString("sSongsItem", new Gson().toJson(songs));
        SharedPrefUtils.putString("sRecentlyAddedSongList", new Gson().toJson(Splashscreen.sortSongsNewestFirst(songs)));
    }

    static String pref(String key) {
        return SharedPrefUtils.getString(RuntimeEnvironment.getApplication(), PREFS, key);
    }

    /**
     * The RecyclerView is measured and laid out at an exact 1080x1920 before the lookup. Without a
     * layout pass no view holders exist, findViewHolderForAdapterPosition returns null, and
     * reading itemView throws.
     */
    static View row(RecyclerView rv, int i) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }

    /**
     * Finds the Songs tab by fragment type rather than by tab index. The AssertionError makes a
     * missing tab fail with a clear message instead of a null dereference.
     */
    static RecyclerView songsTab(HomeActivity home) {
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof SongsFragment) return f.getView().findViewById(R.id.rvList);
        }
        throw new AssertionError("no Songs tab");
    }

    /**
     * Takes the intent the given activity started most recently, which removes it from the
     * shadow's queue. It builds the player through setup and then idles the main looper so that
     * work posted during start-up has run before the caller asserts.
     */
    static MusicPlayActivity openPlayer(Activity from) {
        MusicPlayActivity p = Robolectric.buildActivity(MusicPlayActivity.class,
                shadowOf(from).getNextStartedActivity()).setup().get();
        shadowOf(getMainLooper()).idle();
        return p;
    }

    /**
     * Compared against path(title), this shows which file the shared player has loaded, because
     * both sides go through DataSource's string form.
     */
    static String playing() {
        return shadowOf(ServicePlayMusic.mediaPlayer).getDataSource().toString();
    }

    /**
     * Builds the expected data source for a title. The files are assumed to sit in /sdcard/Music
     * with an .mp3 extension, which matches the folder passed to Host.addSong.
     */
    static String path(String title) {
        return DataSource.toDataSource("/sdcard/Music/" + title + ".mp3").toString();
    }

    /**
     * Searches the whole decor view, so ids inside included layouts such as the mini player are
     * found too.
     */
    static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Returns the resource id the ImageView's drawable was created from, so icons can be compared
     * with R.drawable values. A drawable that was not built from a resource gives -1, which the
     * album-art test relies on.
     */
    static int icon(Activity a, int id) {
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    static HomeActivity home() {
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    static MusicPlayActivity playerAt(int i) {
        HomeActivity home = home();
        row(songsTab(home), i).performClick();
        return openPlayer(home);
    }

    /**
     * A down and then an up event at the same point, in the view's own coordinates, with both
     * timestamps at 0. This is enough to register a tap at that position.
     */
    static void touch(View v, float x, float y) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Uses the first posted notification and inflates its big content view into a throwaway
     * FrameLayout. It clicks the button with the given id there, then idles the main looper so the
     * work that click triggers has run before any asserts.
     */
    static void tapNotification(int id) {
        Context ctx = RuntimeEnvironment.getApplication();
        NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        shadowOf(nm).getAllNotifications().get(0).bigContentView.apply(ctx, new FrameLayout(ctx)).findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void tappedSongPlaysAndIsShownNotifiedAndRemembered() {
        HomeActivity home = home();
        row(songsTab(home), 1).performClick();
        MusicPlayActivity player = openPlayer(home);

        assertEquals(path("Evening"), playing());
        assertTrue(ServicePlayMusic.mediaPlayer.isPlaying());
        assertEquals(R.drawable.iv_pause, icon(player, R.id.ivPlayPause));
        assertEquals("Evening", text(player, R.id.tvSongName));
        assertEquals("Dusk", text(player, R.id.tvSongAlbum));
        NotificationManager nm = (NotificationManager) player.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Evening", n.extras.getString(Notification.EXTRA_TITLE));
        assertTrue(pref("sRecentlyPlayedSongList").contains("Evening"));
        assertEquals(View.VISIBLE, home.findViewById(R.id.llGlobalMediaPlayer).getVisibility());
        assertEquals("Evening", text(home, R.id.tvNotificationSongName));
    }

    @Test
    public void nextPreviousWrapPauseResumeAndSeek() {
        MusicPlayActivity player = playerAt(0);
        player.findViewById(R.id.ivPrevious).performClick();
        assertEquals(path("Night"), playing());
        assertEquals("Night", text(player, R.id.tvSongName));
        player.findViewById(R.id.ivNext).performClick();
        assertEquals(path("Morning"), playing());
        player.findViewById(R.id.ivNext).performClick();
        assertEquals(path("Evening"), playing());
        assertEquals("Evening", text(player, R.id.tvSongName));
        assertEquals(R.drawable.iv_pause, icon(player, R.id.ivPlayPause));

        player.findViewById(R.id.ivPlayPause).performClick();
        assertFalse(ServicePlayMusic.mediaPlayer.isPlaying());
        assertEquals(R.drawable.play, icon(player, R.id.ivPlayPause));
        player.findViewById(R.id.ivPlayPause).performClick();
        assertTrue(ServicePlayMusic.mediaPlayer.isPlaying());
        assertEquals(R.drawable.iv_pause, icon(player, R.id.ivPlayPause));

        // The seek bar max is in seconds: 180000 ms / 1000 = 180 for Evening.
        SeekBar bar = player.findViewById(R.id.seekBarPlaySong);
        assertEquals(180, bar.getMax());
        // A user change to 42 seeks to 42 × 1000 = 42000 ms and stores "42" under sSeekTo. The
        // non-user change to 7 that follows must leave the position at 42000.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 42, true);
        shadowOf(getMainLooper()).idle();
        assertEquals(42000, ServicePlayMusic.mediaPlayer.getCurrentPosition());
        assertEquals("42", pref("sSeekTo"));
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 7, false);
        shadowOf(getMainLooper()).idle();
        assertEquals(42000, ServicePlayMusic.mediaPlayer.getCurrentPosition());
    }

    @Test
    public void shuffleRepeatExclusiveMuteAndVolumePanel() {
        MusicPlayActivity player = playerAt(0);
        player.findViewById(R.id.ivShuffle).performClick();
        assertEquals(R.drawable.ic_shuffle_on, icon(player, R.id.ivShuffle));
        player.findViewById(R.id.ivRepeat).performClick();
        assertEquals(R.drawable.ic_repeat_on, icon(player, R.id.ivRepeat));
        assertEquals(R.drawable.ic_shuffle, icon(player, R.id.ivShuffle));
        player.findViewById(R.id.ivShuffle).performClick();
        assertEquals(R.drawable.ic_shuffle_on, icon(player, R.id.ivShuffle));
        assertEquals(R.drawable.iv_repeat, icon(player, R.id.ivRepeat));

        // Mute sets both player volumes to 0 and unmute restores them to 1; only one channel is
        // read each time.
        player.findViewById(R.id.ivMuteVolume).performClick();
        assertEquals(0f, shadowOf(ServicePlayMusic.mediaPlayer).getLeftVolume(), 0);
        assertEquals(R.drawable.ic_volume_unmute, icon(player, R.id.ivMuteVolume));
        player.findViewById(R.id.ivMuteVolume).performClick();
        assertEquals(1f, shadowOf(ServicePlayMusic.mediaPlayer).getRightVolume(), 0);
        assertEquals(R.drawable.ic_volume_mute, icon(player, R.id.ivMuteVolume));

        View panel = player.findViewById(R.id.llVolume);
        player.findViewById(R.id.ivManageVolume).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(R.drawable.ic_volume_up_on, icon(player, R.id.ivManageVolume));
        View bar = player.findViewById(R.id.sbVolume);
        // The volume bar is laid out 40 px wide and 300 px tall. A tap at y = 0 (top) must give
        // the stream maximum, and a tap at y = 300 (bottom) must give 0.
        bar.layout(0, 0, 40, 300);
        AudioManager am = (AudioManager) player.getSystemService(Context.AUDIO_SERVICE);
        touch(bar, 20, 0);
        assertEquals(am.getStreamMaxVolume(AudioManager.STREAM_MUSIC), am.getStreamVolume(AudioManager.STREAM_MUSIC));
        touch(bar, 20, 300);
        assertEquals(0, am.getStreamVolume(AudioManager.STREAM_MUSIC));
        // With the volume panel open, Back only hides the panel and leaves the activity running.
        player.onBackPressed();
        assertEquals(View.GONE, panel.getVisibility());
        assertFalse(player.isFinishing());
    }

    @Test
    public void endedSongMovesOnAndRepeatKeepsItButNotNext() {
        HomeActivity home = home();
        row(songsTab(home), 0).performClick();
        MusicPlayActivity player = openPlayer(home);
        shadowOf(getMainLooper()).idleFor(201, TimeUnit.SECONDS);
        assertEquals(path("Evening"), playing());
        assertTrue(ServicePlayMusic.mediaPlayer.isPlaying());
        assertEquals("Evening", text(player, R.id.tvSongName));
        assertEquals(180, ((SeekBar) player.findViewById(R.id.seekBarPlaySong)).getMax());
        assertEquals("Evening", text(home, R.id.tvNotificationSongName));

        player.findViewById(R.id.ivRepeat).performClick();
        // With repeat on, idling 181 s past Evening's 180 s restarts Evening. A manual Next still
        // moves on to Night, so repeat only affects a song that ends by itself.
        shadowOf(getMainLooper()).idleFor(181, TimeUnit.SECONDS);
        assertEquals(path("Evening"), playing());
        assertTrue(ServicePlayMusic.mediaPlayer.isPlaying());
        player.findViewById(R.id.ivNext).performClick();
        assertEquals(path("Night"), playing());
    }

    @Test
    public void shuffleNeverRepeatsTheCurrentSong() {
        MusicPlayActivity player = playerAt(0);
        player.findViewById(R.id.ivShuffle).performClick();
        String last = playing();
        for (int i = 0; i < 20; i++) {
            player.findViewById(i % 2 == 0 ? R.id.ivNext : R.id.ivPrevious).performClick();
            assertNotEquals(last, playing());
            last = playing();
        }
    }

    @Test
    public void playNextIndexComesOnceThenIsCleared() {
        HomeActivity home = home();
        row(songsTab(home), 0).performClick();
        MusicPlayActivity player = openPlayer(home);
        row(songsTab(home), 2).findViewById(R.id.ivMenu).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.mPlayNext));

        player.findViewById(R.id.ivNext).performClick();
        assertEquals(path("Night"), playing());
        assertNull(pref("sPlayNextAllSong"));
        player.findViewById(R.id.ivNext).performClick();
        assertEquals(path("Morning"), playing());
    }

    @Test
    public void miniPlayerDrivesThePlayer() {
        HomeActivity home = home();
        row(songsTab(home), 0).performClick();
        MusicPlayActivity player = openPlayer(home);
        home.findViewById(R.id.ivNotificationPlay).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(ServicePlayMusic.mediaPlayer.isPlaying());
        assertEquals(R.drawable.play, icon(home, R.id.ivNotificationPlay));
        assertEquals(R.drawable.play, icon(player, R.id.ivPlayPause));
        home.findViewById(R.id.ivNotificationPlay).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(ServicePlayMusic.mediaPlayer.isPlaying());
        assertEquals(R.drawable.iv_pause, icon(home, R.id.ivNotificationPlay));
        assertEquals(R.drawable.iv_pause, icon(player, R.id.ivPlayPause));

        home.findViewById(R.id.ivNotificationNext).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(path("Evening"), playing());
        assertEquals("Evening", text(home, R.id.tvNotificationSongName));
        assertEquals("Evening", text(player, R.id.tvSongName));
        home.findViewById(R.id.ivNotificationPrevious).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(path("Morning"), playing());

        // Clicking the mini player bar opens a new player screen. It must show the current song as
        // still playing rather than restarting it or pausing.
        home.findViewById(R.id.llGlobalMediaPlayer).performClick();
        MusicPlayActivity again = openPlayer(home);
        assertEquals("Morning", text(again, R.id.tvSongName));
        assertTrue(ServicePlayMusic.mediaPlayer.isPlaying());
        assertEquals(R.drawable.iv_pause, icon(again, R.id.ivPlayPause));
    }

    @Test
    public void notificationButtonsDriveThePlayer() {
        MusicPlayActivity player = playerAt(0);
        tapNotification(R.id.ivNotificationPlay);
        assertFalse(ServicePlayMusic.mediaPlayer.isPlaying());
        assertEquals(R.drawable.play, icon(player, R.id.ivPlayPause));
        tapNotification(R.id.ivNotificationPlay);
        assertTrue(ServicePlayMusic.mediaPlayer.isPlaying());
        assertEquals(R.drawable.iv_pause, icon(player, R.id.ivPlayPause));
        tapNotification(R.id.ivNotificationNext);
        assertEquals(path("Evening"), playing());
        assertEquals("Evening", text(player, R.id.tvSongName));
        tapNotification(R.id.ivNotificationPrevious);
        tapNotification(R.id.ivNotificationPrevious);
        assertEquals(path("Night"), playing());
        NotificationManager nm = (NotificationManager) player.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("Night", shadowOf(nm).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TITLE));
        tapNotification(R.id.ivClose);
        assertFalse(ServicePlayMusic.mediaPlayer.isPlaying());
        assertEquals(0, shadowOf(nm).size());

        // closing a paused song keeps it paused
        player.findViewById(R.id.ivNext).performClick();
        tapNotification(R.id.ivNotificationPlay);
        tapNotification(R.id.ivClose);
        assertFalse(ServicePlayMusic.mediaPlayer.isPlaying());
        assertEquals(R.drawable.play, icon(player, R.id.ivPlayPause));
        assertEquals(0, shadowOf(nm).size());
    }

    @Test
    public void closedScreensStopTheirTicksAndFreeTheVisualizer() {
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        row(songsTab(home.get()), 0).performClick();
        Intent open = shadowOf(home.get()).getNextStartedActivity();
        ActivityController<MusicPlayActivity> player = Robolectric.buildActivity(MusicPlayActivity.class, open).setup();
        Visualizer visualizer = ((BarVisualizer) player.get().findViewById(R.id.visualizer)).getVisualizer();
        // each return to Home starts its tick again
        shadowOf(home.get()).receiveResult(open, Activity.RESULT_OK, null);
        shadowOf(home.get()).receiveResult(open, Activity.RESULT_OK, null);
        // After 3 s of playback the tick has written "3" to sSeekTo, even though Home was resumed
        // twice.
        shadowOf(getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        assertEquals("3", pref("sSeekTo"));

        player.destroy();
        home.destroy();
        // The 2 s idle lets any tick already queued run before sSeekTo is reset to "0". The next 3
        // s must then leave "0" in place.
        shadowOf(getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        SharedPrefUtils.beginEdit(RuntimeEnvironment.getApplication(), PREFS);
        SharedPrefUtils.putString("sSeekTo", "0");
        shadowOf(getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        assertEquals("0", pref("sSeekTo"));
        // getEnabled throwing IllegalStateException shows the player screen released its
        // Visualizer when it was destroyed.
        assertThrows(IllegalStateException.class, visualizer::getEnabled);
    }

    @Test
    public void albumArtShowsEverywhereAndEachStreamIsClosed() throws IOException {
        // Album art is added before any screen is built, so every list and player loads it from
        // the start.
        Host.addAlbumArt();
        HomeActivity home = home();
        row(songsTab(home), 0).performClick();
        MusicPlayActivity player = openPlayer(home);
        player.findViewById(R.id.ivNext).performClick();

        // Five places that show art: the player, the Home mini player, a Songs row, an Album row
        // and an Artist row.
        List<ImageView> arts = Arrays.asList(player.findViewById(R.id.ivSongArt),
                home.findViewById(R.id.llGlobalMediaPlayer).findViewById(R.id.ivSongArt),
                row(songsTab(home), 0).findViewById(R.id.ivSongArt),
                row(home.findViewById(R.id.rvMyAlbum), 0).findViewById(R.id.ivAlbumArt),
                row(home.findViewById(R.id.rvArtist), 0).findViewById(R.id.ivSongArt));
        for (ImageView art : arts) {
            // -1 means the drawable was not made from a resource, so the art was decoded rather
            // than a placeholder drawable.
            assertEquals(-1, shadowOf(art.getDrawable()).getCreatedFromResId());
        }
        // More art streams are opened than there are views checked, so loading happens more than
        // once. Each stream Host recorded must have been closed.
        assertTrue(Host.artOpened.size() > arts.size());
        for (Host.ArtStream opened : Host.artOpened) {
            assertTrue(opened.closed);
        }
    }
}
