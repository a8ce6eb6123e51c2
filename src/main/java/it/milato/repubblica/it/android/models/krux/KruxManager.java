/*
 * Looks up the Krux tracking path for a section by calling a mapping service off the main thread
 * and passing the parsed KruxResponse to a listener. The constructor parses the config's mapping
 * URL into a static RetrofitUrl. The background task hands that URL's base URL and file path to
 * KruxRestInterface. getKruxUrl starts a GetKruxUrlTask, and its result, or null on failure,
 * reaches the listener on the main thread.
 */
package it.milato.repubblica.it.android.models.krux;

import android.content.Context;
import android.os.AsyncTask;

import it.milato.repubblica.it.android.core.RepubblicaApplication;
import it.milato.repubblica.it.android.models.RetrofitUrl;
import it.milato.repubblica.it.android.models.config.KruxConfig;
import it.milato.repubblica.it.android.models.krux.model.KruxResponse;

/**
 * Classe di gestione utilizzata per mantenere i path di tracciamento Krux
 */
public class KruxManager {

    /**
     * Static, so the last manager built with a non-null config sets the endpoint used by every
     * instance's tasks.
     */
    private static RetrofitUrl kruxServiceUrl;
    private Context context;
    private KruxConfig kruxConfig;
    private KruxListener mListener;

    public interface KruxListener {
        void onPathReceived(KruxResponse response);
    }

    public KruxManager(Context context, KruxConfig conf) {
        if (conf != null) {
            this.context = context;
            this.kruxConfig = conf;
            kruxServiceUrl = RetrofitUrl.parseFrom(conf.getMappingUrl());
        }
    }

    public KruxManager(Context context, KruxConfig conf, KruxListener listener) {
        this(context, conf);
        this.setListener(listener);
    }

    public void setListener(KruxListener listener) {
        this.mListener = listener;
    }

    public void getKruxUrl(String sectionTrackingPath) {
        getKruxUrlTask(sectionTrackingPath);
    }

    private void getKruxUrlTask(String sectionTrackingPath) {
        // With a listener but no config, null is delivered at once and no task starts.
        if (mListener != null && this.kruxConfig == null) {
            mListener.onPathReceived(null);
        } else {
            new GetKruxUrlTask().execute(sectionTrackingPath);
        }
    }

    class GetKruxUrlTask extends AsyncTask<String, String, KruxResponse> {

        @Override
        protected KruxResponse doInBackground(String... params) {

            KruxResponse response = null;
            for (int i = 0; i < params.length; i++) {
                String sectionTrackingPath = params[i];
                // Any exception while building the interface or making the call is swallowed,
                // leaving response null for the listener.
                try {
                    KruxRestInterface kruxRestInterface = RepubblicaApplication.repubblicaRetrofitFactory.getKruxInterface(kruxServiceUrl.baseUrl);
                    response = kruxRestInterface.getKruxUrl(kruxServiceUrl.filePath, sectionTrackingPath);
                } catch (Exception ex) {
                    // nothing
                }
                break; // mi interessa solo il primo
            }
            return response;
        }

        @Override
        protected void onPostExecute(KruxResponse result) {
            super.onPostExecute(result);

            // The listener is read when the task finishes, so a listener set after getKruxUrl but
            // before completion still gets the result.
            if (mListener != null) {
                mListener.onPathReceived(result);
            }
        }
    }
}
