/*
 * Shows the photos of one article detail in a swipeable ViewPager, taking the detail from the
 * arguments or fetching it by URL through an uncached RoboSpice request. onCreateView reads the
 * arguments, asks KruxManager for a tracking response through a callback, and wires the pager,
 * adapter and prev/next buttons. It then either loads the media directly or shows a loading view
 * until DetailRequestListener delivers the detail. With more than one photo the list gets a wrap
 * page at each end for endless paging, and the page listener jumps off those pages, updates the
 * counter and animates the pager height. Tracking of the first page waits for both the media and
 * the Krux response, and whichever comes second sends it.
 */
package it.milato.repubblica.it.android.fragments.details;

import android.animation.ValueAnimator;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.squareup.picasso.Picasso;

import it.milato.repubblica.it.android.R;
import it.milato.repubblica.it.android.activities.DetailActivity;
import it.milato.repubblica.it.android.core.AnswersUtils;
import it.milato.repubblica.it.android.core.Functions;
import it.milato.repubblica.it.android.core.KruxUtils;
import it.milato.repubblica.it.android.core.RepubblicaApplication;
import it.milato.repubblica.it.android.core.WebTrekkUtils;
import it.milato.repubblica.it.android.models.detail.Detail;
import it.milato.repubblica.it.android.models.detail.Media;
import it.milato.repubblica.it.android.models.krux.KruxManager;
import it.milato.repubblica.it.android.models.krux.model.KruxResponse;
import it.milato.repubblica.it.android.spice.requests.DetailRequest;
import it.milato.repubblica.it.android.spice.services.RepubblicaUncachedSpiceService;
import it.zenvolio.library.core.SynUtility;
import it.zenvolio.library.fragments.SynBaseFragment;
import it.zenvolio.library.providers.SynPicassoProvider;

import java.util.ArrayList;
import java.util.List;

public class DetailGalleryFragment extends SynBaseFragment {

    /**
     * Argument keys: the two factories store either ARG_Url or ARG_Detail, and the Krux URL in
     * both cases.
     */
    private static final String ARG_Url = "url";
    private static final String ARG_Detail = "detail";
    private static final String ARG_kruxUrl = "kruxUrl";

    private String mUrl;
    private Detail mDetail;
    private String kruxRequestUrl;
    /**
     * Filled by the KruxManager callback and null until then; trackPageOpen does nothing while it
     * is null.
     */
    private KruxResponse kruxResponse;

    /**
     * Cleared once page 0 has been laid out with a non-zero height, so the pager sizing in
     * instantiateItem runs only once per fragment.
     */
    private boolean mTrickAtFirstTime = true;
    /**
     * Starts empty, so the adapter reports zero pages until media load. After a multi-photo load
     * it holds the wrap-around list, whose index 0 and last index are the extra pages that the
     * page listener handles.
     */
    private List<Media> mMedias;
    private Button mNext;
    private Button mPrev;

    private GalleryPagerAdapter mAdapter;
    private ViewPager mPager;
    private TextView mGalleryCounterTv;
    private SpiceManager mSpiceManagerUncached;

    private View mLoading;

    /**
     * trackIfReady records that media loaded before the Krux response, so onPathReceived must send
     * the first-page tracking. tracked limits the Krux and Answers content-view logging to once
     * per fragment instance, while WebTrekk slide actions go out on every call.
     */
    private boolean trackIfReady = false;
    private boolean tracked = false;

    /**
     * Leaves the detail argument absent, so onCreateView takes the request path and fetches the
     * detail by this URL.
     */
    public static DetailGalleryFragment newInstance(String url, String kruxRequestUrl) {

        DetailGalleryFragment fragment = new DetailGalleryFragment();
        Bundle args = new Bundle();
        args.putString(ARG_Url, url);
        args.putString(ARG_kruxUrl, kruxRequestUrl);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Starts from an already loaded detail, so no network request is made for the media.
     */
    public static DetailGalleryFragment newInstance(Detail detail, String kruxRequestUrl) {

        DetailGalleryFragment fragment = new DetailGalleryFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_Detail, detail);
        args.putString(ARG_kruxUrl, kruxRequestUrl);
        fragment.setArguments(args);
        return fragment;
    }

    public DetailGalleryFragment() {

    }

