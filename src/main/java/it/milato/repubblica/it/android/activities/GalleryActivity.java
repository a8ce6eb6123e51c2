/*
 * Opens a single gallery from a URL passed either as the data of an ACTION_VIEW intent or as the
 * DETAIL_URL extra. splitUrl splits that URL into a base path and a final file name. DetailRequest
 * receives both and runs on a dedicated uncached SpiceManager, keyed by the hash of their
 * concatenation. The manager is started in onStart and asked to stop in onStop, and
 * DetailRequestListener hides the loading indicator and then shows either a GalleryFragment or a
 * toast.
 */
package it.milato.repubblica.it.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import it.milato.repubblica.it.android.R;
import it.milato.repubblica.it.android.fragments.GalleryFragment;
import it.milato.repubblica.it.android.models.detail.Detail;
import it.milato.repubblica.it.android.spice.requests.DetailRequest;
import it.milato.repubblica.it.android.spice.services.RepubblicaUncachedSpiceService;

import org.jetbrains.annotations.Nullable;

public class GalleryActivity extends RepubblicaBaseDetailActivity {
    /**
     * URL per il caricamento del dettaglio.
     */
    public static final String DETAIL_URL = "detail_url";

    private String mBaseUrl;
    private String mUrl;
    private SpiceManager mSpiceManagerUncached;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frame);
		setCustomActionBarBackButton();

        // Created in onCreate, so onStart and onStop always find a manager to start or stop.
        mSpiceManagerUncached = new SpiceManager(RepubblicaUncachedSpiceService.class);

        Intent intent = getIntent();

        if(intent != null)
        {
            String action = intent.getAction();

            if (action != null && action.equals(Intent.ACTION_VIEW))
            {
                // Deep links carry the URL as intent data; other launches pass it as the
                // DETAIL_URL extra.
                splitUrl(intent.getData().toString());
            }
            else
            {
                splitUrl(intent.getStringExtra(DETAIL_URL));
            }
        }

        showLoading();

        DetailRequest detailSpicerequest = new DetailRequest(mBaseUrl, mUrl);
        // The key hashes the base and the file name joined without the slash between them; for
        // "a/b/c.json" that is the hash of "a/bc.json".
        mSpiceManagerUncached.execute(detailSpicerequest, (mBaseUrl + mUrl).hashCode(), -1L, new DetailRequestListener());
    }

    @Override
    public void onStart() {
        super.onStart();
        mSpiceManagerUncached.start(this);
    }

    @Override
    public void onStop() {
        // shouldStop is called only if the manager actually started.
        if(mSpiceManagerUncached.isStarted()){
            mSpiceManagerUncached.shouldStop();
        }
        super.onStop();
    }

    /**
     * classe per la gestione della risposta del server per il dettaglio
     */
    private class DetailRequestListener implements RequestListener<Detail> {

        public DetailRequestListener() {}

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            // Both callbacks first hide the loading indicator shown in onCreate.
            hideLoading();
            Toast.makeText(GalleryActivity.this, "Impossibile caricare la galleria", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onRequestSuccess(Detail detail)
        {
            hideLoading();
            replaceContent(GalleryFragment.newInstance(detail));
        }
    }

    private void splitUrl(@Nullable String completeUrl)
    {
        if (completeUrl != null) {
            completeUrl = completeUrl.replace(" ", "%20");
        }
        // A null or empty URL leaves mBaseUrl empty and mUrl unchanged.
        mBaseUrl = "";

        if(completeUrl != null && !completeUrl.isEmpty()) {
            mBaseUrl = completeUrl.replace("repubblica://", "http://");

            if (mBaseUrl.endsWith("/")) {
                mBaseUrl = mBaseUrl.substring(0, mBaseUrl.length()-1);
                mUrl = "content.json";
            } else {
                int lastPos = mBaseUrl.lastIndexOf("/");
                mUrl = mBaseUrl.substring(lastPos + 1);
                mBaseUrl = mBaseUrl.substring(0, lastPos);
            }
        }
    }
}
