/*
 * Shows a full-screen ad before a detail page and tells the hosting DetailActivity when to move
 * on. onCreateView reads the interstitial config item; without one it posts onInterstitialEnd
 * straight away. Otherwise it builds a PublisherAdView that fills the frame and loads an ad, and
 * the ad listener ends the interstitial five seconds after a load, or at once when loading fails.
 * The activity is also kept as a DetailAdvInterstitialListener from onAttach or onResume until
 * onPause, and the ad view is destroyed with the fragment's view.
 */
package it.milato.repubblica.it.android.fragments.details;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import de.akquinet.android.androlog.Log;

import it.milato.repubblica.it.android.R;
import it.milato.repubblica.it.android.activities.DetailActivity;
import it.milato.repubblica.it.android.core.Functions;
import it.milato.repubblica.it.android.core.RepubblicaApplication;
import it.milato.repubblica.it.android.models.config.GoogleMobileAdsItem;
import it.zenvolio.library.fragments.SynBaseFragment;

public class DetailAdvInterstitialWebFragment extends SynBaseFragment {

    public static DetailAdvInterstitialWebFragment newInstance() {
        DetailAdvInterstitialWebFragment fragment = new DetailAdvInterstitialWebFragment();
        return fragment;
    }

    /**
     * Set from the activity in onAttach and onResume and cleared in onPause; the end signal below
     * is sent by casting getActivity() to DetailActivity.
     */
    private DetailAdvInterstitialListener mListener;

    private FrameLayout mInterstitialFrameLayout;

    private PublisherAdView mInterstitialAdView;

    // Constructor
    public DetailAdvInterstitialWebFragment() {
    }

    /**
     * Allocate the fragment, normally here when the activity
     * is attached.
     *
     * @param activity
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // An activity that does not implement the interface throws ClassCastException, which
            // is caught and logged, so the attach goes on with mListener left null.
            mListener = (DetailAdvInterstitialListener) activity;

        } catch (Exception e) {
            Log.e(this, "The activity must implement ArticleInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_adv_interstitial_web, null);

        mInterstitialFrameLayout = (FrameLayout) view.findViewById(R.id.interstitialFrameLayout);

        GoogleMobileAdsItem interstitialItem = null;

        // Both the application container and advIterstitial must be present; otherwise
        // interstitialItem stays null and the interstitial is skipped.
        if (RepubblicaApplication.getInstance().getContainer() != null &&
                RepubblicaApplication.getInstance().getContainer().config.advIterstitial != null) {
            interstitialItem = RepubblicaApplication.getInstance().getContainer().config.advIterstitial;
        }

        if (interstitialItem == null) {
            // Posting defers onInterstitialEnd until after onCreateView has returned the view, so
            // the activity is not told to move on while the fragment is still creating it.
            new Handler().post(new Runnable() {

                @Override
                public void run() {
                    // The instanceof check is also false for a null activity, so nothing happens
                    // if the fragment was detached before the runnable runs.
                    if (getActivity() instanceof DetailActivity) {
                        ((DetailActivity) getActivity()).onInterstitialEnd();
                    }
                }
            });
            return view;
        }

        // Built in code so that the ad unit and sizes can come from the config item.
        mInterstitialAdView = new PublisherAdView(getContext());

        // Both arguments are null here; how the request is built from them is up to
        // Functions.getPublisherAdRequest.
        PublisherAdRequest adRequest = Functions.getPublisherAdRequest(null,
                null);

        mInterstitialAdView.setAdUnitId(interstitialItem.getAdUnit());
        mInterstitialAdView.setAdSizes(interstitialItem.getAvailableSizes());
        mInterstitialFrameLayout.addView(mInterstitialAdView);

        // Layout params exist only after addView, which is why the size is set afterwards;
        // MATCH_PARENT on both sides makes the ad fill the frame.
        mInterstitialAdView.getLayoutParams().width = FrameLayout.LayoutParams.MATCH_PARENT;
        mInterstitialAdView.getLayoutParams().height = FrameLayout.LayoutParams.MATCH_PARENT;

        mInterstitialFrameLayout.setVisibility(View.VISIBLE);
        mInterstitialAdView.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // Redraws the ad view now that the creative has loaded.
                mInterstitialAdView.invalidate();

                // Keep the ad on screen for 5 seconds, then move on to the web page
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        // If the fragment was detached during the 5000 ms wait, getActivity() is
                        // null and the check skips the call.
                        if (getActivity() instanceof DetailActivity) {
                            ((DetailActivity) getActivity()).onInterstitialEnd();
                        }
                    }
                }, 5000);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);

                // A failed load ends the interstitial at once, with no wait.
                if (getActivity() instanceof DetailActivity) {
                    ((DetailActivity) getActivity()).onInterstitialEnd();
                }
            }
        });
        mInterstitialAdView.invalidate();
        // The listener is set before loading starts, so neither the loaded nor the failed callback
        // can be missed.
        mInterstitialAdView.loadAd(adRequest);

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Cleared while paused; onResume sets it again from the current activity.
        mListener = null;
    }

    @Override
    public void onDestroyView() {
        // Null when there was no interstitial config, because the ad view is then never created.
        if (mInterstitialAdView != null) {
            mInterstitialAdView.destroy();
            mInterstitialAdView = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();

        try {
            mListener = (DetailAdvInterstitialListener) getActivity();

        } catch (Exception e) {
            Log.e(this, "The activity must implement ArticleInteractionListener");
        }
    }

    /**
     * The attached activity MUST implements these methods
     * like an interface between activity and fragment.
     */
    public interface DetailAdvInterstitialListener {
        /**
         * Signals that the interstitial is done and the content can be shown.
         */
        void onInterstitialEnd();
    }
}
