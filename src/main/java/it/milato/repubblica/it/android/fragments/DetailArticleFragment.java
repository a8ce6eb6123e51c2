/*
 * Shows one news article inside a scrolling layout, either from a remote Detail with its related
 * lists, Taboola response and premium flag, or from an offline SavedDetail, all read from the
 * arguments in onCreate. The view is built once and cached. Header image, title, author, date and
 * summary are filled in, and the body is split on "[[ge:key]]" placeholders so that text parts
 * alternate with child fragments for embeds, media and related items. Ad, related, tag cloud,
 * Taboola and top-read blocks are added as frames with generated ids and filled through the
 * activity's fragment manager. Scroll callbacks move a quick-return bar, bus events resize the
 * header text while resumed, and opening tracking runs once a Krux response is stored.
 */
package it.milato.repubblica.it.android.fragments;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;

import de.akquinet.android.androlog.Log;

import it.milato.repubblica.it.android.R;
import it.milato.repubblica.it.android.activities.DetailActivity;
import it.milato.repubblica.it.android.core.AnswersUtils;
import it.milato.repubblica.it.android.core.Functions;
import it.milato.repubblica.it.android.core.KruxUtils;
import it.milato.repubblica.it.android.core.RepubblicaApplication;
import it.milato.repubblica.it.android.core.WebTrekkUtils;
import it.milato.repubblica.it.android.events.TextSizeChangedEvent;
import it.milato.repubblica.it.android.events.TextSizeChangedEventValue;
import it.milato.repubblica.it.android.events.TopReadArticlesChangedEvent;
import it.milato.repubblica.it.android.fragments.details.DetailAdvBigRectangleFragment;
import it.milato.repubblica.it.android.fragments.details.DetailAdvMastHeadFragment;
import it.milato.repubblica.it.android.fragments.details.DetailArticleRelatedContainerFragment;
import it.milato.repubblica.it.android.fragments.details.DetailArticleTextFragment;
import it.milato.repubblica.it.android.fragments.details.DetailArticleTopReadContainerFragment;
import it.milato.repubblica.it.android.fragments.details.DetailArticleWebEmbedFragment;
import it.milato.repubblica.it.android.fragments.details.DetailGalleryFragment;
import it.milato.repubblica.it.android.fragments.details.DetailImageFragment;
import it.milato.repubblica.it.android.fragments.details.DetailTagCloudFragment;
import it.milato.repubblica.it.android.fragments.details.DetailUnavailableFragment;
import it.milato.repubblica.it.android.fragments.details.DetailVideoFragment;
import it.milato.repubblica.it.android.fragments.details.TaboolaRelatedArticlesContainerFragment;
import it.milato.repubblica.it.android.fragments.listeners.DetailInteractionListener;
import it.milato.repubblica.it.android.models.detail.Category;
import it.milato.repubblica.it.android.models.detail.Detail;
import it.milato.repubblica.it.android.models.detail.Embed;
import it.milato.repubblica.it.android.models.detail.Media;
import it.milato.repubblica.it.android.models.detail.Related;
import it.milato.repubblica.it.android.models.detail.RelatedStory;
import it.milato.repubblica.it.android.models.detail.SavedDetail;
import it.milato.repubblica.it.android.models.detail.Tag;
import it.milato.repubblica.it.android.models.display.Article;
import it.milato.repubblica.it.android.models.krux.KruxManager;
import it.milato.repubblica.it.android.models.krux.model.KruxResponse;
import it.milato.repubblica.it.android.models.taboola.model.TaboolaResponse;
import it.zenvolio.library.core.SynUtility;
import it.zenvolio.library.fragments.SynBaseFragment;
import it.zenvolio.library.providers.SynBusProvider;
import it.zenvolio.library.providers.SynPicassoProvider;
import it.zenvolio.library.widgets.scrollviews.SynObservableScrollView;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings({"UnusedDeclaration"})
public class DetailArticleFragment extends SynBaseFragment implements SynObservableScrollView.Callbacks, KruxManager.KruxListener
{
    // Argument keys. The same Bundle may also carry caller extras, of which onCreate reads
    // "source" and "from_push".
    private static final String ARG_Detail = "DetailArticleFragment.detail";
    private static final String ARG_IsPremium = "DetailArticleFragment.isPremium";
    private static final String ARG_TopReadArticles = "DetailArticleFragment.topReadArticles";
    private static final String ARG_TaboolaRecommends = "DetailArticleFragment.taboolaRecommends";
    private static final String ARG_RelatedStories = "DetailArticleFragment.relatedStories";
    private static final String ARG_SavedDetail = "DetailArticleFragment.savedDetail";

    // States of the quick-return bar in onScrollChanged: on screen until the scroll passes its
    // height, off screen while scrolling down, returning while scrolling back up.
    private static final int STATE_ONSCREEN = 0;
    private static final int STATE_OFFSCREEN = 1;
    private static final int STATE_RETURNING = 2;

