/*
 * An IntentService that, for each non-null intent delivered to it, only writes an error-level log
 * entry.
 */
package it.milato.repubblica.it.android.services;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

public class UrlResolverService extends IntentService {
	public UrlResolverService() {
		super("UrlResolverService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			Log.e("Received", "received intent");
		}
	}
}
