/*
 * RelativeLayout that stays square, with its height always equal to the width it is given.
 */
package com.pelnotra.offlinefreemusic.music.downloader.customclass;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class SquareLayout extends RelativeLayout {
    public SquareLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width spec is passed for both dimensions, so children are measured against a square.
        // A width of 300 gives 300 by 300.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);

        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, width);

    }
}
