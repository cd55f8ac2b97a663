/*
 * Shows a three-column grid of other apps and an ad image. If AdConfig reports the device online
 * when the screen opens, FetchAppsTask downloads a JSON feed off the main thread. It parses its
 * photoset entries into AdsData and merges them into the list cached by JsonStorage. The merged
 * list is saved back and bound to the grid. Offline, the cached JSON alone fills the grid. The
 * close icon and the back key both finish with RESULT_OK, and tapping the ad image opens a Play
 * Store page.
 */
package com.pelnotra.offlinefreemusic.music.downloader.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelnotra.offlinefreemusic.music.downloader.R;
import com.pelnotra.offlinefreemusic.music.downloader.adapters.AppsAdapter;
import com.pelnotra.offlinefreemusic.music.downloader.customclass.AdConfig;
import com.pelnotra.offlinefreemusic.music.downloader.customclass.AppUtils;
import com.pelnotra.offlinefreemusic.music.downloader.customclass.ContentFetcher;
import com.pelnotra.offlinefreemusic.music.downloader.customclass.JsonStorage;
import com.pelnotra.offlinefreemusic.music.downloader.data.AdsData;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppActivity extends AppCompatActivity {


    /**
     * Read once in initViews; later connectivity changes do not trigger a fetch.
     */
    Boolean isConnected = false;
    AdConfig connectivity;
    ArrayList<AdsData> apps = new ArrayList<>();
    RecyclerView appsList;
    LinearLayoutManager layoutManager;
    ImageView adView,adCloseView;
    ProgressBar progressBar;
    FetchAppsTask fetchTask;
    /**
     * Gson cannot see the element type of a generic List at runtime, so this TypeToken type tells
     * it to build AdsData objects.
     */
    Type appListType = new TypeToken<List<AdsData>>(){}.getType();
    AppsAdapter adapter;

    private void fetchApps(){
        fetchTask = new FetchAppsTask();
        // Only the first array element is used, as downloadContent reads urls[0].
        fetchTask.execute(new String[]{AppUtils.FLICKR_PHOTOSET_URL});
    }

    public void initViews() {
        connectivity = new AdConfig(getApplicationContext());
        isConnected = connectivity.isOnline();
        appsList = (RecyclerView) findViewById(R.id.listApps);
        adView = (ImageView) findViewById(R.id.ivAd);
        adCloseView=(ImageView)findViewById(R.id.ivadcolse);
        layoutManager = new GridLayoutManager(getApplicationContext(),3);
        appsList.setLayoutManager(layoutManager);
        progressBar = (ProgressBar) findViewById(R.id.ivPb);

        if (isConnected){
            fetchApps();
        } else {
            // An empty string means nothing has been cached yet, so the grid stays empty offline.
            if (!JsonStorage.getJson(getApplicationContext()).equals("")){
                apps = new Gson().fromJson(JsonStorage.getJson(getApplicationContext()),appListType);
                // An empty cached list sets no adapter, leaving the grid blank rather than showing
                // an empty adapter.
                if (apps.size() > 0){
                    adapter = new AppsAdapter(this,apps);
                    appsList.setAdapter(adapter);
                }
            }
        }

        adCloseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both this close icon and onBackPressed report RESULT_OK to the caller.
                setResult(RESULT_OK);
                finish();

            }
        });
        adView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The store page is built from the ad_packagename string resource appended to the
                // details URL.
                String storeUrl = "https://play.google.com/store/apps/details?id="+getResources().getString(R.string.ad_packagename);
                Intent intentUri = new Intent(Intent.ACTION_VIEW);
                intentUri.setData(Uri.parse(storeUrl));
                startActivity(intentUri);

            }
        });


    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fullscreen flag is set before setContentView so the layout is laid out without the
        // status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
                , WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_app);
        initViews();
    }

    /**
     * Declared as a raw AsyncTask, so the parameters and result travel as Object and are cast in
     * doInBackground and onPostExecute.
     */
    private class FetchAppsTask extends AsyncTask {

        protected String downloadContent(String... urls) {
            StringBuilder stringBuilder = new StringBuilder();
            try {
                // An open failure is only logged; reading still runs and its own failure is caught
                // too, so the result can be an empty string.
                ContentFetcher.open(urls[0].toString());
            } catch (IOException ioException) {
                ioException.printStackTrace();
            }
            try {
                for(String line : ContentFetcher.readLines()){
                    stringBuilder.append(line);
                }
            } catch (IOException ioException) {
                ioException.printStackTrace();
            }
            // close runs whether or not opening or reading succeeded.
            ContentFetcher.close();
            return stringBuilder.toString();
        }

        protected void parseResponse(String response) {
            // The spinner is hidden before parsing, so it disappears even when the JSON below
            // fails to parse.
            progressBar.setVisibility(View.GONE);
            JSONArray photoArray = null;
            try {
                // Expects {"photoset":{"photo":[...]}}; an empty or malformed response throws
                // JSONException, which is caught, leaving the cache and grid untouched.
                photoArray = new JSONObject(response).getJSONObject("photoset").getJSONArray("photo");
                // An empty photo array also leaves the cache and the current grid unchanged.
                if (photoArray.length() != 0){
                    // Starting from the cached list keeps apps seen in earlier fetches even if the
                    // feed drops them.
                    if (!JsonStorage.getJson(getApplicationContext()).equals("")){
                        apps = new Gson().fromJson(JsonStorage.getJson(getApplicationContext()),appListType);
                    } else {
                        apps = new ArrayList<AdsData>();
                    }
                    for(int i=0; i < photoArray.length(); i++){
                        JSONObject jsonObject = photoArray.getJSONObject(i);
                        AdsData appInfo = new AdsData();
                        // each title holds "appName@packageName"; one without the "@" names no
                        // app and is skipped
                        String[] titleParts = jsonObject.getString("title").split("@");
                        if (titleParts.length < 2)
                            continue;
                        Log.e("array", "" +titleParts);
                        appInfo.setAppName(titleParts[0].toString());
                        appInfo.setPackageName(titleParts[1].toString());
                        // The icon is the entry's url_o value, used as an image URL.
                        appInfo.setAppIcon(jsonObject.getString("url_o"));
                        // An entry naming this app's own package is never listed.
                        if (!(titleParts[1].toString().equals(getPackageName()))){
                            // contains uses AdsData.equals, which compares package names, so a
                            // package already present keeps its first name and icon.
                            if (!apps.contains(appInfo))
                                apps.add(appInfo);
                        }
                    }
                    // Saving the merged list here is what the offline branch of initViews reads on
                    // a later launch.
                    JsonStorage.saveJson(getApplicationContext(),new Gson().toJson(apps));
                    adapter = new AppsAdapter(AppActivity.this,apps);
                    appsList.setAdapter(adapter);
                }
            } catch (JSONException jsonException) {
                jsonException.printStackTrace();
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // execute received a String[] as its varargs array, so this cast succeeds.
            return downloadContent((String[]) params);
        }

        @Override
        protected void onCancelled() {
            // After cancellation onPostExecute is not called, so the spinner must be hidden here.
            progressBar.setVisibility(View.GONE);
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Object o) {
            // Runs on the main thread, which lets parseResponse update the progress bar and the
            // grid.
            parseResponse((String) o);
        }

        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
        }
    }
}
