/*
 * Runs GCM registration or unregistration off the main thread and reports the outcome through a
 * listener. performAction starts a new AsyncTask for each call. doInBackground calls the matching
 * GoogleCloudMessaging method and, on success, calls registered or unregistered from that worker
 * thread. onPostExecute calls failed on the UI thread when the work threw. The registration token
 * is only logged and is not passed to the listener.
 */
package it.milato.repubblica.it.android.utilities;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

public class GoogleCloudMessagingHelper {

    private static String GCM_PARSE_SENDER_KEY = "YOUR_GCM_SENDER_ID";

    private Context context;
    private GCMHelperListener listener;

    public GoogleCloudMessagingHelper(Context context, GCMHelperListener listener) {
        Log.e("RECEIVEDRESPONSE","CREATED");
        this.context = context;
        this.listener = listener;

    }

    public void performAction(Action action) {
        new ConnectionTask().execute(action);
    }

    private class ConnectionTask extends AsyncTask<Action, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Action... params) {
            Boolean success = false;
            switch (params[0]) {

                case REGISTER:
                    try {
                        // register is a blocking network call, which is why it runs inside
                        // doInBackground.
                        String token = GoogleCloudMessaging.getInstance(context).register(GCM_PARSE_SENDER_KEY);
                        Log.e("NOTIFICATION", "registration result " + token);
                        // Success callbacks run on the background thread, not the UI thread, so a
                        // listener that touches views must switch threads itself.
                        listener.registered();
                        success = true;


                    } catch (Exception e) {
                        // Any exception, including one thrown by the listener's own callback,
                        // leaves success false, so failed is also reported afterwards.
                        e.printStackTrace();
                    }
                    break;
                case UNREGISTER:

                    try {
                        GoogleCloudMessaging.getInstance(context).unregister();
                        listener.unregistered();
                        success = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;


            }
            return success;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // onPostExecute runs on the UI thread, so failed is the only callback delivered there.
            if (!result)
                listener.failed();
        }
    }

    public interface GCMHelperListener {
        public void registered();

        public void unregistered();

        public void failed();

    }

    public static enum Action {
        REGISTER,
        UNREGISTER
    }

}
