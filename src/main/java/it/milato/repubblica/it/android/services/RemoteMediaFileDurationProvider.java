/*
 * Looks up the duration of a media file at a URL on a background thread with
 * MediaMetadataRetriever and reports it to a listener. Each getDuration call starts a new
 * AsyncTask, which reads the url field when it runs. onPostExecute then calls requestSuccess with
 * the duration text, or requestFailed when the lookup gave nothing.
 */
package it.milato.repubblica.it.android.services;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import java.util.HashMap;

public class RemoteMediaFileDurationProvider {


	public interface RemoteMediaFileDurationProviderListener {
		/**
		 * Receives the METADATA_KEY_DURATION value as text, which the platform gives in
		 * milliseconds.
		 */
		void requestSuccess(String duration);
		void requestFailed();
	}

	private RemoteMediaFileDurationProviderListener listener;
	private String url;

	public RemoteMediaFileDurationProvider(String url, RemoteMediaFileDurationProviderListener listener) {
		this.listener = listener;
		this.url = url;
	}

	public void setFileUrl(String url) {
		this.url = url;
	}

	public void getDuration() {
		new ConnectionTask().execute();
	}

	private class ConnectionTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... unused) {
			String result = null;
			MediaMetadataRetriever mmr = new MediaMetadataRetriever();
			try {
				if (Build.VERSION.SDK_INT >= 14) {
					// From API 14 on, the overload that takes request headers is used, with an
					// empty header map.
					mmr.setDataSource(url, new HashMap<String, String>());
				} else {
					mmr.setDataSource(url);
				}
				result = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			} catch (Exception ex) {
				// a failed lookup leaves the result null and is reported as requestFailed
			} finally {
				try {
					mmr.release();
				} catch (Exception ignored) {
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(String response) {
			if (!TextUtils.isEmpty(response)) {
				listener.requestSuccess(response);
			} else {
				listener.requestFailed();
			}
		}
	}

}
