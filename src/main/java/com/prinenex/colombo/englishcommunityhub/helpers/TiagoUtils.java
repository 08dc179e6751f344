/*
 * Groups device and app helpers: instance methods, reached through with(context), check installed
 * packages and open links, while the static ones send feedback mail, test connectivity and compute
 * a favorites limit. Each with call creates a new wrapper around the given Context, and nothing
 * else is shared between calls.
 */
package com.prinenex.colombo.englishcommunityhub.helpers;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;

import com.prinenex.colombo.englishcommunityhub.Config;
import com.prinenex.colombo.englishcommunityhub.R;

public class TiagoUtils {

    private final Context context;

    public static TiagoUtils with(Context context){
        return new TiagoUtils(context);
    }

    private TiagoUtils(Context context) {
        this.context = context;
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, and that
     * exception becomes false.
     */
    public boolean isPackageInstalled(String packagename) {
        try {
            context.getPackageManager().getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void emailDeveloper(Context context){

        Intent intent = new Intent(Intent.ACTION_SENDTO);
        // The (p) suffix is added only when Config reports a pro user, so the subject shows which
        // kind of user sent the mail.
        String subject = context.getResources().getString(R.string.app_name) + " v" + "1.2" + (Config.with(context).isProUser() ? "(p)" : "");
        intent.setData(Uri.parse("mailto:" + Uri.encode("developer@mail.example") + "?subject=" + Uri.encode(subject) + "&body=" + Uri.encode("Message:\n\n ")));
        context.startActivity(Intent.createChooser(intent, "Send mail..."));
    }

    public void openInExternalBrowser(String url){
        final Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            context.startActivity(intent);
        } catch(ActivityNotFoundException e) {
            // No app is set to view it: the system chooser says so instead of crashing
            context.startActivity(Intent.createChooser(intent, "Open with..."));
        }
    }

    public void goToGooglePlay(String packageName) {

        final Uri uri = Uri.parse("market://details?id=" + packageName);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            context.startActivity(intent);
        } catch(ActivityNotFoundException e) {
            // No app handles market links, fall back to the web page
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    public static boolean checkDataConnection(Context context) {
        final ConnectivityManager connectivityManager = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));

        // getActiveNetworkInfo returns null when there is no active network, so the null check
        // comes first and short-circuits the two later calls.
        return connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isAvailable() && connectivityManager.getActiveNetworkInfo().isConnected();
    }

    @SuppressWarnings("SameParameterValue")
    public static int getFavoritesByReputation(int reputation){

        // Integer division truncates: reputation 37 gives 5 + 3 = 8, 0 gives the base of 5, and
        // -15 gives 5 + (-1) = 4.
        return 5 + reputation / 10;
    }
}
