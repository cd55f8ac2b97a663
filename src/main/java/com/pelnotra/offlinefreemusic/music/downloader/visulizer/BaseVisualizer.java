package com.pelnotra.offlinefreemusic.music.downloader.visulizer;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.util.AttributeSet;
import android.view.View;

public abstract class BaseVisualizer extends View {

	protected Visualizer visualizer;

	protected Paint paint;

	protected byte[] waveform;
	protected int color = Color.BLUE;

	public BaseVisualizer(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Paint must exist before setup, which configures it.
		initPaint(attrs);

		setup();
	}

	private void initPaint(AttributeSet attrs) {

		paint = new Paint();
	}

	protected abstract void setup();

	public Visualizer getVisualizer() {
		return this.visualizer;
	}

	public void setColor(int colorCode) {
		color = colorCode;
		paint.setColor(color);
	}

	/**
	 * Capture size can only change while capture is disabled, hence off here and on at the end.
	 * A visualizer from an earlier player is released first.
	 */
	public void setPlayer(int audioSessionId) {
		if (visualizer != null) visualizer.release();
		visualizer = new Visualizer(audioSessionId);
		visualizer.setEnabled(false);

		visualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
		// Capture at half the maximum rate, waveform only, no FFT.
		visualizer.setDataCaptureListener(new Visualizer.OnDataCaptureListener() {
			public void onWaveFormDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
				// Each capture replaces the buffer and schedules a redraw.
				waveform = bytes;
				invalidate();
			}

			public void onFftDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {}
		},  Visualizer.getMaxCaptureRate() / 2, true, false);

		visualizer.setEnabled(true);
	}

	@Deprecated
	public void setPlayer(MediaPlayer player) {
		setPlayer(player.getAudioSessionId());
	}

	// The native visualizer engines are few, so a view leaving its window gives its one back.
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (visualizer != null) visualizer.release();
	}
}
