/*
 * Shows the detail of a video article: a large image, title, summary and a play button, followed
 * by ad slots, Taboola recommendations and a top-read list. Each of these extra sections is a
 * separate fragment placed by the activity's fragment manager into a placeholder view appended to
 * the scroll container. The factory methods pack the article, an optional pre-roll URL and an
 * optional top-read list into the arguments, and onCreate unpacks them. onCreate also starts a
 * Taboola request, and its response is posted on the bus. When the host is a DetailActivity,
 * onActivityCreated wires the play button and asks Krux for a section path. When that path
 * arrives, the view of the video is tracked through Krux, Answers and WebTrekk. A pre-roll URL
 * received later through AdvPreRollQueriedEvent rebinds the play button. The built view is cached
 * in mView and reused by later onCreateView calls.
 */
package it.milato.repubblica.it.android.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;

import de.akquinet.android.androlog.Log;

import it.milato.repubblica.it.android.R;
import it.milato.repubblica.it.android.activities.DetailActivity;
import it.milato.repubblica.it.android.activities.VideoPlayerActivity;
import it.milato.repubblica.it.android.core.AnswersUtils;
import it.milato.repubblica.it.android.core.Functions;
import it.milato.repubblica.it.android.core.KruxUtils;
import it.milato.repubblica.it.android.core.NielsenUtils;
import it.milato.repubblica.it.android.core.RepubblicaApplication;
import it.milato.repubblica.it.android.core.WebTrekkUtils;
import it.milato.repubblica.it.android.events.AdvPreRollQueriedEvent;
import it.milato.repubblica.it.android.fragments.details.DetailAdvBigRectangleFragment;
import it.milato.repubblica.it.android.fragments.details.DetailAdvMastHeadFragment;
import it.milato.repubblica.it.android.fragments.details.DetailArticleTopReadContainerFragment;
import it.milato.repubblica.it.android.fragments.details.TaboolaRelatedArticlesContainerFragment;
import it.milato.repubblica.it.android.fragments.listeners.DetailInteractionListener;
import it.milato.repubblica.it.android.models.config.Container;
import it.milato.repubblica.it.android.models.display.Article;
import it.milato.repubblica.it.android.models.krux.KruxManager;
import it.milato.repubblica.it.android.models.krux.model.KruxResponse;
import it.milato.repubblica.it.android.models.taboola.TaboolaManager;
import it.milato.repubblica.it.android.models.taboola.model.TaboolaArticle;
import it.milato.repubblica.it.android.models.taboola.model.TaboolaResponse;
import it.zenvolio.library.core.SynUtility;
import it.zenvolio.library.fragments.SynBaseFragment;
import it.zenvolio.library.providers.SynBusProvider;
import it.zenvolio.library.providers.SynPicassoProvider;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Implements KruxListener so that onPathReceived receives the Krux section data requested in
 * onActivityCreated.
 */
public class VideoFragment extends SynBaseFragment implements KruxManager.KruxListener
{
    // Arguments keys -------------------------------------------------------------------------------------------------------
    private static final String ARG_Article = "VideoFragment.article";
    private static final String ARG_PreRollUrl = "VideoFragment.preRollUrl";
    private static final String ARG_TopReadArticles = "VideoFragment.topReadArticles";

    @Nullable
    private DetailInteractionListener mListener;
    /**
     * Stays null until Krux replies. onActivityCreated checks it to decide between sending a new
     * request and tracking straight away.
     */
    private KruxResponse kruxResponse;

    // UI Variables ---------------------------------------------------------------------------------------------------------------

    private View mView;
    /**
     * Set only when the host is a DetailActivity. Tracking runs only through that branch or
     * through the KruxManager started in it, so mActivity is assigned before
     * trackAperturaDettaglioVideo uses it.
     */
    private DetailActivity mActivity;

    @NotNull
    private Article mArticle;

    private ImageButton mPlayVideo;
    @Nullable
    private String mPreRollVideoUrl;
    @Nullable
    private ArrayList<Article> mTopReadArticles;
    @Nullable
    private String mArticleIdForTracking;

