/*
 * Downloads the update list from one fixed JSON address on a background AsyncTask and hands it to
 * a listener on the UI thread. Call setListener before getRemoteUpdates. The listener fires only
 * when the request returned a non-null UpdatesResponse, so any exception during the download
 * produces no callback at all.
 */
package it.milato.repubblica.it.android.models.updates;

import android.content.Context;
import android.os.AsyncTask;

import it.milato.repubblica.it.android.core.RepubblicaApplication;
import it.milato.repubblica.it.android.models.RetrofitUrl;

public class RemoteUpdatesTask {

	public interface RemoteUpdatesListener {
		void onReceive(UpdatesResponse updates);
	}
	
	private RemoteUpdatesListener mListener;
	
	private Context mContext;

	public void setListener(RemoteUpdatesListener listener) {
		this.mListener = listener;
	}
	
	public void getRemoteUpdates(Context context) {
		this.mContext = context;
		new RequestTask().execute();
	}

	class RequestTask extends
			AsyncTask<Void, Integer, UpdatesResponse> {

		@Override
		protected UpdatesResponse doInBackground(Void... urls) {
			UpdatesResponse response = null;

			try {
                // The address is split into a base URL, which selects the Retrofit interface, and
                // a file path, which is passed to getUpdates.
                RetrofitUrl retrofitUrl = RetrofitUrl.parseFrom("https://updates.newsportal.example/app/updates-android.json");
                response = RepubblicaApplication.repubblicaRetrofitFactory.getRepubblicaJsonInterface(retrofitUrl.baseUrl).getUpdates(retrofitUrl.filePath);
			} catch (Exception e) {

			}

			return response;
		}

		@Override
		protected void onPostExecute(UpdatesResponse updates) {
			if (mListener != null && updates != null) {
				mListener.onReceive(updates);
			}
		}
	}
}
