package com.pelnotra.offlinefreemusic.music.downloader.bass;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * Dial for one effect: progress 0..20 drawn as an arc over 270 degrees, starting at the bottom
 * left, with the label in the middle.
 */
public class EqView extends View {
    private static final int MAX = 20;
    private static final float START_ANGLE = 135f;
    private static final float SWEEP_ANGLE = 270f;

    private Paint circlePaint;
    private Paint progressPaint;
    private Paint textPaint;
    private RectF oval = new RectF();
    private int progress;
    private String label = "";
    private OnProgressChangedListener listener;

    public interface OnProgressChangedListener {
        void onProgressChanged(int progress);
    }

    public EqView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float stroke = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());

        circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth(stroke);
        circlePaint.setColor(Color.LTGRAY);

        progressPaint = new Paint(circlePaint);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
        textPaint.setColor(Color.BLACK);
    }

    public Paint getTextPaint() {
        return textPaint;
    }

    public void setLabel(String label) {
        this.label = label;
        invalidate();
    }

    /**
     * Only redraws; the listener is told of user turns alone, so callers apply the value themselves.
     */
    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public void setOnProgressChangedListener(OnProgressChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy) - circlePaint.getStrokeWidth();
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);

        canvas.drawArc(oval, START_ANGLE, SWEEP_ANGLE, false, circlePaint);
        // The arc takes the label's colour, so it follows the fragment's theme colour.
        progressPaint.setColor(textPaint.getColor());
        canvas.drawArc(oval, START_ANGLE, SWEEP_ANGLE * progress / MAX, false, progressPaint);
        canvas.drawText(label, cx, cy - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Keeps the effect pager from taking the turn as a page swipe.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        if (event.getAction() != MotionEvent.ACTION_DOWN && event.getAction() != MotionEvent.ACTION_MOVE) {
            return true;
        }
        // Angle from the start of the arc, clockwise; the gap at the bottom snaps to the nearer end.
        float angle = (float) Math.toDegrees(Math.atan2(event.getY() - getHeight() / 2f, event.getX() - getWidth() / 2f));
        angle = (angle - START_ANGLE + 720f) % 360f;
        if (angle > SWEEP_ANGLE) {
            angle = angle > (SWEEP_ANGLE + 360f) / 2 ? 0 : SWEEP_ANGLE;
        }
        int value = Math.round(angle / SWEEP_ANGLE * MAX);
        if (value != progress) {
            progress = value;
            invalidate();
            if (listener != null) {
                listener.onProgressChanged(progress);
            }
        }
        return true;
    }
}
