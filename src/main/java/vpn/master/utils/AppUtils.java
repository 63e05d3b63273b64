/*
 * Static helpers for opening this app's store listing and for the fixed package list that a
 * server's apps mode can add to the VPN profile.
 */
package vpn.master.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import java.util.Arrays;
import java.util.List;

public class AppUtils {
    /** The apps that a server with apps mode 0 adds to the profile's app list. */
    private static final List<String> ALLOWED_APPS = Arrays.asList(
            "com.android.chrome", "com.android.vending", "com.google.android.youtube");

    /** Opens this app's page in the store app, or in the browser when no store app is there. */
    public static void openStorePage(Activity activity) {
        String id = activity.getPackageName();
        try {
            // The market scheme opens only when a store app handles it; otherwise startActivity
            // throws ActivityNotFoundException and the web address is used.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + id)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + id)));
        }
    }

    public static List<String> getAllowedApps() {
        return ALLOWED_APPS;
    }
}
