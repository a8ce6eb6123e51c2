/*
 * Shows a photo-gallery detail screen whose Detail and optional top-read article list arrive
 * through the arguments bundle. The first onCreateView builds the whole screen once and caches it:
 * a gallery pager as a child fragment, a masthead ad slot, title, date and summary, a
 * big-rectangle ad slot, and a top-read container at the end. Later calls only detach and return
 * the cached view. After the activity is created it gets a KruxResponse, through a KruxManager
 * request or one already stored, and then records the gallery opening with Krux and WebTrekk. The
 * host must implement DetailInteractionListener, and tracking runs only when the host is a
 * DetailActivity.
 */
package it.milato.repubblica.it.android.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.akquinet.android.androlog.Log;

import it.milato.repubblica.it.android.R;
import it.milato.repubblica.it.android.activities.DetailActivity;
import it.milato.repubblica.it.android.core.AnswersUtils;
import it.milato.repubblica.it.android.core.Functions;
import it.milato.repubblica.it.android.core.KruxUtils;
import it.milato.repubblica.it.android.core.RepubblicaApplication;
import it.milato.repubblica.it.android.core.WebTrekkUtils;
import it.milato.repubblica.it.android.fragments.details.DetailAdvBigRectangleFragment;
import it.milato.repubblica.it.android.fragments.details.DetailAdvMastHeadFragment;
import it.milato.repubblica.it.android.fragments.details.DetailArticleTopReadContainerFragment;
import it.milato.repubblica.it.android.fragments.details.DetailGalleryFragment;
import it.milato.repubblica.it.android.fragments.listeners.DetailInteractionListener;
import it.milato.repubblica.it.android.models.detail.Category;
import it.milato.repubblica.it.android.models.detail.Detail;
import it.milato.repubblica.it.android.models.display.Article;
import it.milato.repubblica.it.android.models.krux.KruxManager;
import it.milato.repubblica.it.android.models.krux.model.KruxResponse;
import it.zenvolio.library.fragments.SynBaseFragment;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * use the {@link GalleryFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class GalleryFragment extends SynBaseFragment implements KruxManager.KruxListener {
    /**
     * Bundle keys written by the factories and read back in onCreate.
     */
    private static final String ARG_Detail = "GalleryFragment.detail";
    private static final String ARG_TopReadArticles = "GalleryFragment.topReadArticles";

    /**
     * Leaves the top-read key unset, so onCreate reads null for it and that null is passed on to
     * DetailArticleTopReadContainerFragment.newInstance.
     */
    public static GalleryFragment newInstance(@NotNull final Detail pDetail) {
        final GalleryFragment fragment = new GalleryFragment();
        final Bundle args = new Bundle();
        args.putSerializable(ARG_Detail, pDetail);
        fragment.setArguments(args);
        return fragment;
    }
    public static GalleryFragment newInstance(@NotNull final Detail pDetail, @NotNull final ArrayList<Article> topReadArticles) {
        final GalleryFragment fragment = new GalleryFragment();
        final Bundle args = new Bundle();
        args.putSerializable(ARG_Detail, pDetail);
        args.putSerializable(ARG_TopReadArticles, topReadArticles);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Cached root view: once it is non-null, the UI counts as built and every later onCreateView
     * returns this same view.
     */
    private View mView;
    private DetailInteractionListener mListener;
    private DetailActivity mActivity;


    private Detail mDetail;
    private LinearLayout mScrollContainer;
    @Nullable private ArrayList<Article> mTopReadArticles;
    @Nullable private View mTopReadContainer;
    @Nullable private DetailArticleTopReadContainerFragment mArticleTopReadFragment;
    @Nullable private View mMastHeadPlaceHolder;
    @Nullable private View mBigRectanglePlaceHolder;
    @Nullable private DetailAdvMastHeadFragment mAdvMastHeadFragment;
    @Nullable private DetailAdvBigRectangleFragment mAdvBigRectFragment;
    @Nullable private DetailGalleryFragment mGalleryFragment;


    public GalleryFragment() {}

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mDetail = (Detail) getArguments().getSerializable(ARG_Detail);
            mTopReadArticles = (ArrayList<Article>) getArguments().getSerializable(ARG_TopReadArticles);
            // Casts unconditionally here, while onActivityCreated checks the host type before
            // assigning this field again.
            mActivity = (DetailActivity) getActivity();
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        Log.v(this, "onCreateView");
        return loadUiIfNecessary(inflater, container);
    }
    /* _____________ UI _________________________*/

    private View loadUiIfNecessary(final LayoutInflater inflater, final ViewGroup container){
        // A reused view may still sit in its old parent, and Android throws IllegalStateException
        // when a view that has a parent is added to another one, so it is detached first.
        if(mView != null){
            final ViewParent parent = mView.getParent();
            if(parent instanceof ViewGroup){
                final ViewGroup viewGroup = (ViewGroup) parent;
                viewGroup.removeView(mView);
            }
        }else{
            // Inflated without a parent; the framework attaches the returned view to the container
            // itself.
            final View view = inflater.inflate(R.layout.fragment_photogallery, null);
            mScrollContainer = (LinearLayout) view.findViewById(R.id.container);
            // Must run after onAttach, because setFragmentTitle calls mListener.
            setFragmentTitle();
            addGalleryPagerIfNecessary();
            // The null checks keep any existing placeholder and ad fragment instance, so no second
            // placeholder is added to mScrollContainer.
            if(mMastHeadPlaceHolder == null){
                mMastHeadPlaceHolder = Functions.addPlaceholderView(mContext, mScrollContainer);
            }
            if(mAdvMastHeadFragment == null){
                mAdvMastHeadFragment = DetailAdvMastHeadFragment.newInstance();
            }
            // Ad fragments go through the activity's fragment manager, using the placeholder view
            // ids, while the gallery pager uses the child manager. commit only schedules the
            // transaction, so it runs after this view has been returned.
            getActivity().getSupportFragmentManager().beginTransaction()
                    .replace(mMastHeadPlaceHolder.getId(), mAdvMastHeadFragment)
                    .commit();
            if(mBigRectanglePlaceHolder == null){
                mBigRectanglePlaceHolder = Functions.addPlaceholderView(mContext, mScrollContainer, true);
            }
            if(mAdvBigRectFragment == null){
                mAdvBigRectFragment = DetailAdvBigRectangleFragment.newInstance();
            }
            getActivity().getSupportFragmentManager().beginTransaction()
                    .replace(mBigRectanglePlaceHolder.getId(), mAdvBigRectFragment)
                    .commit();

            final TextView titleTv = (TextView) view.findViewById(R.id.title_bold);
            titleTv.setVisibility(View.VISIBLE);
            titleTv.setText(Html.fromHtml(mDetail.title));
            final TextView dateTv = (TextView) view.findViewById(R.id.date_tv);
            dateTv.setText(mDetail.formatDate());

            final TextView summaryTv = (TextView) view.findViewById(R.id.summary_georgia);
            summaryTv.setVisibility(View.VISIBLE);
            summaryTv.setText(mDetail.parseSummary());

            // Called last, so the top-read container is added to mScrollContainer after both ad
            // placeholders.
            addTopReadContainerIfNecessary();
            mView = view;
        }
        return mView;
    }
    private void addGalleryPagerIfNecessary(){
        if(mGalleryFragment == null){
            mGalleryFragment = DetailGalleryFragment.newInstance(mDetail, mActivity.getArticleUrlForTracking());
        }
        // Replaces whatever sits in R.id.galleryPager. The id belongs to this fragment's layout
        // and is looked up through this fragment's child fragment manager.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.galleryPager, mGalleryFragment).commit();
    }
    /**
     * Builds a full-width, wrap-height FrameLayout once, appends it to mScrollContainer and fills
     * it with the top-read fragment.
     */
    private void addTopReadContainerIfNecessary(){
        if(mTopReadContainer == null){
            mTopReadContainer = new FrameLayout(mContext);
            final FrameLayout.LayoutParams layoutparams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            mTopReadContainer.setLayoutParams(layoutparams);

            // A runtime-generated id gives the new FrameLayout an id that the replace call below
            // can target.
            int viewId = RepubblicaApplication.getInstance().generateViewId();
            mTopReadContainer.setId(viewId);
            Log.v("ViewID", getClass().getSimpleName() + " is adding a view with ID: " + viewId);

            mScrollContainer.addView(mTopReadContainer);
        }
        if(mArticleTopReadFragment == null){
            mArticleTopReadFragment = DetailArticleTopReadContainerFragment.newInstance(mTopReadArticles);
        }
        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(mTopReadContainer.getId(), mArticleTopReadFragment)
                .commit();
    }


    /// listener
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host that does not implement the interface fails at attach time with a
        // ClassCastException that names the activity.
        try {
            mListener = (DetailInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement DetailInteractionListener");
        }
    }


    /**
     * Only the first category flagged primary sets the activity title. With no primary category,
     * or a null detail or category list, the title is left unchanged.
     */
    private void setFragmentTitle() {
        if(mDetail != null && mDetail.categories != null)
            for(Category c : mDetail.categories){
                if(c.primary){
                    mListener.onChangeActivityTitle(c.name);
                    break;
                }
            }
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final Activity activity = getActivity();
        // When kruxResponse is already set by an earlier onPathReceived, no new request is made
        // and tracking runs at once.
        if(activity instanceof DetailActivity){
            mActivity = (DetailActivity) getActivity();
            if(kruxResponse == null){
                // KruxManager reports back asynchronously through onPathReceived, which stores the
                // response and tracks.
                final KruxManager km = new KruxManager(getActivity(), RepubblicaApplication.getInstance().getContainer().KruxConfig);
                km.setListener(this);
                km.getKruxUrl(mActivity.getArticleUrlForTracking());
            }else{
                trackAperturaDettaglio();
            }
        }
    }

    // #region Krux
    private KruxResponse kruxResponse;
    /**
     * KruxListener callback, and the only place kruxResponse is assigned.
     */
    @Override
    public void onPathReceived(KruxResponse kruxResponse) {
        this.kruxResponse = kruxResponse;
        trackAperturaDettaglio();
    }
    private void trackAperturaDettaglio() {
        // Nothing is tracked, and the activity fields stay unchanged, when the response is missing
        // or its section tracking path is empty.
        if(kruxResponse != null){
            if(!TextUtils.isEmpty(kruxResponse.getSectionTrackingPath())){
                final String finalSection = kruxResponse.getSectionTrackingPath();
                // Writes the activity's analytics section and Answers content type before the
                // WebTrekk call, which builds its action from the activity's source and article id
                // plus the Krux section tracking path.
                mActivity.mRepubblicaAnalyticsSection = kruxResponse.getSectionForSource();
                KruxUtils.trackDetailFotogallery(mDetail, kruxResponse.getSectionRawPath());
                mActivity.setAnswersContentType(AnswersUtils.AnswersContentType.PHOTO_GALLERY);
                WebTrekkUtils.trackAction(mContext, WebTrekkUtils.getAperturaDettaglioFotogalleria(mContext, mActivity.getSourceFortracking(), finalSection, mActivity.getArticleIdForTracking()), WebTrekkUtils.getParametersWitnCK10AsLogged(mContext, mActivity.mRepubblicaAnalyticsSender));

            }
        }
    }
    // #endregion

}
