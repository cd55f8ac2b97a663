/*
 * Holds a fixed table of ten drawable resource ids for music icons.
 */
package com.pelnotra.offlinefreemusic.music.downloader.customclass;

import com.pelnotra.offlinefreemusic.music.downloader.R;

public class IconIds {
    /**
     * The order follows the listing and not the numbers in the names, so index 0 is music_ic_9 and
     * index 9 is music_ic_22.
     */
    public static final int[] iconResIds = {
            R.drawable.music_ic_9,
            R.drawable.music_ic_14,
            R.drawable.music_ic_17,
            R.drawable.music_ic_16,
            R.drawable.music_ic_8,
            R.drawable.music_ic_27,
            R.drawable.music_ic_21,
            R.drawable.music_ic_361,
            R.drawable.music_ic_15,
            R.drawable.music_ic_22,
    };
}
