/*
 * Shows a masthead ad for an article in a container that is hidden otherwise. The article arrives
 * from the arguments (read in onCreate, applied in onCreateView) or from an
 * AdvMastHeadArticleQueriedEvent on the bus, and both paths go through updateView. The ad is shown
 * only when the article's layout is advMastHead. The bus subscription lasts from onStart to
 * onStop, and adView is destroyed in onDestroy.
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
import it.milato.repubblica.it.android.events.AdvMastHeadArticleQueriedEvent;
import it.milato.repubblica.it.android.models.config.GoogleMobileAdsItem;
import it.milato.repubblica.it.android.models.display.Article;
import it.milato.repubblica.it.android.models.display.LayoutType;
import it.zenvolio.library.fragments.SynBaseFragment;
import it.zenvolio.library.providers.SynBusProvider;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Use this fragment container a adv masthead entry.
 */
public class DetailAdvMastHeadFragment extends SynBaseFragment {

    /**
     * Null when built with the no-argument factory; the container then stays hidden until an event
     * brings a masthead article.
     */
    @Nullable
    private Article mArticle;

    /**
     * Holds the view returned by populateAdView, so the next update passes it back in and
     * onDestroy can destroy it.
     */
    PublisherAdView adView;


    /**
     * allocation helper (following android suggestions)
     * <p/>
     * With this method we will create the instance of the fragment
     *
     * @return the new fragment
     */
    public static DetailAdvMastHeadFragment newInstance() {
        return new DetailAdvMastHeadFragment();
    }

    @SuppressWarnings("unused")
    public static DetailAdvMastHeadFragment newInstance(@NotNull final Article article) {
        DetailAdvMastHeadFragment fragment = new DetailAdvMastHeadFragment();
        Bundle args = new Bundle();
        // Stored as Serializable and read back in onCreate under the same key.
        args.putSerializable(ARG_Article, article);
        fragment.setArguments(args);
        return fragment;
    }

    // Constructor
    public DetailAdvMastHeadFragment() {
        // Required empty public constructor
    }

    /**
     * Assigned in onCreateView; updateView dereferences it, and the bus handler runs only after
     * onStart, by which time the view exists.
     */
    LinearLayout advContainer;

    private static final String ARG_Article = "DetailAdvMastHeadFragment.advArticle";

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

        // Events reach advReady only while the fragment is started.
        SynBusProvider.getBus().register(this);
    }

    @Override
    public void onStop() {
        SynBusProvider.getBus().unregister(this);

        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Null when no ad was ever populated.
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Set the main view of the fragment
        View view = inflater.inflate(R.layout.entry_adv_masthead, null);
        advContainer = (LinearLayout) view.findViewById(R.id.adv_container);

        // Applies the argument article as soon as the container exists.
        updateView(mArticle);

        return view;
    }

    /**
     * Event bus listener
     *
     * @param event
     */
    @Subscribe
    public void advReady(AdvMastHeadArticleQueriedEvent event) {
        // Each event replaces the shown ad; an event whose article does not have the advMastHead
        // layout hides the container.
        updateView(event.article);
    }

    /**
     * Show or hide the view depending on the data state.
     *
     * @param article
     */
    private void updateView(@Nullable Article article) {
        // A null article or any other layout hides the container; a matching article hides it too
        // when the application container is missing; with a container but no advMastHead item the
        // container stays visible and empty.
        if (article != null && article.layout == LayoutType.advMastHead) {
            advContainer.setVisibility(View.VISIBLE);

            if (RepubblicaApplication.getInstance().getContainer() != null) {

                GoogleMobileAdsItem mastheadAdv = RepubblicaApplication.getInstance().getContainer().config.advMastHead;

                if (mastheadAdv != null) {
                  // The article's contentUrl goes to the ad setup together with the config item
                  // and the previous adView, and the returned view replaces the field.
                  adView = Functions.populateAdView(mContext, adView, advContainer, mastheadAdv, article.contentUrl);
                }

            } else {
                advContainer.setVisibility(View.GONE);
            }

        } else {
            advContainer.setVisibility(View.GONE);
        }
    }
}
