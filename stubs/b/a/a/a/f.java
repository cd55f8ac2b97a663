// Stand-in for the showcase library of package b.a.a.a, which no registry here serves: one tour
// item, laid over the whole window, dimming all but its view, with its text and dismiss button.
package b.a.a.a;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class f extends LinearLayout {
    private final Rect hole = new Rect();
    private final Paint paint = new Paint();
    final Button dismissButton;

    f(Activity activity, View target, int padding, String text, String dismissText) {
        super(activity);
        setOrientation(VERTICAL);
        setWillNotDraw(false);
        // Touches stop here until the item is dismissed.
        setClickable(true);
        paint.setColor(0xCC000000);
        int[] location = new int[2];
        target.getLocationInWindow(location);
        hole.set(location[0] - padding, location[1] - padding,
                location[0] + target.getWidth() + padding, location[1] + target.getHeight() + padding);

        TextView textView = new TextView(activity);
        textView.setText(text);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(18);
        dismissButton = new Button(activity);
        dismissButton.setText(dismissText);
        addView(textView);
        addView(dismissButton);

        // The text goes on the side of the view that has more room.
        int height = activity.getWindow().getDecorView().getHeight();
        if (hole.centerY() < height / 2) {
            setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            setPadding(padding, hole.bottom + padding, padding, padding);
        } else {
            setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            setPadding(padding, padding, padding, height - hole.top + padding);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRect(0, 0, getWidth(), hole.top, paint);
        canvas.drawRect(0, hole.bottom, getWidth(), getHeight(), paint);
        canvas.drawRect(0, hole.top, hole.left, hole.bottom, paint);
        canvas.drawRect(hole.right, hole.top, getWidth(), hole.bottom, paint);
    }
}
