package com.prinenex.colombo.englishcommunityhub.helpers;

import android.view.View;

public class AnimHelper {

    private static final long ROTATION_DURATION = 300;

    // Prevent instantiation
    private AnimHelper(){}

    /**
     * Turns the view half a turn when toggled and back to 0 when not, animated or at once.
     */
    public static void rotateView(View view, boolean toggled, boolean animate) {
        float rotation = toggled ? 180f : 0f;
        if (animate) view.animate().rotation(rotation).setDuration(ROTATION_DURATION).start();
        else view.setRotation(rotation);
    }
}
