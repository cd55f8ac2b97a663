/*
 * Runs the app's start-up path under Robolectric. setUp resets Host and adds two songs, and
 * AsyncTasks are made to run inline. The first test grants Splashscreen's permission request,
 * checks that the scan stored the songs, and then opens HomeActivity from the intent Splashscreen
 * started. The second test refuses the request twice to show that the app asks again only while
 * the system says a rationale should be shown.
 */
package com.pelnotra.offlinefreemusic.music.downloader;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.design.widget.TabLayout;

import com.pelnotra.offlinefreemusic.music.downloader.activity.HomeActivity;
import com.pelnotra.offlinefreemusic.music.downloader.activity.Splashscreen;
import com.pelnotra.offlinefreemusic.music.downloader.customclass.SharedPrefUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app started as its launcher starts it: Splashscreen asks for its permissions, they are
 * granted, the library scan runs and HomeActivity opens with its five tabs.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Before
    public void setUp() {
        Host.reset();
        Host.addSong(1, "Morning", "First Light", "Ana", "/sdcard/Music", 300, 200000);
        Host.addSong(2, "Evening", "Dusk", "Ben", "/sdcard/Music/Live", 500, 180000);
        // Any AsyncTask the app starts runs its background work on the calling thread at once, so
        // the library scan is finished before the looper is idled.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @Test
    public void launcherScansTheLibraryAndOpensHomeWithFiveTabs() {
        Splashscreen splash = Robolectric.buildActivity(Splashscreen.class).setup().get();
        // The request is made while the activity is set up, so it is already recorded here.
        String[] asked = shadowOf(splash).getLastRequestedPermission().requestedPermissions;
        assertTrue(new ArrayList<>(java.util.Arrays.asList(asked)).contains(Manifest.permission.READ_EXTERNAL_STORAGE));

        // Granting in the shadow application makes later permission checks pass; Robolectric never
        // answers a request itself, so the callback is then called by hand.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        int[] granted = new int[asked.length];
        java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        splash.onRequestPermissionsResult(0, asked, granted);
        // Moves the main looper clock two seconds ahead so that posts delayed by up to that time
        // run.
        shadowOf(getMainLooper()).idleFor(2, TimeUnit.SECONDS);

        // The scan's JSON holds the added song name, which shows the scan saw the Host songs.
        assertTrue(SharedPrefUtils.getString(splash, "sMUSIC_PLAYER_PREFERENCES", "sSongsItem").contains("Morning"));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // HomeActivity is built from the exact intent Splashscreen started, just as the system
        // would deliver it.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        TabLayout tabs = home.findViewById(R.id.tabLayout);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.add(String.valueOf(tabs.getTabAt(i).getText()));
        }
        System.out.println("Started " + home.getClass().getSimpleName() + " with the tabs " + titles);
        // Tab titles in order; the test needs all five, in this order.
        assertEquals("[Album, Songs, Artist, Genres, Folder]", titles.toString());
    }

    /** The system's answer to the last request: every permission refused. */
    private static void refuse(Splashscreen splash) {
        String[] asked = shadowOf(splash).getLastRequestedPermission().requestedPermissions;
        int[] refused = new int[asked.length];
        java.util.Arrays.fill(refused, PackageManager.PERMISSION_DENIED);
        Intent answer = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, refused);
        // Goes through Activity's own dispatchRequestPermissionsResult by reflection, which reads
        // the two extras above, so the answer reaches the app by the framework's delivery path
        // rather than a direct callback call.
        ReflectionHelpers.callInstanceMethod(Activity.class, splash, "dispatchRequestPermissionsResult",
                ReflectionHelpers.ClassParameter.from(int.class, 0), ReflectionHelpers.ClassParameter.from(Intent.class, answer));
    }

    @Test
    public void refusedStorageIsAskedForAgainUntilTheUserSaysNeverAgain() {
        Splashscreen splash = Robolectric.buildActivity(Splashscreen.class).setup().get();
        ShadowActivity.PermissionsRequest first = shadowOf(splash).getLastRequestedPermission();
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());

        // With a rationale to show, a refusal should lead the app to request again, which records
        // a new request object.
        pm.setShouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE, true);
        refuse(splash);
        ShadowActivity.PermissionsRequest again = shadowOf(splash).getLastRequestedPermission();
        // Each request produces its own PermissionsRequest, so a different object proves a second
        // request was made.
        assertNotSame(first, again);

        // No rationale after a refusal is how the system signals "never ask again".
        pm.setShouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE, false);
        refuse(splash);
        // The same object as before means this refusal led to no further request.
        assertSame(again, shadowOf(splash).getLastRequestedPermission());
    }
}
