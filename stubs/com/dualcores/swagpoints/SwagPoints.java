// Stand-in for the SwagPoints widget, which no registry here serves: a plain seek bar whose
// points are its progress.
package com.dualcores.swagpoints;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class SwagPoints extends SeekBar {

    public interface a_2 {
        // The user started dragging.
        void a(SwagPoints swagPoints);

        void a(SwagPoints swagPoints, int points, boolean fromUser);

        // The user stopped dragging.
        void b(SwagPoints swagPoints);
    }

    public SwagPoints(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPoints(int points) {
        setProgress(points);
    }

    public void setOnSwagPointsChangeListener(final a_2 listener) {
        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                listener.a(SwagPoints.this, progress, fromUser);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                listener.a(SwagPoints.this);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                listener.b(SwagPoints.this);
            }
        });
    }
}
