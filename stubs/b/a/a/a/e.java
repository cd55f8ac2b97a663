// Stand-in for the showcase library of package b.a.a.a, which no registry here serves: a tour
// that shows its items one after another, once per id.
package b.a.a.a;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class e {

    public interface a_2 {
        void a(f shownView, int position);
    }

    private final Activity activity;
    private final String id;
    private final SharedPreferences prefs;
    private final ArrayList<View> targets = new ArrayList<>();
    private final ArrayList<String> texts = new ArrayList<>();
    private final ArrayList<String> dismissTexts = new ArrayList<>();
    private i config = new i();
    private a_2 listener;
    private int position;

    public e(Activity activity, String id) {
        this.activity = activity;
        this.id = id;
        prefs = activity.getSharedPreferences("showcase_tours", Context.MODE_PRIVATE);
    }

    public void a(i config) {
        this.config = config;
    }

    public void a(View target, String text, String dismissText) {
        targets.add(target);
        texts.add(text);
        dismissTexts.add(dismissText);
    }

    public void a(a_2 listener) {
        this.listener = listener;
    }

    // Starts the tour, unless the one with this id was already finished.
    public void b() {
        if (!prefs.getBoolean(id, false)) {
            showNext();
        }
    }

    private void showNext() {
        if (position == targets.size()) {
            prefs.edit().putBoolean(id, true).apply();
            return;
        }
        final ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        decor.postDelayed(new Runnable() {
            @Override
            public void run() {
                final f view = new f(activity, targets.get(position), config.padding,
                        texts.get(position), dismissTexts.get(position));
                view.dismissButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        decor.removeView(view);
                        position++;
                        showNext();
                    }
                });
                decor.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                if (listener != null) {
                    listener.a(view, position);
                }
            }
        }, config.delay);
    }
}
