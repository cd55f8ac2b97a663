/*
 * Binds each NameHolder to a drawer row showing its name and the icon at the same index in
 * IconIds.iconResIds. A tap casts the context to OnDrawerClickListener and passes the row's text,
 * so the host tells rows apart by that text.
 */
package com.pelnotra.offlinefreemusic.music.downloader.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnotra.offlinefreemusic.music.downloader.R;
import com.pelnotra.offlinefreemusic.music.downloader.customclass.FontUtils;
import com.pelnotra.offlinefreemusic.music.downloader.customclass.IconIds;
import com.pelnotra.offlinefreemusic.music.downloader.data.NameHolder;

import java.util.ArrayList;

/**
 * Drawer rows. The icon is taken by position from IconIds, so the names must come in its order. A
 * tap passes the name to the context.
 */
public class DrawerAdapter extends RecyclerView.Adapter {
    private Context context;
    private ArrayList<NameHolder> names;

    private OnDrawerClickListener drawerClickListener;

    public DrawerAdapter(Context context, ArrayList<NameHolder> names) {
        this.context = context;
        this.names = names;
    }

    @Override
    public int getItemCount() {
        return names.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Holders are reused, so each bind rewrites the icon, the text and the listener.
        return new DrawerHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_drawer, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        DrawerHolder holder = (DrawerHolder) viewHolder;
        // Final so the click listener can capture it.
        final String name = names.get(i).getName();

        // The list must not be longer than iconResIds: the third row, i = 2, takes iconResIds[2].
        holder.iconView.setImageResource(IconIds.iconResIds[i]);
        holder.nameView.setText(name);

        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cast happens at tap time, so a context without the interface fails only when
                // a row is tapped.
                drawerClickListener = (OnDrawerClickListener) context;
                drawerClickListener.onDrawerClick(name);
            }
        });
    }

    class DrawerHolder extends RecyclerView.ViewHolder {
        LinearLayout container;
        ImageView iconView;
        TextView nameView;

        DrawerHolder(View view) {
            super(view);
            container = (LinearLayout) view.findViewById(R.id.llDrawerItem);
            iconView = (ImageView) view.findViewById(R.id.ivDrawerIcon);
            nameView = (TextView) view.findViewById(R.id.tvDrawerName);
            // Set once per holder, using the adapter's context.
            nameView.setTypeface(FontUtils.getRegularTypeface(context));
        }
    }

    // Drawer Click Listener
    public interface OnDrawerClickListener {
        void onDrawerClick(String name);
    }
}
