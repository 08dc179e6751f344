package com.prinenex.colombo.englishcommunityhub.helpers;

import android.content.Context;
import android.content.res.TypedArray;

public class ThemeHelper {

    // Prevent instantiation
    private ThemeHelper(){}

    /**
     * Resolves a colour attribute, such as android.R.attr.textColorPrimary, in the context's theme.
     */
    public static int getThemeAttrColor(Context context, int attr) {
        TypedArray a = context.obtainStyledAttributes(new int[]{attr});
        try {
            return a.getColor(0, 0);
        } finally {
            a.recycle();
        }
    }
}
