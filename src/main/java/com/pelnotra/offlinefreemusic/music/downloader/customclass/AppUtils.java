/*
 * Static helpers for showing a toast, building a title that includes the installed version name,
 * and checking that every requested permission is granted, plus shared constants for a photoset
 * request URL and a year-month-day date format.
 */
package com.pelnotra.offlinefreemusic.music.downloader.customclass;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.widget.Toast;

import com.pelnotra.offlinefreemusic.music.downloader.R;

import java.text.SimpleDateFormat;

public class AppUtils {

    public static String FLICKR_PHOTOSET_URL = "https://api.flickr.com/services/rest/?method=flickr.photosets.getPhotos&api_key=YOUR_FLICKR_API_KEY&photoset_id=YOUR_PHOTOSET_ID&extras=url_o&per_page=&page=&privacy_filter=&media=&format=json&nojsoncallback=1";
    public static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    public static String getAppTitle(Context context) {
        // Fallback used when the package lookup throws or versionName is null.
        String appName = context.getResources().getString(R.string.app_name) + "v1.0";

        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            String version = pInfo.versionName;
            // For an app name "Player" and version "2.3", this gives "Player (v2.3)".
            appName = context.getResources().getString(R.string.app_name) + " (v" + version.toString() + ")";
        } catch (PackageManager.NameNotFoundException | NullPointerException e) {
            e.printStackTrace();
        }
        return appName;
    }

    public static void showToast(Context context, String message) {
        // A NullPointerException from makeText or show is printed and the toast is skipped.
        try {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false at the first permission that is not granted. Returns true for a null context,
     * a null array or an empty list.
     */
    public static boolean hasPermissions(Context context, String... permissions) {

        if (context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }

        return true;
    }
}
