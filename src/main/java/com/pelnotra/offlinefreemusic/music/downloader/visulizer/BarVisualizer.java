/*
 * Draws the latest waveform capture held by BaseVisualizer as vertical bars across the view. setup
 * starts with 50 bars and a 4-pixel gap, setDensity clamps the count to 10–256, and onDraw samples
 * one waveform byte per bar.
 */
package com.pelnotra.offlinefreemusic.music.downloader.visulizer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

public class BarVisualizer extends BaseVisualizer {

	private float barCount = 50; // Should range from 10 to 256
	private int barGap;

	public BarVisualizer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	protected void setup() {
		barCount = 50f;
		barGap = 4;

		paint.setStyle(Paint.Style.FILL);

	}

	protected void onDraw(Canvas canvas) {

		if (waveform == null) {
			return;
		}

		float barWidth = getWidth() / barCount;
		// With 50 bars over a 1024-byte capture this is 20.48, so ceil picks indices 0, 21, 41 and
		// so on up to 1004.
		float samplesPerBar = waveform.length / barCount;

		paint.setStrokeWidth(barWidth - barGap);

		for (int i = 0; i < barCount; ++i) {
			int waveformIndex = (int) Math.ceil(i * samplesPerBar);

			float downy = getHeight();
			float upy = canvas.getHeight() + (byte) (Math.abs(waveform[waveformIndex]) + 128) * canvas.getHeight() / 128;
			float startx = i * barWidth;
			canvas.drawLine(startx, downy, startx, upy, paint);
		}
		super.onDraw(canvas);

	}

	public void setDensity(float density) {
		barCount = density;

		if (barCount > 256) {
			barCount = 256;
		} else if (barCount < 10) {
			barCount = 10;
		}
	}
}
