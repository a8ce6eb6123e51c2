/*
 * Shows a breaking-news item: title, upper-cased epithet and HTML summary, with an advertising
 * masthead fragment above them. Tapping the content opens the full breaking-news list. When hosted
 * by a DetailActivity, it asks KruxManager for a section path asynchronously, and onPathReceived
 * stores the response and runs detail-opening tracking through Krux, Answers and WebTrekk. The
 * inflated view is cached in mView and handed back on later onCreateView calls instead of being
 * built again.
 */
package it.milato.repubblica.it.android.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.akquinet.android.androlog.Log;

import it.milato.repubblica.it.android.R;
import it.milato.repubblica.it.android.activities.DetailActivity;
import it.milato.repubblica.it.android.activities.UltimoraListActivity;
import it.milato.repubblica.it.android.core.AnswersUtils;
import it.milato.repubblica.it.android.core.Functions;
import it.milato.repubblica.it.android.core.KruxUtils;
import it.milato.repubblica.it.android.core.RepubblicaApplication;
import it.milato.repubblica.it.android.core.WebTrekkUtils;
import it.milato.repubblica.it.android.fragments.details.DetailAdvMastHeadFragment;
import it.milato.repubblica.it.android.fragments.listeners.DetailInteractionListener;
import it.milato.repubblica.it.android.models.detail.Detail;
import it.milato.repubblica.it.android.models.display.Article;
import it.milato.repubblica.it.android.models.krux.KruxManager;
import it.milato.repubblica.it.android.models.krux.model.KruxResponse;
import it.zenvolio.library.fragments.SynBaseFragment;
import it.zenvolio.library.providers.SynBusProvider;

import org.jetbrains.annotations.Nullable;

public class DetailUltimoraFragment extends SynBaseFragment implements KruxManager.KruxListener {

    /**
     * Both newInstance overloads store their argument under this key, and onCreate reads it back
     * as an Article.
     */
    private static final String ARG_Article = "DetailUltimoraFragment.article";

    private TextView mTitle;
    private TextView mAbstract;
    private TextView mText;
    private ImageView mMoreIndicator;

    private @Nullable
    Article mArticle;

    private DetailInteractionListener mListener;

    private DetailActivity mActivity;

    /**
     * The placeholder and masthead fragment are created only once, so a rebuilt view does not
     * stack a second advert container.
     */
    private @Nullable View mMastHeadPlaceHolder;
    private @Nullable
    DetailAdvMastHeadFragment mAdvMastHeadFragment;
    private @Nullable View mView;

    private LinearLayout mScrollContainer;
    /**
     * Null until onPathReceived runs; while it stays null, each onCreateView sends a new path
     * request instead of tracking.
     */
    private KruxResponse kruxResponse;

