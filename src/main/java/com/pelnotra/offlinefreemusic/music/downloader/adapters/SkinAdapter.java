/*
 * Shows the available skin backgrounds and highlights the chosen one. The constructor looks up the
 * background resource stored under "sSkinChooseBG" in the "sMUSIC_PLAYER_PREFERENCES" store and
 * marks the matching row. Tapping a skin casts the hosting context to SkinSelectListener, reports
 * that skin's background resource, moves the highlight to the tapped row and rebinds every row.
 */
package com.pelnotra.offlinefreemusic.music.downloader.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelnotra.offlinefreemusic.music.downloader.R;
import com.pelnotra.offlinefreemusic.music.downloader.customclass.SharedPrefUtils;
import com.pelnotra.offlinefreemusic.music.downloader.data.Skin;

import java.util.ArrayList;

public class SkinAdapter extends RecyclerView.Adapter {

    private ArrayList<Skin> skins;
    private Context context;
    private SkinSelectListener skinSelectListener;
    private int defaultPosition=0;
    /**
     * -2 can never equal a bound position, so no row is highlighted until a stored skin matches or
     * the user taps one.
     */
    private int selectedPosition=-2;

    public SkinAdapter(Context context, ArrayList<Skin> skins) {

        this.context = context;
        this.skins = skins;

        if(SharedPrefUtils.getString(context,"sMUSIC_PLAYER_PREFERENCES", "sSkinChooseBG")!=null){
            // The stored value must parse as a decimal integer, or parseInt throws and the adapter
            // is never built.
            int storedBackgroundResId = Integer.parseInt(SharedPrefUtils.getString(context,"sMUSIC_PLAYER_PREFERENCES", "sSkinChooseBG"));
            // The loop does not stop at the first match, so if two skins share the stored resource
            // the later index is selected.
            for(int i=0;i<skins.size();i++){
                if(skins.get(i).getBackgroundResource()==storedBackgroundResId){
                    selectedPosition = i;
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return skins.size();
    }

    /*
	 * Create and return the SkinViewHolder, which will be re-used by the RecyclerView
	 */
    public SkinViewHolder createSkinViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_theme, parent, false);
        return new SkinViewHolder(view);
    }

    /*
     * Bind the skin at the given position to the view holder
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindSkinViewHolder((SkinViewHolder) viewHolder,position);
    }

    /*
	 * Get and set the data for each view
	 */
    public void bindSkinViewHolder(SkinViewHolder holder, final int position) {

        final Skin skin = skins.get(position);
        // Only the row whose position equals selectedPosition shows the highlight; every other row
        // is set GONE, so a recycled holder never keeps an old highlight.
        holder.selectedBackground.setVisibility(position==selectedPosition ? View.VISIBLE : View.GONE);
        holder.skinImage.setBackgroundResource(skin.getBackgroundResource());

        holder.skinImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // The hosting context must implement SkinSelectListener, or this cast throws on
                // the first tap.
                skinSelectListener = (SkinSelectListener) context;
                skinSelectListener.onSkinSelected(skin.getBackgroundResource());
                selectedPosition = position;
                // A full rebind is needed so the previously highlighted row also redraws and hides
                // its marker.
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createSkinViewHolder(parent, viewType);
    }

    class SkinViewHolder extends RecyclerView.ViewHolder {

        LinearLayout selectedBackground;
        ImageView skinImage;

        SkinViewHolder(View view) {
            super(view);

            selectedBackground = (LinearLayout) view.findViewById(R.id.llSelectedBG);
            skinImage = (ImageView) view.findViewById(R.id.ivRowSkinChooseImage);
        }
    }

    /**
     * Receives the tapped skin's background drawable resource id, not its list position.
     */
    public interface SkinSelectListener {
        void onSkinSelected(int id);
    }
}
