/*
 * Loads the bold and regular Roboto typefaces from the app's assets, building a Typeface from the
 * named file on each call.
 */
package com.pelnotra.offlinefreemusic.music.downloader.customclass;

import android.content.Context;
import android.graphics.Typeface;

public class FontUtils {
    public static Typeface getBoldTypeface(Context context){
        return Typeface.createFromAsset(context.getAssets(), "Fonts/Roboto-Bold.ttf");
    }


    public static Typeface getRegularTypeface(Context context){
        return Typeface.createFromAsset(context.getAssets(), "Fonts/Roboto-Regular.ttf");
    }
}