    // Set from the arguments, or replaced by the saved detail's own detail. loadUiIfNecessary
    // dereferences it for the title and medias, so building the view needs it non-null.
    @Nullable
    public Detail mDetail;
    // Set in onAttach and cleared in onDetach; setFragmentTitle uses it to set the activity title.
    @Nullable
    private DetailInteractionListener mListener;

    @Nullable
    private ArrayList<Article> mTopReadArticles;
    @Nullable
    private ArrayList<RelatedStory> mRelatedStories;

    // Non-null means an offline saved article: no ads, no placeholder split, no related, tag,
    // Taboola or top-read blocks, and no save menu item.
    @Nullable
    private SavedDetail mSavedDetail = null;

    // The scroll position that the quick-return states measure against, updated as the states
    // change.
    private int mMinRawY = 0;
    private int mState = STATE_ONSCREEN;

    // The ad fragments and their placeholders are kept in fields, so a second pass over the build
    // code adds no second placeholder.
    @Nullable
    private DetailAdvMastHeadFragment mAdvMastHeadFragment;
    @Nullable
    private DetailAdvBigRectangleFragment mAdvBigRectFragment;
    @Nullable
    private View mMastHeadPlaceHolder;
    @Nullable
    private View mBigRectanglePlaceHolder;
    // Each container below is created once and reused. Its fragment is also built once and then
    // re-attached by replace.
    @Nullable
    private View mTagCloudContainer;
    @Nullable
    private DetailTagCloudFragment mTagCloudFragment;
    @Nullable
    private View mTopReadContainer;
    @Nullable
    private DetailArticleTopReadContainerFragment mArticleTopReadFragment;
    @Nullable
    private View mRelatedArticlesContainer;
    @Nullable
    private DetailArticleRelatedContainerFragment mArticleRelatedFragment;

    @Nullable
    private View mTaboolaContainer;
    private TaboolaResponse taboolaRecommends;
    @Nullable
    private TaboolaRelatedArticlesContainerFragment mArticleTaboolaFragment;


    // Bar height in pixels, used as the threshold for leaving STATE_ONSCREEN and as the offset
    // while returning.
    private int mQuickReturnHeight;
    private RelativeLayout mQuickReturnView;
    private LinearLayout mScrollContainer;
    private float mLastSeekBarProgress = 0f;
    TextView mTitleTv, mAuthorTv, mDateTv, mSummaryTv;
    // Text sizes in pixels, captured after the header texts are set. textSizeChangedValue adds to
    // these and not to the current sizes.
    private float mTextSizeBaseTitle, mTextSizeBaseAuthor,  mTextSizeBaseDate,  mTextSizeBaseSummary;
    // Filled by splitArticle. There is one key per placeholder, and the parts number the same as
    // the keys or one more.
    private List<String> mArticleParts;
    private List<String> mExtraContentKeys;
    // Embeds, medias and relateds keyed by id, looked up by createExtraContentFragment.
    private Map<String, Object> mExtraContents;
    // The built view, cached so that a later onCreateView returns the same tree.
    @Nullable
    private View mView;
    private DetailActivity mActivity;
    // Null until onPathReceived. After that, onCreateView tracks directly with it.
    private KruxResponse kruxResponse;
    private String mSource;
    // When true, WebTrekk gets "push" as sender instead of the activity's sender.
    private boolean fromPush = false;
    private boolean isPremium;

    //========================================================
    // Constructor + factories
    //========================================================
    public static DetailArticleFragment newInstance(@NotNull Detail pDetail, @NotNull Boolean isPremium, @NotNull ArrayList<Article> topReadArticles, @NotNull ArrayList<RelatedStory> relatedStories, @Nullable TaboolaResponse taboolaResponse, Bundle extras)
    {
        // When extras are given, the arguments are written into that same Bundle, so the caller's
        // keys such as "source" and "from_push" reach onCreate along with them.
        DetailArticleFragment fragment = new DetailArticleFragment();

        Bundle args;
        if (extras != null) {
            args = extras;
        } else {
            args = new Bundle();
        }
        args.putSerializable(ARG_Detail, pDetail);
        args.putSerializable(ARG_TopReadArticles, topReadArticles);
        args.putSerializable(ARG_RelatedStories, relatedStories);
        args.putSerializable(ARG_TaboolaRecommends, taboolaResponse);
        args.putBoolean(ARG_IsPremium, isPremium);
        fragment.setArguments(args);
        return fragment;
    }

    public static DetailArticleFragment newInstance(@NotNull Detail pDetail, @NotNull Boolean isPremium, @NotNull ArrayList<Article> topReadArticles, @NotNull ArrayList<RelatedStory> relatedStories, @Nullable TaboolaResponse taboolaResponse)
    {
        // Passes null extras, so a fresh Bundle is used and no source or push flag is set.
        return newInstance(pDetail, isPremium, topReadArticles, relatedStories, taboolaResponse, null);
    }

