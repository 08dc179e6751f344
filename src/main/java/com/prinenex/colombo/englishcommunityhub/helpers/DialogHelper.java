/*
 * Builds and shows alert dialogs with a single button. OK has a null listener, so tapping it only
 * dismisses the dialog.
 */
package com.prinenex.colombo.englishcommunityhub.helpers;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.appcompat.app.AlertDialog;

public class DialogHelper {

    // Prevent instantiation
    private DialogHelper(){}

    /**
     * A tip with an icon, closed with OK.
     */
    public static void showTipDialog(Activity activity, String title, String text, Drawable icon) {
        new AlertDialog.Builder(activity)
                .setIcon(icon)
                .setTitle(title)
                .setMessage(text)
                .setPositiveButton("OK", null)
                .show();
    }

    public static void simpleAlertDialog(Context context, String title, String text) {
        // The context must be able to show a window, such as an Activity; the application context
        // cannot.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(text)
                .setPositiveButton("OK", null)
                .show();
    }
}
