/*
 * Shows a list of app entries, each row with the entry's name and icon, and opens a store web page
 * for the entry's package when the row is tapped. getItemViewType returns UNIFIED_TYPE for every
 * position, so onCreateViewHolder builds an AppHolder for each row and onBindViewHolder fills it
 * from the AdsData at the same index. The Activity given to the constructor is used both for Glide
 * loading and for starting the view intent.
 */
package com.pelnotra.offlinefreemusic.music.downloader.adapters;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.pelnotra.offlinefreemusic.music.downloader.R;
import com.pelnotra.offlinefreemusic.music.downloader.data.AdsData;

import java.util.List;

public class AppsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int UNIFIED_TYPE = 0;
    private static final int ADMOB_TYPE = 1;

    Activity activity;
    /**
     * The list is held by reference, so changes to it show up in the rows only after one of the
     * adapter's notify calls.
     */
    List<AdsData> apps;

    public AppsAdapter(Activity c, List<AdsData> ads) {
        activity = c;
        apps = ads;
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        try {
            if (getItemViewType(position) == UNIFIED_TYPE) {

                try {

                    AppHolder appHolder = (AppHolder) holder;
                    appHolder.nameView.setText(apps.get(position).getAppName());
                    appHolder.nameView.setSelected(true);
                    // Glide loads the icon into the holder's image view, resized to 200 by 200
                    // pixels, with DiskCacheStrategy.ALL keeping both the fetched and the resized
                    // image in the disk cache.
                    Glide.with(activity).load(apps.get(position).getAppIcon()).override(200, 200).diskCacheStrategy(DiskCacheStrategy.ALL).into(appHolder.iconView);
                    appHolder.adContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The link is built when the row is tapped, from the position captured
                            // at bind time, so it uses whatever entry sits at that index in apps
                            // at that moment.
                            String link = "https://play.google.com/store/apps/details?id=" + apps.get(position).getPackageName();
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                            activity.startActivity(browserIntent);
                        }
                    });

                } catch (Exception e) {
                    // A failure while binding one row is printed and swallowed, so that row keeps
                    // its previous contents instead of stopping the whole list.
                    e.printStackTrace();
                }


            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemViewType(int position){
        return UNIFIED_TYPE;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Both known view types inflate the same row layout; any other value throws a
        // RuntimeException.
        if (viewType == UNIFIED_TYPE) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_apps, parent, false);
            return new AppHolder(view);

        } else if (viewType == ADMOB_TYPE) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_apps, parent, false);
            return new AdHolder(view);
        } else
            throw new RuntimeException("there is no type that matches the type "
                    + viewType + " + make sure your using types correctly");
    }

    public class AdHolder extends RecyclerView.ViewHolder {

        public AdHolder(View v) {
            super(v);
        }

    }

    public class AppHolder extends RecyclerView.ViewHolder {
        RelativeLayout adContainer;
        ImageView iconView;
        TextView nameView;

        public AppHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.ivAppicon);
            nameView = (TextView) itemView.findViewById(R.id.tvappname);
            adContainer = (RelativeLayout) itemView.findViewById(R.id.lout_Ads);

        }
    }
}