    // Fragment Placeholdeers Containers
    private LinearLayout mScrollContainer;
    @Nullable
    private View mMastHeadPlaceHolder;
    @Nullable
    private View mBigRectanglePlaceHolder;
    @Nullable
    private View mTaboolaContainer;
    @Nullable
    private View mTopReadContainer;


    // Fragments
    @Nullable
    private DetailAdvMastHeadFragment mAdvMastHeadFragment;
    @Nullable
    private DetailAdvBigRectangleFragment mAdvBigRectFragment;
    @Nullable
    private TaboolaRelatedArticlesContainerFragment mArticleTaboolaFragment;

    @Nullable
    private TaboolaResponse mTaboolaRecommends;

    @Nullable
    private DetailArticleTopReadContainerFragment mArticleTopReadFragment;

    /**
     * use factory method newInstance.
     *
     * @param pArticle the video article to show
     * @return A new instance of fragment VideoFragment.
     */

    public static VideoFragment newInstance(Article pArticle)
    {
        // Delegates with no top-read list and no pre-roll URL, so neither key is written to the
        // arguments.
        return newInstance(pArticle, null, null);
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param pArticle        the video article to show
     * @param topReadArticles articles for the TopRead column/list
     * @return A new instance of fragment VideoFragment.
     */
    public static VideoFragment newInstance(@NotNull Article pArticle, @NotNull ArrayList<Article> topReadArticles)
    {
        return newInstance(pArticle, topReadArticles, null);
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param pArticle        the video article to show
     * @param topReadArticles articles for the TopRead column/list, optional
     * @param preRollUrl      pre-roll video url, optional
     * @return A new instance of fragment VideoFragment.
     */
    public static VideoFragment newInstance(@NotNull Article pArticle, @Nullable ArrayList<Article> topReadArticles, @Nullable String preRollUrl)
    {
        VideoFragment fragment = new VideoFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_Article, pArticle);
        // Optional values are left out of the bundle. In onCreate, the missing keys then read back
        // as null.
        if (preRollUrl != null)
        {
            args.putString(ARG_PreRollUrl, preRollUrl);
        }
        if (topReadArticles != null)
        {
            args.putSerializable(VideoFragment.ARG_TopReadArticles, topReadArticles);
        }
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (getArguments() != null)
        {
            mArticle = (Article) getArguments().getSerializable(ARG_Article);
            mPreRollVideoUrl = getArguments().getString(ARG_PreRollUrl);
            mTopReadArticles = (ArrayList<Article>) getArguments().getSerializable(VideoFragment.ARG_TopReadArticles);

        }

        // retrieve the recommended articles from Taboola
        Container container = RepubblicaApplication.getInstance().getContainer();

        // The callback stores every response. It posts only non-null ones on the bus, so
        // subscribers never receive a null TaboolaResponse.
        TaboolaManager taboolaManager = new TaboolaManager(getActivity(), container.TaboolaConfig, new TaboolaManager.TaboolaListener()
        {
            @Override
            public void onRecommendationsReceived(TaboolaResponse taboolaResponse)
            {
                mTaboolaRecommends = taboolaResponse;
                if(taboolaResponse != null)
                {
                    SynBusProvider.getBus().post(mTaboolaRecommends);
                }
            }
        });

        // The source type and position are set before the request starts, so that the request uses
        // them.
        taboolaManager.setSourceType(TaboolaManager.SourceType.VIDEO);
        taboolaManager.setPosition(TaboolaManager.Position.BELOW_PLAYER);
        taboolaManager.getRecommendationsTask(mArticle.uniqueUrl, TaboolaManager.RaccomandationType.VIDEO);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        Log.v(this, "onCreateView");
        return loadUiIfNecessary(inflater, container);
    }

    private View loadUiIfNecessary(LayoutInflater inflater, ViewGroup container)
    {
        // On reuse, the cached view is removed from its old parent, because a view can have only
        // one parent and re-adding it would throw IllegalStateException.
        if (mView != null)
        {
            ViewParent parent = mView.getParent();
            if (parent instanceof ViewGroup)
            {
                ViewGroup vg = (ViewGroup) parent;
                vg.removeView(mView);
            }
        }
        else
        {
            // Built only once per fragment instance; later calls return the same view tree.
            View view = inflater.inflate(R.layout.fragment_video, null);
            mScrollContainer = (LinearLayout) view.findViewById(R.id.container);

            ImageView mImgLarge = (ImageView) view.findViewById(R.id.imgLarge);
            mPlayVideo = (ImageButton) view.findViewById(R.id.play_btn);

            // the video title
            TextView mTitleTv = (TextView) view.findViewById(R.id.title_bold);
            TextView mSummaryTv = (TextView) view.findViewById(R.id.summary_georgia);

            // gather the meta data of the article
            mTitleTv.setVisibility(View.VISIBLE);
            // Title and summary are HTML, so they are rendered through Html.fromHtml rather than
            // shown as raw markup.
            mTitleTv.setText(Html.fromHtml(mArticle.title));

            // add mast head
            if (mMastHeadPlaceHolder == null)
            {
                // add spacing view
                Functions.addPlaceholderView(mContext, mScrollContainer, true);

                // add mast head throw ad
                mMastHeadPlaceHolder = Functions.addPlaceholderView(mContext, mScrollContainer);
            }

            // Child fragments are created once and kept, so a rebuilt layout places the same
            // instances again.
            if (mAdvMastHeadFragment == null)
            {
                mAdvMastHeadFragment = DetailAdvMastHeadFragment.newInstance();
            }

            // Uses the activity's fragment manager, not the child manager, to put the ad into the
            // placeholder by its id.
            getActivity().getSupportFragmentManager().beginTransaction().replace(mMastHeadPlaceHolder.getId(), mAdvMastHeadFragment).commit();

            // get main image
            Picasso p = SynPicassoProvider.getPicasso(mContext);

            String url = mArticle.imageUrl;
            // TextUtils.isEmpty covers both null and "", so an article without an image leaves the
            // ImageView unloaded.
            if (!TextUtils.isEmpty(url))
            {
                // The image is scaled to fit inside a box as wide as the screen and as tall as
                // images_pager_height, keeping its aspect ratio.
                p.load(url).centerInside().resize(SynUtility.getScreenWidth(mContext), mContext.getResources().getDimensionPixelSize(R.dimen.images_pager_height)).into(mImgLarge);
            }

            mSummaryTv.setVisibility(View.VISIBLE);
            mSummaryTv.setText(Html.fromHtml(mArticle.summary));
            // add big rectangle adv

            if (mBigRectanglePlaceHolder == null)
            {
                mBigRectanglePlaceHolder = Functions.addPlaceholderView(mContext, mScrollContainer, true);
            }

            if (mAdvBigRectFragment == null)
            {
                mAdvBigRectFragment = DetailAdvBigRectangleFragment.newInstance();
            }

            getActivity().getSupportFragmentManager().beginTransaction().replace(mBigRectanglePlaceHolder.getId(), mAdvBigRectFragment).commit();


            // set activity title
            setFragmentTitle();

            // The order of the calls is the on-screen order: each container is appended to the
            // LinearLayout, so Taboola follows the big rectangle and the top-read list comes last.
            addTaboolaContainerIfNecessary();

            addTopReadContainerIfNecessary();

            mView = view;
        }
        return mView;
    }

    private void addTaboolaContainerIfNecessary()
    {
        // The container gets a generated id because the fragment transaction needs a view id to
        // target.
        if (mTaboolaContainer == null)
        {
            mTaboolaContainer = new FrameLayout(mContext);

            // prepare layout params
            FrameLayout.LayoutParams layoutparams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            mTaboolaContainer.setLayoutParams(layoutparams);

            // generate id
            int id = RepubblicaApplication.getInstance().generateViewId();
            mTaboolaContainer.setId(id);
            Log.v("ViewID", getClass().getSimpleName() + " is adding a view with ID: " + id);

            mScrollContainer.addView(mTaboolaContainer);

        }

        if (mArticleTaboolaFragment == null)
        {
            // mTaboolaRecommends may still be null here if the request from onCreate has not
            // completed. The bus post is the other path by which the response is delivered.
            mArticleTaboolaFragment = TaboolaRelatedArticlesContainerFragment.newInstance(mTaboolaRecommends);
        }

        // show taboola
        if(getActivity() != null)
        {
            getActivity().getSupportFragmentManager().beginTransaction().replace(mTaboolaContainer.getId(), mArticleTaboolaFragment).commit();
        }
    }

    private void addTopReadContainerIfNecessary()
    {
        if (mTopReadContainer == null)
        {
            mTopReadContainer = new FrameLayout(mContext);

            // prepare layout params
            FrameLayout.LayoutParams layoutparams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            mTopReadContainer.setLayoutParams(layoutparams);

            // generate id
            int id = RepubblicaApplication.getInstance().generateViewId();
            mTopReadContainer.setId(id);
            Log.v("ViewID", getClass().getSimpleName() + " is adding a view with ID: " + id);

            // add container to the mScrollContainer
            mScrollContainer.addView(mTopReadContainer);

        }

        if (mArticleTopReadFragment == null)
        {
            // A null mTopReadArticles, from the one-argument factory, is passed on unchanged.
            mArticleTopReadFragment = DetailArticleTopReadContainerFragment.newInstance(mTopReadArticles);
        }

        getActivity().getSupportFragmentManager().beginTransaction().replace(mTopReadContainer.getId(), mArticleTopReadFragment).commit();
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // The listener is kept only for a DetailActivity host; with any other host,
        // setFragmentTitle does nothing.
        if (activity instanceof DetailActivity)
        {
            mListener = (DetailInteractionListener) activity;
        }
    }


    // fragment life cycle
    @Override
    public void onResume()
    {
        Log.i(this, "onResume");
        super.onResume();

        SynBusProvider.getBus().register(this);

    }

    @Override
    public void onPause()
    {
        Log.i(this, "onPause");

        // Unregisters before super.onPause, mirroring onResume, so that no bus events are handled
        // while the fragment is paused.
        SynBusProvider.getBus().unregister(this);

        super.onPause();
    }


    @Override
    public void onDetach()
    {
        super.onDetach();

        // mPlayVideo is null if the view was never built. Any exception thrown while clearing it
        // is caught and ignored.
        try
        {
            mListener = null;
            mPlayVideo.setOnClickListener(null);
        }
        catch (Exception e)
        {
        }
    }

    private void setFragmentTitle()
    {
        // The title is the article's section with its first letter capitalized.
        if (mListener != null)
            mListener.onChangeActivityTitle(Functions.capitalizeFirstLetter(mArticle.service.section, false));
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // track
        Activity activity = getActivity();
        // The play button and tracking are wired only inside a DetailActivity; with any other
        // host, the button has no click listener.
        if(activity instanceof DetailActivity)
        {
            mActivity = (DetailActivity) getActivity();

            // set tag id analytics
            mArticleIdForTracking = mActivity.getArticleIdForTracking();

            // The first binding may have a null pre-roll URL; advPreRollReady rebinds the button
            // once one arrives.
            updateVideoPlayView(mArticle, mPreRollVideoUrl, mArticleIdForTracking);

            // When a Krux response is already held from an earlier pass, tracking runs at once
            // without a new request.
            if (kruxResponse == null)
            {
                KruxManager kruxManager = new KruxManager(getActivity(), RepubblicaApplication.getInstance().getContainer().KruxConfig);
                kruxManager.setListener(this);
                kruxManager.getKruxUrl(mActivity.getArticleUrlForTracking());
            }
            else
            {
                trackAperturaDettaglioVideo();
            }
        }

    }


    private void trackAperturaDettaglioVideo()
    {
        // check that we have a valid kruxresponse object, if not there's no point in tracking
        if (kruxResponse != null && !TextUtils.isEmpty(kruxResponse.getSectionTrackingPath()))
        {
            String section = kruxResponse.getSectionTrackingPath();

            // set krux section value
            mActivity.mRepubblicaAnalyticsSection = kruxResponse.getSectionForSource();

            // set krux sender
            String dynamicSender = mActivity.mRepubblicaAnalyticsSender;
            // If the article came from a Taboola recommendation, the WebTrekk sender is "taboola";
            // otherwise it is the sender the activity already holds.
            if (mArticle != null && mArticle.originalObject != null && mArticle.originalObject instanceof TaboolaArticle)
            {
                dynamicSender = "taboola";
            }

            if (mContext != null)
            {
                // krux
                KruxUtils.trackDetailVideo(mArticle, kruxResponse.getSectionRawPath());

                // answers
                mActivity.setAnswersContentType(AnswersUtils.AnswersContentType.MOVIE);
                // The title is converted from HTML to plain text before it is logged.
                AnswersUtils.logContentView(Html.fromHtml(mArticle.title).toString(), AnswersUtils.AnswersContentType.MOVIE, mActivity.getShareUrl(), kruxResponse.getSectionRawPath());
                String dynamicSection = WebTrekkUtils.getAperturaDettaglioVideo(mContext, mActivity.getSourceFortracking(), section, mActivity.getArticleIdForTracking());


                WebTrekkUtils.trackAction(mContext, dynamicSection, WebTrekkUtils.getParametersWitnCK10AsLogged(mContext, dynamicSender));

            }
        }
    }

    // EVENTI SCATENATI DA BUS -------------------------------------------------------------------------------------------------

    @Subscribe
    public void advPreRollReady(AdvPreRollQueriedEvent event)
    {
        // Events with no instance or an empty URL are ignored, which keeps any pre-roll URL
        // already set.
        if (event.instance != null && !TextUtils.isEmpty(event.instance.contentURL))
        {
            mPreRollVideoUrl = event.instance.contentURL;
            updateVideoPlayView(mArticle, mPreRollVideoUrl, mArticleIdForTracking);
        }
    }

    private void updateVideoPlayView(@NotNull final Article article, @Nullable final String preRollVideoUrl, @Nullable final String articleIdForTracking)
    {
        // Replaces any earlier listener. The article, pre-roll URL and id are captured when the
        // listener is bound, but kruxResponse is read when the button is clicked.
        mPlayVideo.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // An article without a content URL shows an error toast instead of opening the
                // player.
                if (TextUtils.isEmpty(article.contentUrl))
                {
                    Toast.makeText(getActivity(), R.string.error_video_format, Toast.LENGTH_LONG).show();
                }
                else
                {
                    Intent i = new Intent(mContext, VideoPlayerActivity.class);

                    // prepare media info
                    i.putExtra("detail", NielsenUtils.convertArticleToVideoItem(article, articleIdForTracking));

                    // prepare media url
                    i.putExtra("video_url", article.contentUrl);

                    // if we have a preroll, insert it
                    if (preRollVideoUrl != null)
                    {
                        i.putExtra("preroll_video_url", preRollVideoUrl);
                    }

                    // prepare video section for krux and nielsen tracking
                    if (articleIdForTracking != null)
                    {
                        // The analytics extras are added only when an id is known. The section id
                        // is added only when a Krux response has also arrived.
                        i.putExtra("analytics_id", articleIdForTracking);
                        if (kruxResponse != null)
                        {
                            i.putExtra("analytics_section_id", kruxResponse.getSectionTrackingPath());
                        }
                    }

                    mContext.startActivity(i);
                }
            }
        });
    }

    @Override
    public void onPathReceived(KruxResponse response)
    {
        // The stored response is replaced, and tracking runs again each time a path is received.
        kruxResponse = response;
        trackAperturaDettaglioVideo();
    }
}
