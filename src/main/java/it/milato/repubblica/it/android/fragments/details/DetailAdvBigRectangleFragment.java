/*
 * Shows a big-rectangle ad for an article inside a container that is hidden when there is nothing
 * to show. The article comes either from the fragment arguments, read in onCreate and applied once
 * the view exists, or later from an AdvBigRectangleQueriedEvent on the bus, and both paths go
 * through updateView. The bus subscription lasts from onStart to onStop. The ad view kept in
 * adView is destroyed in onDestroy.
 */
package it.milato.repubblica.it.android.fragments.details;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.squareup.otto.Subscribe;

import it.milato.repubblica.it.android.R;
import it.milato.repubblica.it.android.core.Functions;
import it.milato.repubblica.it.android.core.RepubblicaApplication;
import it.milato.repubblica.it.android.events.AdvBigRectangleQueriedEvent;
import it.milato.repubblica.it.android.models.config.GoogleMobileAdsItem;
import it.milato.repubblica.it.android.models.display.Article;
import it.zenvolio.library.fragments.SynBaseFragment;
import it.zenvolio.library.providers.SynBusProvider;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Use this fragment container a adv big rectangle entry. In this class there is a container used to center the
 * ads into it.
 */
public class DetailAdvBigRectangleFragment extends SynBaseFragment {

    /**
     * Read from the arguments in onCreate; stays null when the no-argument factory was used, so
     * the container starts hidden until an event brings an article.
     */
    @Nullable
    private Article mArticle;

    /**
     * Holds the view returned by the last populateAdView call, so the next update passes it back
     * in and onDestroy can destroy it.
     */
    PublisherAdView adView;


    /**
     * allocation helper (following android suggestions)
     * <p/>
     * With this method we will create the instance of the fragment
     *
     * @return the new fragment
     */
    public static DetailAdvBigRectangleFragment newInstance() {
        // No arguments are set here, so mArticle stays null and the ad waits for a bus event.
        return new DetailAdvBigRectangleFragment();
    }

    @SuppressWarnings("unused")
    public static DetailAdvBigRectangleFragment newInstance(@NotNull final Article article) {
        DetailAdvBigRectangleFragment fragment = new DetailAdvBigRectangleFragment();
        Bundle args = new Bundle();
        // Stored as Serializable and read back in onCreate under the same key.
        args.putSerializable(ARG_Article, article);
        fragment.setArguments(args);
        return fragment;
    }

    // Constructor
    public DetailAdvBigRectangleFragment() {
        // Required empty public constructor
    }

    /**
     * Assigned in onCreateView; updateView dereferences it, so updateView must not run before the
     * view is created.
     */
    LinearLayout advContainer;

    private static final String ARG_Article = "DetailAdvBigRectangleFragment.advArticle";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mArticle = (Article) getArguments().getSerializable(ARG_Article);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Events reach advReady only between onStart and onStop; onCreateView runs before onStart,
        // so advContainer already exists when an event arrives.
        SynBusProvider.getBus().register(this);
    }

    @Override
    public void onStop() {
        SynBusProvider.getBus().unregister(this);

        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Null when no ad was ever populated, for example with no article or no ad config.
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.entry_adv_bigrectangle, null);

        advContainer = (LinearLayout) view.findViewById(R.id.adv_container);

        // Applies the argument article as soon as the container exists; a null article hides it.
        updateView(mArticle);

        return view;
    }

    /**
     * Event bus listener
     *
     * @param event
     */
    @Subscribe
    public void advReady(AdvBigRectangleQueriedEvent event) {
        // Each event replaces the shown ad with one for the event's article, even if an argument
        // article was already shown.
        updateView(event.article);
    }

    /**
     * Show or hide the view depending on the data state.
     *
     * @param article
     */
    private void updateView(@Nullable Article article) {
        // Three outcomes: a null article hides the container; a missing application container
        // hides it; a container without an advBigRectangle item leaves it visible but populates
        // nothing.
        if (article != null) {
            advContainer.setVisibility(View.VISIBLE);

            if (RepubblicaApplication.getInstance().getContainer() != null) {

                GoogleMobileAdsItem bigRectangleAdv = RepubblicaApplication.getInstance().getContainer().config.advBigRectangle;

                if (bigRectangleAdv != null) {
                    // The article's contentUrl goes to the ad setup together with the config item
                    // and the previous adView, and the returned view replaces the field.
                    adView = Functions.populateAdView(mContext, adView, advContainer, bigRectangleAdv, article.contentUrl);
                }

            } else {
                advContainer.setVisibility(View.GONE);
            }

        } else {
            advContainer.setVisibility(View.GONE);
        }
    }
}