    public static DetailUltimoraFragment newInstance(Detail pDetail) {
        DetailUltimoraFragment fragment = new DetailUltimoraFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_Article, pDetail);
        fragment.setArguments(args);
        return fragment;
    }

    public static DetailUltimoraFragment newInstance(Article article) {
        DetailUltimoraFragment fragment = new DetailUltimoraFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_Article, article);
        fragment.setArguments(args);
        return fragment;
    }

    public DetailUltimoraFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mArticle= (Article) getArguments().getSerializable(ARG_Article);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.v(this, "onCreateView");

        // Tracking needs mActivity, which is set only here, so no Krux request or tracking happens
        // under any other host activity.
        if (getActivity() instanceof DetailActivity) {
            mActivity = (DetailActivity) getActivity();

            if(kruxResponse==null) {
                KruxManager kruxManager = new KruxManager(getActivity(), RepubblicaApplication.getInstance().getContainer().KruxConfig);
                kruxManager.setListener(this);
                // The result arrives later through onPathReceived, because this fragment
                // registered itself as the listener on the line above.
                kruxManager.getKruxUrl(mArticle.service.getReferrerUrl());
            }else{
                // A response kept from an earlier view creation lets tracking run again at once,
                // without a new request.
                trackAperturaDettaglio();
            }
        }

        return loadUiIfNecessary(inflater, container);
    }

    @Override
    public void onActivityCreated(@android.support.annotation.Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private View loadUiIfNecessary(LayoutInflater inflater, ViewGroup container) {
        // A cached view may still sit in its old container, and Android refuses to add a view that
        // already has a parent, so it is detached first.
        if (mView != null) {
            final ViewParent parent = mView.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(mView);
            }
        } else {

            View view = inflater.inflate(R.layout.fragment_detail_ultimora, null);

            // Enables onCreateOptionsMenu, which inflates the detail menu.
            setHasOptionsMenu(true);

            mTitle = (TextView) view.findViewById(R.id.detail_ultimora_title);
            mAbstract = (TextView) view.findViewById(R.id.detail_ultimora_abstract);
            mText = (TextView) view.findViewById(R.id.detail_ultimora_text);
            mMoreIndicator = (ImageView) view.findViewById(R.id.ultimora_indicator);

			mScrollContainer	= (LinearLayout) view.findViewById(R.id.scroll_content);

            view.findViewById(R.id.contentContainer).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getActivity(), UltimoraListActivity.class);
                            startActivity(intent);
                        }
                    }
            );

            // This relies on mListener, which onAttach has already set because attach comes before
            // view creation.
            setFragmentTitle();

            if(mMastHeadPlaceHolder == null)
            {
                // The placeholder's id becomes the container id for the fragment transaction
                // below.
                mMastHeadPlaceHolder = Functions.addPlaceholderView(mContext, mScrollContainer);

                if(mAdvMastHeadFragment == null)
                    mAdvMastHeadFragment = DetailAdvMastHeadFragment.newInstance();

                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(mMastHeadPlaceHolder.getId(), mAdvMastHeadFragment).commit();
            }
            if(mArticle != null) {
                // Html.fromHtml turns entities and tags into plain text for the title; the summary
                // keeps its spans because its toString is not taken.
                mTitle.setText(Html.fromHtml(mArticle.title).toString());
                mAbstract.setText(Html.fromHtml(mArticle.epithet).toString().toUpperCase());
                mText.setText(Html.fromHtml(mArticle.summary));
                mMoreIndicator.setVisibility(View.VISIBLE);
                // mutate gives this view its own copy of the drawable, so the blue tint does not
                // spread to other users of the same resource.
                mMoreIndicator.getDrawable().mutate().setColorFilter(getActivity().getResources().getColor(R.color.blue_rplus), PorterDuff.Mode.SRC_ATOP);
            }

            mView = view;
        }

        return mView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement DetailInteractionListener fails here with a message
            // that names the activity.
            mListener = (DetailInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement DetailInteractionListener");
        }
    }

    private void setFragmentTitle() {
        // The title is always the sport text, and it is set only when an article is present.
        if (mArticle != null)
            mListener.onChangeActivityTitle(getResources().getString(R.string.sport_text));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.menu_detail_article, menu);
    }

    @Override
    public void onResume() {
        super.onResume();
        SynBusProvider.getBus().register(this);
    }

    @Override
    public void onPause() {
        SynBusProvider.getBus().unregister(this);
        super.onPause();
    }

    private void trackAperturaDettaglio() {
        // Does nothing unless the response carries a non-empty section tracking path; with one,
        // the analytics section goes on the activity before the three trackers use it.
        if(kruxResponse!=null && !TextUtils.isEmpty(kruxResponse.getSectionTrackingPath())) {
            String section=kruxResponse.getSectionTrackingPath();

            mActivity.mRepubblicaAnalyticsSection=kruxResponse.getSectionForSource();

            KruxUtils.trackUltimoraArticle(mArticle, kruxResponse.getSectionRawPath());
            mActivity.setAnswersContentType(AnswersUtils.AnswersContentType.BREAKING);
            AnswersUtils.logContentView(Html.fromHtml(mArticle.title).toString(), AnswersUtils.AnswersContentType.BREAKING, mActivity.getShareUrl(), kruxResponse.getSectionRawPath());

            WebTrekkUtils.trackAction(
                    mContext,
                    WebTrekkUtils.getAperturaDettaglio(
                            mContext,
                            mActivity.getSourceFortracking(),
                            section,
                            mArticle.articleId),
                    WebTrekkUtils.getParametersWitnCK10AsLogged(
                            mContext,
                            mActivity.mRepubblicaAnalyticsSender));
        }
    }

    @Override
    public void onPathReceived(KruxResponse response) {
        // Stores the response so that a later onCreateView tracks directly instead of requesting
        // again.
        kruxResponse=response;
        trackAperturaDettaglio();
    }
}
