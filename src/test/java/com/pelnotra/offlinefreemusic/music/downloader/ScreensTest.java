/*
 * Robolectric tests that open screens from a freshly started HomeActivity: the theme, setting,
 * about and privacy policy screens, the exit dialog, and the AppActivity list that is fetched as
 * JSON over HTTP and cached in JsonStorage. setUp runs AsyncTasks inline, so a fetch is finished
 * before the next assertion. serve() starts a localhost HttpServer and points the static
 * AppUtils.FLICKR_PHOTOSET_URL at it. tearDown stops the server and restores the URL so the static
 * field does not carry into later tests.
 */
package com.pelnotra.offlinefreemusic.music.downloader;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnotra.offlinefreemusic.music.downloader.activity.AboutUsActivity;
import com.pelnotra.offlinefreemusic.music.downloader.activity.AppActivity;
import com.pelnotra.offlinefreemusic.music.downloader.activity.HomeActivity;
import com.pelnotra.offlinefreemusic.music.downloader.activity.PrivacyPolicyActivity;
import com.pelnotra.offlinefreemusic.music.downloader.activity.SettingActivity;
import com.pelnotra.offlinefreemusic.music.downloader.activity.ThemeListActivity;
import com.pelnotra.offlinefreemusic.music.downloader.bass.AppPrefs;
import com.pelnotra.offlinefreemusic.music.downloader.customclass.AppUtils;
import com.pelnotra.offlinefreemusic.music.downloader.customclass.JsonStorage;
import com.pelnotra.offlinefreemusic.music.downloader.customclass.SharedPrefUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