    public static DetailArticleFragment newInstance(@NotNull SavedDetail pSavedDetail)
    {
        // Only the saved detail is stored. onCreate then reads isPremium as false and the list
        // arguments as null.
        DetailArticleFragment fragment = new DetailArticleFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_SavedDetail, pSavedDetail);
        fragment.setArguments(args);
        return fragment;
    }

    // Empty constructor, required as per Fragment docs
    public DetailArticleFragment()
    {
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Without arguments every field stays at its default, and the view build would then meet a
        // null detail.
        if (getArguments() != null) {
            mDetail = (Detail) getArguments().getSerializable(ARG_Detail);
            mTopReadArticles = (ArrayList<Article>) getArguments().getSerializable(ARG_TopReadArticles);
            mRelatedStories = (ArrayList<RelatedStory>) getArguments().getSerializable(ARG_RelatedStories);
            mSavedDetail = (SavedDetail) getArguments().getSerializable(ARG_SavedDetail);
            taboolaRecommends = (TaboolaResponse) getArguments().getSerializable(ARG_TaboolaRecommends);
            // getBoolean returns false when the key is absent, as with the saved-detail factory.
            isPremium = getArguments().getBoolean(ARG_IsPremium);

            // The saved detail's embedded Detail takes the place of any detail argument, so the
            // rest of the code reads mDetail in both modes.
            if (mSavedDetail != null) {
                mDetail = mSavedDetail.detail;
            }

            // mSource stays null unless the caller's extras had a "source" key.
            if (getArguments().containsKey("source")) {
                mSource = getArguments().getString("source");
            }

            if (getArguments().containsKey("from_push")) {
                fromPush = getArguments().getBoolean("from_push", false);
            }

            // in case the app crashes we wanna see the id
            Crashlytics.setString("DetailArticleFragment.onCreate.mDetail.id", mDetail != null ? mDetail.id : "null");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        Log.v(this, "onCreateView");

        // mActivity is set only when the host is a DetailActivity. onActivityCreated sets it
        // again.
        if (getActivity() instanceof DetailActivity) {
            mActivity = (DetailActivity) getActivity();
        }

        // The first view creation asks Krux for the section path, and tracking happens in
        // onPathReceived. On a later view creation the stored response is used to track directly.
        // A saved article shown outside DetailActivity has no tracking url to ask for.
        if (kruxResponse == null && mActivity != null) {
            KruxManager kruxManager = new KruxManager(getActivity(), RepubblicaApplication.getInstance().getContainer().KruxConfig);
            kruxManager.setListener(this);
            kruxManager.getKruxUrl(mActivity.getArticleUrlForTracking());
        } else {
            // With no host DetailActivity and no stored response, trackAperturaDettaglio finds
            // kruxResponse null and does nothing.
            this.trackAperturaDettaglio();
        }

        return this.loadUiIfNecessary(inflater, container);
    }

    // Builds the whole layout on the first call only. Later calls return the cached view after
    // detaching it.
    private View loadUiIfNecessary(LayoutInflater inflater, ViewGroup container)
    {
        // reuse the already built view, detaching it from its old parent
        if (mView != null) {
            // A View can have only one parent, and adding one that still has a parent throws
            // IllegalStateException. So the cached view is removed from its old container first.
            ViewParent parent = mView.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(mView);
            }
        } else {
            // INFLATE
            View view = inflater.inflate(R.layout.fragment_detail, container, false);
            // Called only on the first build. The menu it enables comes from onCreateOptionsMenu.
            setHasOptionsMenu(true);
            mScrollContainer = (LinearLayout) view.findViewById(R.id.container);

            // Setup quick return
            mQuickReturnView = (RelativeLayout) view.findViewById(R.id.quick_return_view);
            mQuickReturnView.setVisibility(View.GONE);
            mQuickReturnHeight = mContext.getResources().getDimensionPixelSize(R.dimen.quick_return_height);

            // Setup observable scrollview
            SynObservableScrollView mObservableScrollView = (SynObservableScrollView) view.findViewById(R.id.scroll_view);
            // Each scroll change goes to onScrollChanged, which moves mQuickReturnView.
            mObservableScrollView.setCallbacks(this);

            view.findViewById(R.id.increase_text_size_btn).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The buttons only post the event. Sizes change only when a
                    // TextSizeChangedEventValue reaches textSizeChangedValue.
                    SynBusProvider.getBus().post(new TextSizeChangedEvent(true));
                }
            });
            view.findViewById(R.id.decrease_text_size_btn).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    SynBusProvider.getBus().post(new TextSizeChangedEvent(false));
                }
            });

            // setup fragment title
            setFragmentTitle();

            // Cleared when the body cannot be split, so the plain content is added as a single
            // text section instead.
            boolean hasContentWithPlaceHolder = true;

            // EXTRA CONTENTS
            this.setupExtraContents();

            // placeholder masthead
            if (mSavedDetail == null && !isPremium) {

                // The null check keeps a second build pass from adding another placeholder.
                if (mMastHeadPlaceHolder == null) {
                    mMastHeadPlaceHolder = Functions.addPlaceholderView(mContext, mScrollContainer);
                    if (mAdvMastHeadFragment == null) {
                        mAdvMastHeadFragment = DetailAdvMastHeadFragment.newInstance();
                    }
                    getActivity().getSupportFragmentManager().beginTransaction().replace(mMastHeadPlaceHolder.getId(), mAdvMastHeadFragment).commit();
                }
            }

            // ARTICLE CONTENT
            if (mDetail != null && mDetail.contentWithPlaceholder != null && mSavedDetail == null) {
                this.splitArticle(mDetail.contentWithPlaceholder);
            } else {
                hasContentWithPlaceHolder = false;
            }


            // HEADER IMAGE
            Picasso picasso = SynPicassoProvider.getPicasso(mContext);
            // For saved news, null bytes hide the header and non-empty bytes are decoded. An empty
            // array, as getImageByte returns for a hidden header, falls back to the first media
            // when it is an image.
            if (mSavedDetail != null) {
                // SAVED NEWS
                if (mSavedDetail.imageBytes == null) {
                    view.findViewById(R.id.header_image).setVisibility(View.GONE);
                } else if (mSavedDetail.imageBytes.length > 0) {
                    picasso.load(Functions.getImageFromByteArray(mContext, mSavedDetail.imageBytes, mSavedDetail.id))
                            .centerCrop()
                            .resize(SynUtility.getScreenWidth(mContext), mContext.getResources().getDimensionPixelSize(R.dimen.images_entry_large_height))
                            .into((ImageView) view.findViewById(R.id.header_image));
                } else if (mSavedDetail.detail.medias != null) {
                    // Only the first media is checked. If it is not an image, the header is hidden
                    // even when later medias are images.
                    if (mSavedDetail.detail.medias.size() > 0 && mSavedDetail.detail.medias.get(0).mimeType.startsWith("image")) {
                        String imgUrl = mSavedDetail.detail.medias.get(0).href;
                        // An empty href loads nothing but leaves the header view visible.
                        if (!TextUtils.isEmpty(imgUrl)) {
                            picasso.load(imgUrl)
                                    .centerCrop()
                                    .resize(SynUtility.getScreenWidth(mContext), mContext.getResources().
                                            getDimensionPixelSize(R.dimen.images_entry_large_height))
                                    .into((ImageView) view.findViewById(R.id.header_image));
                        }
                    } else {
                        view.findViewById(R.id.header_image).setVisibility(View.GONE);
                    }
                } else {
                    view.findViewById(R.id.header_image).setVisibility(View.GONE);
                }
            } else {
                // REMOTE
                if (mDetail.medias != null && mDetail.medias.size() > 0 && mDetail.medias.get(0).mimeType.startsWith("image")) {
                    String url = mDetail.medias.get(0).href;
                    if (!TextUtils.isEmpty(url)) {
                        picasso.load(url)
                                .centerCrop()
                                .resize(SynUtility.getScreenWidth(mContext), mContext.getResources().getDimensionPixelSize(R.dimen.images_entry_large_height))
                                .into((ImageView) view.findViewById(R.id.header_image));
                    }
                } else {
                    view.findViewById(R.id.header_image).setVisibility(View.GONE);
                }
            }

            // TITLE
            mTitleTv = (TextView) view.findViewById(R.id.title_bold);
            mTitleTv.setVisibility(View.VISIBLE);
            // Html.fromHtml turns the title's markup and entities into styled text.
            mTitleTv.setText(Html.fromHtml(mDetail.title));

            // AUTHOR
            mAuthorTv = (TextView) view.findViewById(R.id.author_tv);
            if (TextUtils.isEmpty(mDetail.author)) {
                mAuthorTv.setVisibility(View.GONE);
            } else {
                mAuthorTv.setText(SynUtility.stripHtml(mDetail.author));
            }

            // DATE & TIME
            mDateTv = (TextView) view.findViewById(R.id.date_tv);
            mDateTv.setText(mDetail.formatDate());

            // SUMMARY
            mSummaryTv = (TextView) view.findViewById(R.id.summary_georgia);
            String parseSummary = mDetail.parseSummary();
            // parseSummary's result decides visibility: empty hides the view and anything else is
            // shown as is.
            if (TextUtils.isEmpty(parseSummary)) {
                mSummaryTv.setVisibility(View.GONE);
            } else {
                mSummaryTv.setVisibility(View.VISIBLE);
                mSummaryTv.setText(parseSummary);
            }

            // placeholder big rectangle
            if (mSavedDetail == null && !isPremium) {

                if (mBigRectanglePlaceHolder == null) {
                    mBigRectanglePlaceHolder = Functions.addPlaceholderView(mContext, mScrollContainer, true);
                    if (mAdvBigRectFragment == null) {
                        mAdvBigRectFragment = DetailAdvBigRectangleFragment.newInstance();
                    }
                    getActivity().getSupportFragmentManager().beginTransaction().replace(mBigRectanglePlaceHolder.getId(), mAdvBigRectFragment).commit();
                }
            }

            // Each text part is followed by the key of the same index. Example:
            // "A[[ge:x]]B[[ge:y]]C" gives parts A, B, C and keys x, y, added as A, x, B, y, C.
            // Content that starts with a placeholder yields an empty first part, which still gets
            // a text section.
            if (hasContentWithPlaceHolder) {
                int count = mArticleParts.size();
                for (int i = 0; i < count; i++) {
                    String articlePart = mArticleParts.get(i);
                    this.addTextSection(articlePart);
                    if (i < mExtraContentKeys.size()) {
                        String contentKey = mExtraContentKeys.get(i);
                        this.addExtraContentSection(contentKey);
                    }
                }
            } else {
                // Without a split, the full content becomes one text section, and empty content
                // adds none.
                if (mDetail != null && !TextUtils.isEmpty(mDetail.content)) {
                    this.addTextSection(mDetail.content);
                }
            }

            // base text sizes used when the text size is changed
            mTextSizeBaseTitle = mTitleTv.getTextSize();
            mTextSizeBaseAuthor = mAuthorTv.getTextSize();
            mTextSizeBaseDate = mDateTv.getTextSize();
            mTextSizeBaseSummary = mSummaryTv.getTextSize();

            if (mSavedDetail == null) {
                // add related articles, tag cloud, taboola and top reads if necessary
                if (mDetail != null && !TextUtils.isEmpty(mDetail.storyHref)) {
                    // The related block is added only when storyHref is non-empty. The tag cloud,
                    // Taboola and top-read blocks do not depend on it.
                    this.addRelatedContainerIfNecessary(mDetail);
                }
                this.addTagCloudIfNecessary(mDetail);
                // Casts the host to DetailActivity, so this step needs that activity. Premium
                // content gets no Taboola block.
                if (!((DetailActivity) this.getActivity()).isPremiumContent()) {
                    this.addTaboolaContainerIfNecessary();
                }
                this.addTopReadContainerIfNecessary();
                // Runs right after the container is created, which it needs because updateTopReads
                // dereferences the container.
                this.updateTopReads(mTopReadArticles);
            }

            // The first audio media configures the activity's audio, and the break stops at it.
            if (mDetail.medias != null && mDetail.medias.size() > 0) {
                for (Media media : mDetail.medias) {
                    if (media.mimeType.startsWith("audio")) {
                        this.setupAudioContent(media);
                        break;
                    }
                }
            }

            // Cached only after every step has succeeded, so the branch above runs once per
            // fragment instance.
            mView = view;
        }
        return mView;
    }

    // Marks audio as present and not playing, hands over the media, and asks the activity to
    // rebuild its options menu. It does nothing without a DetailActivity host.
    private void setupAudioContent(Media media)
    {
        if (mActivity != null) {
            mActivity.setHasAudioContent(true);
            mActivity.setAudioContentIsPlaying(false);
            mActivity.setAudioContent(media);
            ActivityCompat.invalidateOptionsMenu(mActivity);
        }
    }

    private void addTaboolaContainerIfNecessary()
    {
        // The frame gets a generated id so that the fragment transaction can name it as the
        // container.
        if (mTaboolaContainer == null) {
            mTaboolaContainer = new FrameLayout(mContext);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mTaboolaContainer.setLayoutParams(layoutParams);
            int id = RepubblicaApplication.getInstance().generateViewId();
            mTaboolaContainer.setId(id);
            mScrollContainer.addView(mTaboolaContainer);
        }
        if (mArticleTaboolaFragment == null) {
            mArticleTaboolaFragment = TaboolaRelatedArticlesContainerFragment.newInstance(this.taboolaRecommends);
        }
        // Uses the activity's fragment manager rather than a child manager. commit() runs the
        // transaction asynchronously.
        getActivity().getSupportFragmentManager().beginTransaction().replace(mTaboolaContainer.getId(), mArticleTaboolaFragment).commit();
    }

    private void addTopReadContainerIfNecessary()
    {
        if (mTopReadContainer == null) {
            mTopReadContainer = new FrameLayout(mContext);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mTopReadContainer.setLayoutParams(layoutParams);
            int id = RepubblicaApplication.getInstance().generateViewId();
            mTopReadContainer.setId(id);
            mScrollContainer.addView(mTopReadContainer);
        }
        if (mArticleTopReadFragment == null) {
            mArticleTopReadFragment = DetailArticleTopReadContainerFragment.newInstance(mTopReadArticles);
        }
        getActivity().getSupportFragmentManager().beginTransaction().replace(mTopReadContainer.getId(), mArticleTopReadFragment).commit();
    }

    // Hides the top-read container whatever list is passed, so both the build and the bus event
    // end with it gone.
    private void updateTopReads(@Nullable List<Article> topReadArticles)
    {
        mTopReadContainer.setVisibility(View.GONE);
    }

    // Called by the event bus only between onResume and onPause, when this fragment is registered.
    @Subscribe
    public void topReadArticlesChanged(TopReadArticlesChangedEvent event)
    {
        this.updateTopReads(event.articles);
    }

    // The related fragment is created once, from the detail and related stories known at that
    // moment.
    private void addRelatedContainerIfNecessary(@NotNull Detail detail)
    {
        if (mRelatedArticlesContainer == null) {
            mRelatedArticlesContainer = new FrameLayout(mContext);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mRelatedArticlesContainer.setLayoutParams(layoutParams);
            int id = RepubblicaApplication.getInstance().generateViewId();
            mRelatedArticlesContainer.setId(id);
            mScrollContainer.addView(mRelatedArticlesContainer);
        }
        if (mArticleRelatedFragment == null) {
            mArticleRelatedFragment = DetailArticleRelatedContainerFragment.newInstance(detail, mRelatedStories);
        }
        getActivity().getSupportFragmentManager().beginTransaction().replace(mRelatedArticlesContainer.getId(), mArticleRelatedFragment).commit();
    }

    private void addTagCloudIfNecessary(Detail pDetail)
    {
        // The container is added to the scroll layout on the first call only.
        if (mTagCloudContainer == null) {
            mTagCloudContainer = new FrameLayout(mContext);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mTagCloudContainer.setLayoutParams(layoutParams);
            int id = RepubblicaApplication.getInstance().generateViewId();
            mTagCloudContainer.setId(id);
            mScrollContainer.addView(mTagCloudContainer);
        }

        if (mTagCloudFragment == null) {

            // LinkedHashSet keeps insertion order, search tags first and then protagonists, and
            // drops duplicates as far as Tag defines equality.
            Set<Tag> tags = new LinkedHashSet<>();

            // parse tags
            if (!TextUtils.isEmpty(pDetail.tags)) {
                // Split on commas without trimming. "a, b" gives the tags "a" and " b".
                for (String tag: pDetail.tags.split(",")) {
                    tags.add(new Tag(tag, Tag.TagCategory.search));
                }
            }

            if (!TextUtils.isEmpty(pDetail.protagonist)) {
                for (String tag: pDetail.protagonist.split(",")) {
                    tags.add(new Tag(tag, Tag.TagCategory.protagonist));
                }
            }

            // Built only once. A later call re-attaches the same tag list even if the detail has
            // changed.
            mTagCloudFragment = DetailTagCloudFragment.newInstance(new ArrayList<Tag>(tags));
        }
        getActivity().getSupportFragmentManager().beginTransaction().replace(mTagCloudContainer.getId(), mTagCloudFragment).commit();
    }

    // Every text part gets its own frame with a new generated id and a new
    // DetailArticleTextFragment.
    private void addTextSection(String textToAdd)
    {
        FrameLayout frameLayout = new FrameLayout(mContext);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        frameLayout.setLayoutParams(layoutParams);
        int id = RepubblicaApplication.getInstance().generateViewId();
        frameLayout.setId(id);
        mScrollContainer.addView(frameLayout);
        DetailArticleTextFragment textFragment = DetailArticleTextFragment.newInstance(textToAdd);
        getActivity().getSupportFragmentManager().beginTransaction().replace(id, textFragment).commit();
    }

    // Like addTextSection, except that the fragment is chosen by createExtraContentFragment from
    // the key.
    private void addExtraContentSection(String extraContentKey)
    {
        FrameLayout frameLayout = new FrameLayout(mContext);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        frameLayout.setLayoutParams(layoutParams);
        int id = RepubblicaApplication.getInstance().generateViewId();
        frameLayout.setId(id);
        mScrollContainer.addView(frameLayout);
        getActivity().getSupportFragmentManager().beginTransaction().replace(id, this.createExtraContentFragment(extraContentKey)).commit();
    }

    // Reads the type, href, title and, for Media, the mime type and thumbnail, then maps them to a
    // fragment. Comparisons ignore case. Anything unmatched, including a key missing from the map
    // (obj null), gives DetailUnavailableFragment.
    private Fragment createExtraContentFragment(String extraContentKey)
    {
        Fragment res = null;
        Object obj = mExtraContents.get(extraContentKey);
        String cType = null, mimeType = null, href = null, text = null, thumbUrl = null;
        if (obj instanceof Embed) {
            cType = ((Embed) obj).cType;
            href = ((Embed) obj).content;
            text = ((Embed) obj).title;
        } else if (obj instanceof Related) {
            cType = ((Related) obj).ctype;
            href = ((Related) obj).href;
            text = ((Related) obj).title;
        } else if (obj instanceof Media) {
            cType = ((Media) obj).ctype;
            mimeType = ((Media) obj).mimeType;
            href = ((Media) obj).href;
            text = ((Media) obj).title;
            thumbUrl = ((Media) obj).thumb;
        }

        if (cType != null) {
            if (cType.equalsIgnoreCase("foto")) {
                // A "foto" item is opened as a gallery from its href, with the article tracking
                // url. This cast needs a DetailActivity host.
                res = DetailGalleryFragment.newInstance(href, ((DetailActivity) this.getActivity()).getArticleUrlForTracking());
            } else if (cType.equalsIgnoreCase("media")) {
                // Example: a Media with ctype "media" and mimeType "video/mp4" or "audio/mpeg3"
                // gets DetailVideoFragment. "image/jpeg" or "image/png" gets DetailImageFragment.
                // Any other mime type, or none, falls through to unavailable.
                if (mimeType != null) {
                    if (mimeType.equalsIgnoreCase("image/jpeg")) {
                        res = DetailImageFragment.newInstance(href, text);
                    } else if (mimeType.equalsIgnoreCase("video/mp4") ||
                            mimeType.equalsIgnoreCase("audio/mpeg3")) {
                        res = DetailVideoFragment.newInstance(href, thumbUrl, text, mDetail);
                    } else if (mimeType.equalsIgnoreCase("image/png")) {
                        res = DetailImageFragment.newInstance(href, text);
                    }
                }
            } else if (cType.equalsIgnoreCase("html")) {
                // An "html" item passes its content, stored in href, to the web embed fragment.
                res = DetailArticleWebEmbedFragment.newInstance(href);
            }
        }
        if (res == null) {
            res = DetailUnavailableFragment.newInstance();
        }
        return res;
    }

    private void setupExtraContents()
    {
        // A new map on each call. Embeds, medias and relateds share one id space, and a later put
        // with the same id replaces the earlier one, so relateds win over medias, which win over
        // embeds.
        mExtraContents = new HashMap<String, Object>();
        if (mDetail != null && mDetail.embeds != null) {
            for (Embed embed : mDetail.embeds) {
                mExtraContents.put(embed.id, embed);
            }
        }

        if (mDetail != null && mDetail.medias != null) {
            for (Media media : mDetail.medias) {
                mExtraContents.put(media.id, media);
            }
        }

        if (mDetail != null && mDetail.relateds != null) {
            for (Related related : mDetail.relateds) {
                mExtraContents.put(related.id, related);
            }
        }
    }

    // splits the content on "[[ge:key]]" placeholders into text parts and extra content keys
    private void splitArticle(String contentWithPlaceholder)
    {
        mArticleParts = new ArrayList<String>();
        mExtraContentKeys = new ArrayList<String>();
        String tempContent = contentWithPlaceholder;
        // Each pass cuts off the leading text and one placeholder and keeps the remainder for the
        // next pass.
        while (tempContent.contains("[[ge:")) {
            int startChar = tempContent.indexOf("[[ge:");
            int closeChar = tempContent.indexOf("]]", startChar);
            // With no closing "]]", the loop stops and the rest, marker included, becomes the last
            // text part.
            if (closeChar < 0) {
                break;
            }
            int endChar = closeChar + 2;
            mArticleParts.add(tempContent.substring(0, startChar));
            // Skips the five characters of "[[ge:" and drops "]]". Example: "Hi [[ge:abc]] there"
            // gives startChar 3, closeChar 11 and endChar 13, so part "Hi ", key "abc" and
            // remainder " there".
            mExtraContentKeys.add(tempContent.substring(startChar + 5, endChar - 2));
            tempContent = tempContent.substring(endChar);
        }
        // An empty remainder, when the content ends with a placeholder, adds no trailing part.
        if (StringUtils.isNotEmpty(tempContent)) {
            mArticleParts.add(tempContent);
        }
    }

    // Turns the scroll position into the bar's translation through the three states. mMinRawY
    // records the deepest position reached while off screen.
    @Override
    public void onScrollChanged(int scrollY)
    {
        int rawY = scrollY;
        int translationY;
        switch (mState) {
            case STATE_OFFSCREEN:
                if (rawY >= mMinRawY) {
                    mMinRawY = rawY;
                } else {
                    mState = STATE_RETURNING;
                }
                translationY = rawY;
                break;

            case STATE_ONSCREEN:
                // Example with a height of 100: scrolling to 150 switches to off screen with
                // mMinRawY 150.
                if (rawY > mQuickReturnHeight) {
                    mState = STATE_OFFSCREEN;
                    mMinRawY = rawY;
                }
                translationY = rawY;
                break;

            case STATE_RETURNING:
                // Example with height 100 and mMinRawY 300: rawY 260 gives 60. rawY 190 gives -10,
                // which is clamped to 0 with mMinRawY moved to 290. rawY 310 gives 110, above the
                // height, so the state goes back to off screen with mMinRawY 310.
                translationY = (rawY - mMinRawY) + mQuickReturnHeight;
                if (translationY < 0) {
                    translationY = 0;
                    mMinRawY = rawY + mQuickReturnHeight;
                }
                // Reaching the very top resets to on screen with no offset, whatever the computed
                // value was.
                if (rawY == 0) {
                    mState = STATE_ONSCREEN;
                    translationY = 0;
                }
                if (translationY > mQuickReturnHeight) {
                    mState = STATE_OFFSCREEN;
                    mMinRawY = rawY;
                }
                break;

            default:
                // Not reached by the three states above. It keeps the bar at zero offset.
                translationY = 0;
                break;
        }
        // ANIMATE THE QUICK RETURN
        mQuickReturnView.setTranslationY(translationY);
    }

    // Required by SynObservableScrollView.Callbacks. Touch events play no part in the quick
    // return.
    @Override
    public void onDownMotionEvent()
    {

    }

    @Override
    public void onUpOrCancelMotionEvent()
    {

    }

    // Returns a fixed address that does not depend on the article.
    public String getSharingUrl()
    {
        return "http://m.newsportal.example/";
    }

    @Override
    public void onActivityCreated(@android.support.annotation.Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Same check as in onCreateView, so mActivity is set even when the view is reused.
        if (this.getActivity() instanceof DetailActivity) {
            mActivity = (DetailActivity) this.getActivity();
        }
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        try {
            // A host that is not a DetailInteractionListener fails at attach time with a message
            // naming the activity.
            mListener = (DetailInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement DetailInteractionListener");
        }
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        // Cleared so no listener is kept after detaching. setFragmentTitle checks it for null.
        mListener = null;
    }

    //========================================================
    // Private
    //========================================================
    private void setFragmentTitle()
    {
        if (mDetail != null) {
            if (mDetail.categories != null) {
                for (Category category : mDetail.categories) {
                    if (category.primary) {
                        if (mListener != null) {
                            mListener.onChangeActivityTitle(category.name);
                            break;
                        }
                    }
                }
            }
        }
    }

    private static final int AUDIO_MENU = 111;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater)
    {
        // if it's saved detail => don't show the save button
        if (mSavedDetail == null) {
            // Saved articles get only the common detail menu.
            menuInflater.inflate(R.menu.menu_detail_article_save, menu);
        }
        menuInflater.inflate(R.menu.menu_detail_article, menu);
    }

    @Override
    public void onResume()
    {
        Log.i(this, "onResume");
        super.onResume();
        // Registering here and unregistering in onPause limits both @Subscribe methods to the
        // resumed state.
        SynBusProvider.getBus().register(this);
    }

    @Override
    public void onPause()
    {
        Log.i(this, "onPause");
        SynBusProvider.getBus().unregister(this);
        super.onPause();
    }

    @Subscribe
    public void textSizeChangedValue(TextSizeChangedEventValue event)
    {
        // Example: a base of 40px and increaseValue 6 gives 46px. A later value of 12 gives 52px,
        // not 58px, because the base stays fixed.
        mTitleTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSizeBaseTitle + event.increaseValue);
        mAuthorTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSizeBaseAuthor + event.increaseValue);
        mDateTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSizeBaseDate + event.increaseValue);
        mSummaryTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSizeBaseSummary + event.increaseValue);
    }

    // Returns an empty array when the header is hidden or shows no bitmap. Otherwise the displayed bitmap is encoded
    // as PNG, which is the form saved news stores and reloads as imageBytes.
    @NotNull
    public byte[] getImageByte()
    {
        byte[] byteArray = new byte[0];
        // Needs mView, so it can be called only after loadUiIfNecessary has built the view.
        ImageView iv = (ImageView) mView.findViewById(R.id.header_image);
        if (iv.getVisibility() != View.GONE && iv.getDrawable() instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) iv.getDrawable()).getBitmap();
            ByteArrayOutputStream blob = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100 /* Ignored for PNGs */, blob);
            byteArray = blob.toByteArray();
        }
        return byteArray;
    }

    // Does nothing unless a Krux response with a non-empty section path is stored. When one is, it
    // stores the section on the activity, tracks Krux and Answers if there is a detail, then
    // WebTrekk. It dereferences mActivity, so it needs a DetailActivity host.
    private void trackAperturaDettaglio()
    {
        if (kruxResponse != null && !TextUtils.isEmpty(kruxResponse.getSectionTrackingPath())) {

            String section = kruxResponse.getSectionTrackingPath();

            mActivity.mRepubblicaAnalyticsSection = kruxResponse.getSectionForSource();

            // first krux tracking
            if (mDetail != null) {
                KruxUtils.trackDetailArticle(KruxUtils.Scope.WEBCOMPATIBLE, mDetail, kruxResponse.getSectionRawPath(), this.isPremium);

                // first Answers tracking
                AnswersUtils.AnswersContentType contentType = AnswersUtils.convertFromContentType(mDetail.getType());
                mActivity.setAnswersContentType(contentType);
                // The title is passed through Html.fromHtml so that Answers gets plain text
                // without markup.
                AnswersUtils.logContentView(Html.fromHtml(mDetail.title).toString(), contentType, mActivity.getShareUrl(), kruxResponse.getSectionRawPath());
            }

            // then webtrekk
            if (mContext == null && this.getActivity() != null) {
                mContext = this.getActivity().getApplicationContext();
            }

            if (mContext != null) {
                WebTrekkUtils.trackAction(mContext, WebTrekkUtils.getAperturaDettaglio(
                                mContext, mActivity.getSourceFortracking(), section, mActivity.getArticleIdForTracking()),
                        WebTrekkUtils.getParametersWitnCK10AsLogged(mContext, fromPush ? "push" : mActivity.mRepubblicaAnalyticsSender)
                );
            }
        }
    }

    // KruxManager callback from onCreateView. The response is kept, so a later view creation
    // tracks at once without asking again.
    @Override
    public void onPathReceived(KruxResponse response)
    {
        this.kruxResponse = response;
        this.trackAperturaDettaglio();
    }
}
