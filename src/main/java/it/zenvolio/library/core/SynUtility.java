/*
 * Static helpers for a share dialog, the screen width and turning HTML into plain text.
 * sharePlainText finds the activities that accept a plain-text ACTION_SEND, drops Facebook's own
 * app from them, and shows a list with a fixed Facebook entry on top. The click handler maps the
 * tapped position back to the matching target.
 */
package it.zenvolio.library.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.Html;

import java.util.ArrayList;
import java.util.List;

public class SynUtility {

    private static final String FACEBOOK_PACKAGE = "com.facebook.katana";

    /**
     * Shares a url through the target the user picks. Facebook is always offered first and is
     * handed to the listener (its app takes no plain text); the other entries are the apps that
     * take a plain-text share, which is sent to the chosen one.
     */
    public static void sharePlainText(final Activity activity, final String url, final ShareWithFacebookListener facebookListener) {
        final Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, url);

        PackageManager packageManager = activity.getPackageManager();
        final List<ActivityInfo> targets = new ArrayList<ActivityInfo>();
        List<CharSequence> labels = new ArrayList<CharSequence>();
        // Index 0 is the Facebook entry, so labels sit one place ahead of targets: with targets
        // [A, B] the list reads Facebook, A, B, and tapping B gives which 2 and targets.get(1).
        labels.add("Facebook");
        for (ResolveInfo resolveInfo : packageManager.queryIntentActivities(shareIntent, 0)) {
            if (!FACEBOOK_PACKAGE.equals(resolveInfo.activityInfo.packageName)) {
                targets.add(resolveInfo.activityInfo);
                labels.add(resolveInfo.loadLabel(packageManager));
            }
        }

        new AlertDialog.Builder(activity)
                .setTitle("Condividi")
                .setItems(labels.toArray(new CharSequence[labels.size()]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            facebookListener.shareWithFacebook(url);
                        } else {
                            ActivityInfo target = targets.get(which - 1);
                            // Naming the package and class sends the intent straight to the chosen
                            // activity, with no system chooser.
                            shareIntent.setClassName(target.packageName, target.name);
                            activity.startActivity(shareIntent);
                        }
                    }
                })
                .show();
    }

    public static int getScreenWidth(Context context) {
        // Raw pixels, not dp, taken from the current display metrics.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static String stripHtml(String html) {
        // trim removes the whitespace left around the text once the tags are gone.
        return Html.fromHtml(html).toString().trim();
    }

    public interface ShareWithFacebookListener {
        void shareWithFacebook(String url);
    }
}
