// Stand-in for BounceView (hari.bounceview, not served here): a press animation.
package hari.bounceview;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.OvershootInterpolator;

public final class BounceView {

    private BounceView() {}

    /**
     * The view shrinks to 90% while pressed and springs back on release or cancel. The touch is
     * not consumed, so clicks still arrive.
     */
    @SuppressLint("ClickableViewAccessibility")
    public static void addAnimTo(View view) {
        view.setOnTouchListener((v, event) -> {
            int action = event.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) scale(v, 0.9f, 100);
            else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) scale(v, 1f, 250);
            return false;
        });
    }

    /** Shrinking is linear; growing back overshoots a little, like a spring. */
    private static void scale(View v, float to, long millis) {
        v.animate().scaleX(to).scaleY(to).setDuration(millis).setInterpolator(to < 1f ? null : new OvershootInterpolator()).start();
    }
}