import static android.app.Activity.RESULT_OK;
import static com.pelnotra.offlinefreemusic.music.downloader.HomeTest.drawer;
import static com.pelnotra.offlinefreemusic.music.downloader.HomeTest.next;
import static com.pelnotra.offlinefreemusic.music.downloader.HomeTest.open;
import static com.pelnotra.offlinefreemusic.music.downloader.HomeTest.row;
import static com.pelnotra.offlinefreemusic.music.downloader.HomeTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * Saved before any test can change it, because serve overwrites this static field and tearDown
     * puts the saved value back.
     */
    static final String URL = AppUtils.FLICKR_PHOTOSET_URL;
    final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * Counts requests that reached the handler, so tests can prove that a cached list or a stopped
     * server causes no fetch.
     */
    final AtomicInteger fetches = new AtomicInteger();
    /**
     * Both are volatile because the server's handler thread reads them while the test thread sets
     * them between requests.
     */
    volatile int status = 200;
    volatile String body;
    HttpServer server;
    HomeActivity home;

    @Before
    public void setUp() {
        Host.reset();
        // Runnable::run makes every AsyncTask execute on the calling thread, so its result is
        // already in the views when open returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        home = open(HomeActivity.class, null);
    }

    @After
    public void tearDown() {
        // server stays null in tests that never call serve.
        if (server != null) server.stop(0);
        AppUtils.FLICKR_PHOTOSET_URL = URL;
    }

    /** The app list service on localhost, answering with the given titles ("Name@package"). */
    void serve(String... titles) throws IOException {
        // Port 0 lets the system choose a free port, which is read back for the URL and for the
        // image links that answer writes.
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/photoset", exchange -> {
            fetches.incrementAndGet();
            // The body is read on each request, so changing body or calling answer() after serve
            // changes the next response.
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        // Overwrites the app-wide static URL, which is why tearDown restores URL.
        AppUtils.FLICKR_PHOTOSET_URL = "http://localhost:" + server.getAddress().getPort() + "/photoset";
        answer(titles);
    }

    void answer(String... titles) {
        StringBuilder photos = new StringBuilder();
        for (String title : titles) {
            // A comma is added only before the second and later entries, so the array stays valid
            // JSON.
            photos.append(photos.length() > 0 ? "," : "").append("{\"title\":\"").append(title)
                    .append("\",\"url_o\":\"http://localhost:").append(server.getAddress().getPort()).append("/i.png\"}");
        }
        body = "{\"photoset\":{\"photo\":[" + photos + "]}}";
    }

    void offline() {
        // With a null active network, the ConnectivityManager shadow reports that the device is
        // offline.
        shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    static Dialog exitDialog(HomeActivity home) {
        // A back press on home shows the exit dialog. The test takes it as the latest dialog and
        // checks that it is showing.
        home.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    static String apps(AppActivity screen) {
        // The app names in the list as a string, for example "[Tunes]".
        return texts((RecyclerView) screen.findViewById(R.id.listApps), R.id.tvappname).toString();
    }

    @Test
    public void tappedSkinIsStoredAndShownOnHomeWhenThemeReturns() {
        drawer(home, "Theme");
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        ThemeListActivity theme = open(ThemeListActivity.class, started.intent);
        // Row 2 is the third skin, and its image is stored and previewed as iv_3_bg.
        row((RecyclerView) theme.findViewById(R.id.rvSkinChoose), 2).findViewById(R.id.ivRowSkinChooseImage).performClick();
        assertEquals(String.valueOf(R.drawable.iv_3_bg), SharedPrefUtils.getString(ctx, HomeTest.P, "sSkinChooseBG"));
        ImageView preview = theme.findViewById(R.id.ivSkinChooseBG);
        assertEquals(R.drawable.iv_3_bg, shadowOf(preview.getDrawable()).getCreatedFromResId());

        // Passes the theme screen's own result code back to home, as onActivityResult would, so
        // home sets its background from the stored skin.
        shadowOf(home).receiveResult(started.intent, shadowOf(theme).getResultCode(), null);
        assertEquals(R.drawable.iv_3_bg, shadowOf(home.findViewById(R.id.ivFolderSkinChooseBG).getBackground()).getCreatedFromResId());

        // Opened again, the list marks the stored skin only.
        RecyclerView skins = open(ThemeListActivity.class, null).findViewById(R.id.rvSkinChoose);
        // The list has nine skins. Only index 2, the stored one, shows its selection mark.
        for (int i = 0; i < 9; i++) {
            assertEquals(i == 2 ? View.VISIBLE : View.GONE, row(skins, i).findViewById(R.id.llSelectedBG).getVisibility());
        }
    }

    @Test
    public void settingSwitchesStoreThemesAndTheRowOpensThePrivacyPolicy() {
        drawer(home, "Setting");
        SettingActivity settings = open(SettingActivity.class, next(home, SettingActivity.class));
        // Dark on its own leaves black off. Then black is turned on, so both flags are true when
        // the screen opens again.
        settings.findViewById(R.id.swDarkTheme).performClick();
        assertTrue(AppPrefs.getInstance().isDarkTheme());
        assertFalse(AppPrefs.getInstance().isBlackTheme());
        settings.findViewById(R.id.swBlackTheme).performClick();
        assertTrue(AppPrefs.getInstance().isBlackTheme());

        // A new instance reads the switch states back from AppPrefs, so both switches show as
        // checked.
        SettingActivity again = open(SettingActivity.class, null);
        assertTrue(((SwitchCompat) again.findViewById(R.id.swDarkTheme)).isChecked());
        assertTrue(((SwitchCompat) again.findViewById(R.id.swBlackTheme)).isChecked());
        again.findViewById(R.id.swDarkTheme).performClick();
        assertFalse(AppPrefs.getInstance().isDarkTheme());

        again.findViewById(R.id.tvPrivacyPolicy).performClick();
        PrivacyPolicyActivity policy = open(PrivacyPolicyActivity.class, next(again, PrivacyPolicyActivity.class));
        WebView page = policy.findViewById(R.id.ivWebview);
        assertEquals("https://privacy-policy.example/privacy-policy.html", shadowOf(page).getLastLoadedUrl());
        // a link on the page opens in the same view
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://privacy-policy.example/a.html"));
        assertEquals("https://privacy-policy.example/a.html", shadowOf(page).getLastLoadedUrl());
        policy.findViewById(R.id.ivBack).performClick();
        assertTrue(policy.isFinishing());
    }

    @Test
    public void aboutUsShowsTheAppTitleWithItsVersion() {
        drawer(home, "About Us");
        AboutUsActivity about = open(AboutUsActivity.class, next(home, AboutUsActivity.class));
        assertEquals("Music Player (v1.0)", ((TextView) about.findViewById(R.id.tvVersionCode)).getText().toString());
    }

    @Test
    public void exitDialogCancelsRatesAndOfflineExitFinishesHome() {
        // Offline, so Exit has no app list to show and finishes home directly.
        offline();
        Dialog dialog = exitDialog(home);
        dialog.findViewById(R.id.lout_cancel).performClick();
        assertFalse(dialog.isShowing());

        dialog = exitDialog(home);
        dialog.findViewById(R.id.lout_Rate).performClick();
        Intent rate = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // Rate opens the Play Store page for this app's package with ACTION_VIEW.
        assertEquals("https://play.google.com/store/apps/details?id=" + ctx.getPackageName(), rate.getDataString());

        // This is the second dialog, opened before Rate was tapped. Exit starts no activity,
        // dismisses the dialog, and finishes home with RESULT_OK.
        dialog.findViewById(R.id.lout_exit).performClick();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(home).getNextStartedActivity());
        assertTrue(home.isFinishing());
        assertEquals(RESULT_OK, shadowOf(home).getResultCode());
    }

    @Test
    public void exitOnlineListsFetchedAppsThenOfflineTheCachedOnes() throws IOException {
        serve("Tunes@com.example.tunes");
        // While online, Exit starts AppActivity for a result instead of finishing home at once.
        exitDialog(home).findViewById(R.id.lout_exit).performClick();
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(AppActivity.class.getName(), started.intent.getComponent().getClassName());
        AppActivity screen = open(AppActivity.class, started.intent);
        // Only the part of the title before "@" is shown, and the package is written to the
        // JsonStorage cache.
        assertEquals("[Tunes]", apps(screen));
        assertTrue(JsonStorage.getJson(ctx).contains("com.example.tunes"));
        screen.findViewById(R.id.ivadcolse).performClick();
        assertTrue(screen.isFinishing());
        // AppActivity's result, handed back to home, makes home finish as well.
        shadowOf(home).receiveResult(started.intent, shadowOf(screen).getResultCode(), null);
        assertTrue(home.isFinishing());

        // offline, Exit still goes through AppActivity because apps are cached
        offline();
        HomeActivity later = open(HomeActivity.class, null);
        exitDialog(later).findViewById(R.id.lout_exit).performClick();
        assertEquals("[Tunes]", apps(open(AppActivity.class, next(later, AppActivity.class))));
        // A single fetch proves that the offline list came from the cache.
        assertEquals(1, fetches.get());
    }

    @Test
    public void failedFetchLeavesTheGridEmptyAndHidesTheSpinner() throws IOException {
        serve("Tunes@com.example.tunes");
        // Three failures follow: status 500 with valid JSON, status 200 with HTML, and no server
        // at all. Status goes back to 200 after the first pass.
        status = 500;
        String[] answers = {body, "<html>busy</html>", null};
        for (String answer : answers) {
            body = answer;
            if (answer == null) server.stop(0);
            AppActivity screen = open(AppActivity.class, null);
            assertNull(((RecyclerView) screen.findViewById(R.id.listApps)).getAdapter());
            assertEquals(View.GONE, screen.findViewById(R.id.ivPb).getVisibility());
            status = 200;
        }
        // Only two fetches are counted, because the third request finds the server stopped.
        assertEquals(2, fetches.get());
        // No failure writes anything, so the cache stays empty.
        assertEquals("", JsonStorage.getJson(ctx));
    }

    @Test
    public void fetchedAppsMergeIntoTheCacheOncePerPackageWithoutThisAppOrPackagelessTitles() throws IOException {
        // "Banner" has no "@package", and the last title is this app's own package, so both are
        // left out of the list.
        serve("Tunes@com.example.tunes", "Banner", "Me@" + ctx.getPackageName());
        assertEquals("[Tunes]", apps(open(AppActivity.class, null)));
        // "Tunes Pro" reuses a cached package, so the first name "Tunes" stays. The Radio
        // duplicate is added only once, giving "[Tunes, Radio]".
        answer("Tunes Pro@com.example.tunes", "Radio@com.example.radio", "Radio@com.example.radio");
        assertEquals("[Tunes, Radio]", apps(open(AppActivity.class, null)));
        assertFalse(JsonStorage.getJson(ctx).contains(ctx.getPackageName()));
    }
}