    @Override public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_detail_gallery, null);

        if (getArguments() != null) {
            mUrl = getArguments().getString(ARG_Url);
            mDetail = (Detail) getArguments().getSerializable(ARG_Detail);
            kruxRequestUrl = getArguments().getString(ARG_kruxUrl);
            // The response field outlives view recreation, so a new Krux request starts only while
            // no response has arrived.
            if(kruxResponse==null){
                KruxManager kruxManager = new KruxManager(getActivity(), RepubblicaApplication.getInstance().getContainer().KruxConfig);
                kruxManager.setListener(new KruxManager.KruxListener() {

                    @Override public void onPathReceived(KruxResponse response) {
                        kruxResponse = response;
                        // If media loaded first and set trackIfReady, this callback is the second
                        // event and sends the first-page tracking.
                        if (trackIfReady) {
                            trackPageOpen(1);
                        }

                    }
                });
                kruxManager.getKruxUrl(kruxRequestUrl);

            }
        }

        mMedias = new ArrayList<Media>();
        mPager = (ViewPager) rootView.findViewById(R.id.multimediaPager);
        mAdapter = new GalleryPagerAdapter();
        mPager.setAdapter(mAdapter);
        mGalleryCounterTv = ((TextView) rootView.findViewById(R.id.gallery_counter_tv));
        mNext = (Button) rootView.findViewById(R.id.buttonNext);
        mPrev = (Button) rootView.findViewById(R.id.buttonPrev);

        mPager.setOnPageChangeListener(new CustomViewPagerPageChangeListener());
        mNext.setOnClickListener(new View.OnClickListener() {

            @Override public void onClick(View v) {

                // Moving onto a wrap page makes onPageSelected jump to the matching real page, so
                // both buttons cycle through the gallery.
                mPager.setCurrentItem(mPager.getCurrentItem() + 1, true);

            }
        });
        mPrev.setOnClickListener(new View.OnClickListener() {

            @Override public void onClick(View v) {

                mPager.setCurrentItem(mPager.getCurrentItem() - 1, true);

            }
        });

        mSpiceManagerUncached = new SpiceManager(RepubblicaUncachedSpiceService.class);

        if (mDetail != null) {
            loadMediaFomDetail(mDetail);
        } else {
            // mLoading is assigned only on this request path, and this is the only path whose
            // DetailRequestListener uses it.
            mLoading = rootView.findViewById(R.id.loading_container);
            mLoading.setVisibility(View.VISIBLE);

            adjustUrl();

            // The request is built from the URL trimmed by adjustUrl plus the name content.json,
            // and it is keyed by the hash of that trimmed URL.
            DetailRequest detailSpicerequest = new DetailRequest(mUrl, "content.json");
            mSpiceManagerUncached.execute(detailSpicerequest, mUrl.hashCode(), -1L,
                    new DetailRequestListener());
        }

        return rootView;
    }

    @Override public void onStart() {

        super.onStart();
        // Started here and stopped in onStop, so the manager's service binding follows the
        // fragment's visible lifecycle.
        mSpiceManagerUncached.start(mContext);
    }

    @Override public void onStop() {

        if (mSpiceManagerUncached.isStarted()) {
            mSpiceManagerUncached.shouldStop();
        }
        super.onStop();
    }

    /**
     * Drops the last path segment, ignoring one trailing slash first. For example, "a/b/c/" and
     * "a/b/c" both become "a/b". A URL with no slash is left as is. A URL whose only slash is at
     * the end becomes the text before that slash.
     */
    private void adjustUrl() {

        int lastSlashIndex = mUrl.lastIndexOf("/");
        if (lastSlashIndex != -1) {
            if (lastSlashIndex == mUrl.length() - 1) {
                mUrl = mUrl.substring(0, lastSlashIndex);
            }
            lastSlashIndex = mUrl.lastIndexOf("/");
            if (lastSlashIndex != -1) {
                mUrl = mUrl.substring(0, lastSlashIndex);
            }
        }
    }

    private class DetailRequestListener implements RequestListener<Detail> {

        public DetailRequestListener() {

        }

        @Override public void onRequestFailure(SpiceException spiceException) {

            // On failure only the loading view is hidden, and the pager stays empty.
            mLoading.setVisibility(View.GONE);

        }

        @Override public void onRequestSuccess(Detail detail) {

            // Kept so that trackPageOpen can read its title.
            mDetail = detail;
            mLoading.setVisibility(View.GONE);
            loadMediaFomDetail(detail);
        }
    }

    private void loadMediaFomDetail(Detail detail) {

        // The page listener is detached while the list and the current item change, so the jump to
        // index 1 below does not run the wrap-around and tracking logic.
        mPager.setOnPageChangeListener(null);

        if (detail.medias != null) {
            if (detail.medias.size() > 1) {
                // For 3 photos the converted list has 5 entries, so the counter reads "1 di 3".
                mMedias = Functions.convertPageViewSourceForInfinitePaging(detail.medias);
                mGalleryCounterTv.setText("1 di " + (mMedias.size() - 2));// -2 because one is fake at start, one is fake at
                // end.
                mAdapter.notifyDataSetChanged();
                // Setting the adapter again makes the pager rebuild its pages from the new list
                // before the jump to index 1, the first real photo.
                mPager.setAdapter(mAdapter);
                mPager.setCurrentItem(1, false);// set pager on page 2.

                mPager.setOnPageChangeListener(new CustomViewPagerPageChangeListener());
            }

            // A single photo is shown as is, with no wrap pages, and the page listener stays
            // detached.
            if (detail.medias.size() == 1) {
                mMedias = new ArrayList<Media>(detail.medias);
                mGalleryCounterTv.setText("1 di " + (mMedias.size()));
                mAdapter.notifyDataSetChanged();
            }
            // An empty media list still reaches this point, but trackPageOpen's guard ignores it.
            if (kruxResponse != null) {
                trackPageOpen(1);
            } else {
                trackIfReady = true;
            }
        }

    }

    private void trackPageOpen(int page) {

        // If any condition fails, trackIfReady is left unchanged, so a later call can still send.
        if (mMedias != null && !mMedias.isEmpty() && kruxResponse != null && !TextUtils.isEmpty(kruxResponse.getSectionTrackingPath())) {
            trackIfReady = false;
            // The host must be a DetailActivity, or this cast throws. The first list entry's href
            // is what the activity uses to derive the article id.
            DetailActivity activity = (DetailActivity) getActivity();
            String mediaUrl = mMedias.get(0).href;
            if (activity != null && !TextUtils.isEmpty(mediaUrl)) {
                if (!tracked) {
                    KruxUtils.trackDetailFoto(mDetail, kruxResponse.getSectionRawPath());
                    activity.setAnswersContentType(AnswersUtils.AnswersContentType.PHOTO_GALLERY);
                    AnswersUtils.logContentView(Html.fromHtml(mDetail.title).toString(), AnswersUtils.AnswersContentType.PHOTO_GALLERY, activity.getShareUrl(), kruxResponse.getSectionRawPath());
                    tracked = true;
                }
                // Any exception from building or sending the WebTrekk action is swallowed, so
                // tracking cannot interrupt paging.
                try {
                    WebTrekkUtils.trackAction(mContext, WebTrekkUtils.getSlideFotogalleria(mContext, WebTrekkUtils.Source.DIGITALE, kruxResponse.getSectionTrackingPath(),
                            activity.getArticleIdForTracking(mediaUrl), page), WebTrekkUtils.getParametersWitnCK10AsLogged(mContext, null));
                } catch (Exception e) {

                }
            }
        }
    }

    private class CustomViewPagerPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override public void onPageSelected(int position) {

            // The counter is written before the wrap adjustment. On a wrap page it briefly reads
            // 0, or "4 di 3" for 3 photos, until the jump re-enters this method with the real
            // position and rewrites it.
            mGalleryCounterTv.setText(position + " di " + (mMedias.size() - 2));

            /*** POSITION MUST BE ADJUSTED FOR INFINITE PAGING **/
            boolean trackPage = true;
            // Index 0 stands for the last photo: with list size 5 the pager jumps to 3. Tracking
            // is skipped because the jump selects the real page, which runs this method again and
            // tracks there.
            if (position == 0) {
                position = mMedias.size() - 2;
                mPager.setCurrentItem(position, false);
                trackPage = false;
            }
            // The last index stands for the first photo, so the pager jumps to index 1.
            if (position == mMedias.size() - 1) {
                position = 1;
                mPager.setCurrentItem(position, false);
                trackPage = false;

            }
            if (trackPage) {
                trackPageOpen(position);
            }
            if (position == mMedias.size() - 1) {
                mNext.setEnabled(false);
            } else {
                mNext.setEnabled(true);
            }
            if (position == 0) {
                mPrev.setEnabled(false);
            } else {
                mPrev.setEnabled(true);
            }

            // Pages carry a position_N tag set in instantiateItem. The pager height animates over
            // 300 ms from its measured height to the selected page's content height, and a page
            // not yet laid out (height 0) is skipped.
            ScrollView v = (ScrollView) mPager.findViewWithTag(("position_" + position));
            if (v != null && v.getChildCount() > 0 && v.getChildAt(0) != null) {
                int newHeight = v.getChildAt(0).getHeight();

                if (newHeight > 0) {
                    ValueAnimator anim = ValueAnimator.ofInt(mPager.getMeasuredHeight(), v.getChildAt(0).getHeight());
                    anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                        @Override public void onAnimationUpdate(ValueAnimator valueAnimator) {

                            int val = (Integer) valueAnimator.getAnimatedValue();
                            ViewGroup.LayoutParams layoutParams = mPager.getLayoutParams();
                            layoutParams.height = val;
                            mPager.setLayoutParams(layoutParams);
                        }
                    });
                    anim.setDuration(300);
                    anim.start();
                }
            }
        }

        @Override public void onPageScrollStateChanged(int state) {

        }
    }

    private class GalleryPagerAdapter extends PagerAdapter {

        public GalleryPagerAdapter() {

        }

        @Override public int getCount() {

            // The count includes any wrap pages, since it follows the current mMedias.
            return mMedias.size();
        }

        @Override public boolean isViewFromObject(View view, Object object) {

            return view == ((View) object);
        }

        @Override public void destroyItem(ViewGroup container, int position, Object object) {

            container.removeView((View) object);
        }

        @Override public Object instantiateItem(ViewGroup container, int position) {

            Media media = mMedias.get(position);

            final ScrollView layout = (ScrollView) LayoutInflater.from(mContext).inflate(R.layout.item_detail_gallery, null);

            ImageView imgLarge = (ImageView) layout.findViewById(R.id.imgLarge);

            // Download immagine articolo
            Picasso p = SynPicassoProvider.getPicasso(mContext);
            String url = media.image;
            if (!TextUtils.isEmpty(url)) {
                // The image is scaled to fit within the screen width and the images_pager_height
                // dimension. An empty image URL leaves the view blank.
                p.load(url).centerInside().resize(SynUtility.getScreenWidth(mContext),
                        mContext.getResources().getDimensionPixelSize(R.dimen.images_pager_height)).into(imgLarge);
            }

            TextView summaryTv = (TextView) layout.findViewById(R.id.summary_tv);
            // Without a summary the container is hidden and the text cleared.
            if (!TextUtils.isEmpty(media.summary)) {
                layout.findViewById(R.id.summary_container).setVisibility(View.VISIBLE);
                summaryTv.setText(Functions.stripHtmlAndNewLine(media.summary));
            } else {
                layout.findViewById(R.id.summary_container).setVisibility(View.GONE);
                summaryTv.setText("");
            }
            // onPageSelected uses this tag to find the page view by position.
            layout.setTag("position_" + position);
            // Size the pager to the first page's content once it has been laid out
            if (position == 0 && mTrickAtFirstTime) {
                // The listener removes itself once the content has a non-zero height. Below API 16
                // only the older removeGlobalOnLayoutListener name exists.
                layout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override public void onGlobalLayout() {

                        if (layout.getChildAt(0).getHeight() != 0) {
                            mTrickAtFirstTime = false;
                            if (Build.VERSION.SDK_INT < 16) {
                                layout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            } else {
                                layout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            }
                            // Fresh LinearLayout params replace the pager's own, which assumes the
                            // pager's parent is a LinearLayout.
                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, layout.getChildAt(0).getHeight());
                            mPager.setLayoutParams(layoutParams);
                        }
                    }
                });
            }

            // The page view is added to the container and returned as the key object, which
            // matches isViewFromObject's identity check.
            container.addView(layout);
            return layout;
        }
    }
}
