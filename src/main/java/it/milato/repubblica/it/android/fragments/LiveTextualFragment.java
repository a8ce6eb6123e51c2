/*
 * Builds a live-text detail screen from a serialized Detail and a list of top-read articles passed
 * as fragment arguments. onCreate restores both and picks the screen title from the first primary
 * category. onCreateView inflates the shared detail layout and calls loadUi, which fills the
 * header views directly and then appends child fragments to the scroll container in order: an ad
 * masthead, one DetailLiveTextualFragment per item parsed from the detail's JSON content, and a
 * top-read block last. The host activity must implement DetailInteractionListener, because loadUi
 * reports the title through it; onStart sends a tracking action only when the host is a
 * DetailActivity.
 */
package it.milato.repubblica.it.android.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;

import de.akquinet.android.androlog.Log;

import it.milato.repubblica.it.android.R;
import it.milato.repubblica.it.android.activities.DetailActivity;
import it.milato.repubblica.it.android.core.Functions;
import it.milato.repubblica.it.android.core.RepubblicaApplication;
import it.milato.repubblica.it.android.core.WebTrekkUtils;
import it.milato.repubblica.it.android.fragments.details.DetailAdvMastHeadFragment;
import it.milato.repubblica.it.android.fragments.details.DetailArticleTopReadContainerFragment;
import it.milato.repubblica.it.android.fragments.details.DetailLiveTextualFragment;
import it.milato.repubblica.it.android.fragments.listeners.DetailInteractionListener;
import it.milato.repubblica.it.android.models.detail.Category;
import it.milato.repubblica.it.android.models.detail.Detail;
import it.milato.repubblica.it.android.models.detail.LiveTextualItem;
import it.milato.repubblica.it.android.models.display.Article;
import it.zenvolio.library.core.SynUtility;
import it.zenvolio.library.fragments.SynBaseFragment;
import it.zenvolio.library.providers.SynPicassoProvider;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class LiveTextualFragment extends SynBaseFragment {

    /**
     * Bundle keys under which newInstance stores the two arguments and onCreate reads them back.
     */
    private static final String ARG_Detail = "LiveTextualFragment.detail";
    private static final String ARG_TopReadArticles = "LiveTextualFragment.topReadArticles";

    /**
     * Filled in onCreate from the arguments; it stays null when the fragment has no arguments.
     */
    @Nullable private Detail mDetail;
    @Nullable private ArrayList<Article> mTopReadArticles;

    private DetailInteractionListener mListener;

    private LinearLayout mScrollContainer;

    private View mView;
    /**
     * Name of the first primary category, or an empty string when there is none; it stays null if
     * no Detail was supplied.
     */
    private String mFragmentTitle;
    /**
     * Frame added at the top of the scroll container to hold the masthead fragment.
     */
    private View mMastHeadPlaceHolder;

    public LiveTextualFragment() {
    }

    /**
     * Factory method
     *
     * @return a new instance of LiveTextualFragment
     */
    public static LiveTextualFragment newInstance(@NotNull Detail pDetail, @NotNull ArrayList<Article> topReadArticles) {
        // Both values go into the arguments bundle, so they survive the framework re-creating the
        // fragment through the empty constructor.
        LiveTextualFragment fragment = new LiveTextualFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_Detail, pDetail);
        args.putSerializable(ARG_TopReadArticles, topReadArticles);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mDetail = (Detail) getArguments().getSerializable(ARG_Detail);
            // The unchecked cast matches the ArrayList that newInstance stored under this key.
            mTopReadArticles = (ArrayList<Article>) getArguments().getSerializable(ARG_TopReadArticles);
        }

        if(mDetail != null){
            // The title is computed once, before any view exists, so loadUi and onStart both read
            // the same value.
            mFragmentTitle = createFragmentTitle(mDetail);
        }

        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.fragment_detail, null);

        // Every section that loadUi adds is appended to this LinearLayout, so the order of the
        // calls sets the on-screen order.
        mScrollContainer = (LinearLayout) mView.findViewById(R.id.container);

        RelativeLayout mQuickReturnPlaceHolder = (RelativeLayout) mView.findViewById(R.id.quick_return_view);
        // This screen does not use the quick-return bar, so it is hidden.
        mQuickReturnPlaceHolder.setVisibility(View.GONE);

        // Runs on every view creation; it calls mListener, which onAttach has already set by this
        // point.
        loadUi();

        return mView;
    }

    @Override
    public void onStart() {
        super.onStart();
        FragmentActivity activity = getActivity();

        if (activity instanceof DetailActivity) {
            DetailActivity repubblicaDetailActivity = ((DetailActivity) activity);
            // The tracking key combines the activity's source, the category title and the article
            // id.
            String mWebTrekkKey = WebTrekkUtils.getAperturaDettaglioDiretta(repubblicaDetailActivity, repubblicaDetailActivity.getSourceFortracking(), mFragmentTitle, repubblicaDetailActivity.getArticleIdForTracking());
            WebTrekkUtils.trackAction(mContext, mWebTrekkKey, WebTrekkUtils.getParametersWitnCK10AsLogged((DetailActivity) activity, ((DetailActivity) activity).mRepubblicaAnalyticsSender));
        }
    }

    /**
     * Fills the header from mDetail and adds the child sections; it runs inside onCreateView, so
     * it assumes mScrollContainer and mView are set.
     */
    private void loadUi() {
        setFragmentTitle();
        // The placeholder is added before any other section, which keeps the masthead at the top
        // of the container.
        mMastHeadPlaceHolder = Functions.addPlaceholderView(mContext, mScrollContainer);
        // Children go to the child fragment manager, and any left from an earlier view are removed
        // first. Each commit is asynchronous, and the target container must already be attached
        // to the view tree.
        FragmentManager fragmentManager = getChildFragmentManager();
        removeChildSections(fragmentManager);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        DetailAdvMastHeadFragment mastHeadFragment = DetailAdvMastHeadFragment.newInstance();
        transaction.replace(mMastHeadPlaceHolder.getId(), mastHeadFragment).commit();

        Picasso picasso = SynPicassoProvider.getPicasso(mContext);
        // Only the first media is used. The image is hidden only when there are no medias; a first
        // media with an empty href leaves the view visible with nothing loaded into it.
        if (mDetail != null && mDetail.medias != null && mDetail.medias.size() > 0) {
            String imageUrl = mDetail.medias.get(0).href;
            if (!TextUtils.isEmpty(imageUrl)) {
                // The image is scaled to fit within screen width by the large-entry height,
                // keeping its aspect ratio.
                picasso.load(imageUrl).centerInside().resize(SynUtility.getScreenWidth(mContext), mContext.getResources().getDimensionPixelSize(R.dimen.images_entry_large_height)).into((ImageView) mView.findViewById(R.id.header_image));
            }

        } else {
            mView.findViewById(R.id.header_image).setVisibility(View.GONE);
        }

        TextView titleTV = (TextView) mView.findViewById(R.id.title_bold);
        titleTV.setVisibility(View.VISIBLE);
        // The title may contain HTML markup, so it is rendered with Html.fromHtml rather than set
        // as plain text.
        titleTV.setText(Html.fromHtml(mDetail.title));

        TextView authorTV = (TextView) mView.findViewById(R.id.author_tv);
        if (TextUtils.isEmpty(mDetail.author)) {
            authorTV.setVisibility(View.GONE);
        } else {
            // The author keeps only its text: HTML is stripped before display.
            authorTV.setText(SynUtility.stripHtml(mDetail.author));
        }

        TextView dateTV = (TextView) mView.findViewById(R.id.date_tv);
        dateTV.setText(mDetail.formatDate());

        TextView summaryTV = (TextView) mView.findViewById(R.id.summary_georgia);

        String summary = mDetail.parseSummary();
        // TextUtils.isEmpty is true for both null and "", and in either case the summary view is
        // hidden.
        if(TextUtils.isEmpty(summary)){
            summaryTV.setVisibility(View.GONE);
        } else {
            summaryTV.setVisibility(View.VISIBLE);
            summaryTV.setText(summary);
        }

        Gson gson = new Gson();
        // The anonymous TypeToken subclass keeps the generic type List<LiveTextualItem>, which
        // erasure would otherwise lose, so Gson can build typed items.
        Type type = new TypeToken<List<LiveTextualItem>>() {
        }.getType();

        // contentWithPlaceholder holds a JSON array of live items; the check below skips a null
        // result.
        List<LiveTextualItem> liveTextualItems = gson.fromJson(mDetail.contentWithPlaceholder, type);
        if(liveTextualItems != null && liveTextualItems.size() > 0){
            // Each item gets its own frame in list order; for example, three items add three
            // frames after the masthead placeholder, and the top-read frame then comes last.
            for(LiveTextualItem liveTextualItem : liveTextualItems){
                addLiveTextualContentSection(liveTextualItem);
            }
        }

        addTopReadContainerSection();
    }

    /**
     * Wraps one live item in a full-width, wrap-content frame and places a
     * DetailLiveTextualFragment in it.
     */
    private void addLiveTextualContentSection(LiveTextualItem liveTextualItem) {
        FrameLayout mFrameLayout = new FrameLayout(mContext);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mFrameLayout.setLayoutParams(layoutParams);
        // Each frame needs its own id, because replace looks up its container by id; the frame is
        // added to the container before the commit so the lookup can find it.
        int viewId = RepubblicaApplication.getInstance().generateViewId();
        mFrameLayout.setId(viewId);
        Log.v("ViewID", getClass().getSimpleName() + " is adding a view with ID: " + viewId);
        mScrollContainer.addView(mFrameLayout);

        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        DetailLiveTextualFragment liveTextualFragment = DetailLiveTextualFragment.newInstance(liveTextualItem);
        // Each item is committed in its own asynchronous transaction.
        transaction.replace(viewId, liveTextualFragment).commit();
    }

    private void addTopReadContainerSection() {
        // No frame is added when the list is null or empty, so the screen simply ends after the
        // live items.
        if(mTopReadArticles != null && !mTopReadArticles.isEmpty()){
            FrameLayout mFrameLayout = new FrameLayout(mContext);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mFrameLayout.setLayoutParams(layoutParams);
            int viewId = RepubblicaApplication.getInstance().generateViewId();
            mFrameLayout.setId(viewId);
            Log.v("ViewID", getClass().getSimpleName() + " is adding a view with ID: " + viewId);
            mScrollContainer.addView(mFrameLayout);

            FragmentManager fragmentManager = getChildFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            DetailArticleTopReadContainerFragment nextArticleContainerFragment = DetailArticleTopReadContainerFragment.newInstance(mTopReadArticles);
            transaction.replace(viewId, nextArticleContainerFragment).commit();
        }

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The cast fails at attach time when the activity does not implement the listener, and
            // the rethrown exception names the activity.
            mListener = (DetailInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement DetailInteractionListener");
        }
    }

    /**
     * Returns the name of the first category flagged primary. For categories A (not primary), B
     * (primary), C (primary) it returns "B"; with no categories, or none primary, it returns "".
     */
    private String createFragmentTitle(@NotNull Detail detail){
        String title = "";
        if(detail.categories != null){
            for(Category category : detail.categories){
                if(category.primary){
                    title = category.name;
                    break;
                }
            }
        }
        return title;
    }

    private void setFragmentTitle(){
        // Passes the stored title to the host activity; mListener is set in onAttach.
        mListener.onChangeActivityTitle(mFragmentTitle);
    }

    /**
     * Removes every child fragment left over from an earlier view. The list may contain null
     * slots, which are skipped.
     */
    private void removeChildSections(FragmentManager fragmentManager) {
        List<Fragment> fragments = fragmentManager.getFragments();
        if (fragments == null || fragments.isEmpty()) {
            return;
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (Fragment fragment : fragments) {
            if (fragment != null) {
                transaction.remove(fragment);
            }
        }
        transaction.commit();
        // Running the removal right away ensures the old children are gone before loadUi commits
        // the new ones.
        fragmentManager.executePendingTransactions();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The refresh menu is inflated here because onCreate enabled the options menu.
        inflater.inflate(R.menu.menu_detail_refresh, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }
}
