/*
 * Shows an update as an alert dialog whose button opens the update's store link, and persists the
 * update's exposure state around the display. showUpdateDialog records an exposure and saves the
 * update before building the dialog, then saves again after a click marks it seen. composeMessage
 * builds the dialog text.
 */
package it.milato.repubblica.it.android.models.updates;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import de.akquinet.android.androlog.Log;

import it.milato.repubblica.it.android.R;
import it.milato.repubblica.it.android.core.RepubblicaApplication;
import it.milato.repubblica.it.android.core.SharedPreferencesManager;
import it.milato.repubblica.it.android.models.profile.UserProfile;

public class UpdateDialog {
	

	private static String USERNAME_KEY = "Username: ";
	
	public static void showUpdateDialog(final Context mContext, final Update update) {

        if (update == null) {
            return;
        }

		// Nothing is shown or counted while getRequestedUserProfile reports false.
		if (!RepubblicaApplication.getInstance().getRequestedUserProfile()) {
			return;
		}

		// The exposure is counted and saved before the dialog appears, so a dismissed dialog still
		// uses up one showing.
		update.incrementExposure();

        SharedPreferencesManager.saveUpdate(mContext, update);

		int okMessage = R.string.update_update;

		// The button reads as an update when bundleId matches this app's own package; otherwise it
		// reads as free or buy, depending on isFreeApp.
		if (!update.checkIsCurrentAppUpdate()) {
			if (update.isFreeApp()) {
				okMessage = R.string.update_free;
			} else {
				okMessage = R.string.update_buy;
			}
		}

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				mContext);
		// set title
		alertDialogBuilder
				.setTitle(update.getTitle())
				.setMessage(composeMessage(update))
				.setIcon(R.drawable.ic_launcher)
				.setPositiveButton(okMessage,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int id) {
								// if this button is clicked, open stores
								Intent browserIntent = new Intent(
										"android.intent.action.VIEW",
										Uri.parse(update.getContentUrl()));
								
								// When a default browser component is found, the intent is pinned
								// to it; otherwise the system resolves the market URI itself.
								ComponentName compBrowser = RepubblicaApplication.getDefaultBrowser(mContext, update.getContentUrl());
								
								if (compBrowser != null) {
									browserIntent.setComponent(compBrowser);
								} else {
									Log.e("BROWSER", "no browser found");
								}

								mContext.startActivity(browserIntent);
                                update.setAlreadySeen();
                                SharedPreferencesManager.saveUpdate(mContext, update);
							}
						});

		AlertDialog dialog = alertDialogBuilder.create();

		dialog.show();		
	}

    public static String composeMessage(Update update) {
        UserProfile userProfile = RepubblicaApplication.getInstance().getUserProfile();

        String message = update.getBody();

        // Each check guards the next dereference. Example: body "New version", bodyExtra "Hello
        // #USERNAME#" and profile_id "abc" give "New version\nHello abc". With an empty
        // profile_id, the body is returned alone.
        if (userProfile != null && !TextUtils.isEmpty(update.getBodyExtra()) && userProfile.profile != null && !TextUtils.isEmpty(userProfile.profile.profile_id)) {
            message += "\n";
            String bodyExtra = update.getBodyExtra().replace(Update.USERNAME_PLACEHOLDER, userProfile.profile.profile_id);
            message += bodyExtra;
        }

        return message;
    }
}
