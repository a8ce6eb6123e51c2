/*
 * Shows a vertical list of top-read rows built from a list of Article objects, and rebuilds it
 * whenever a new list arrives on the event bus. The first list comes from the fragment arguments
 * and is read in onCreate. onCreateView inflates the container and fills it. While the fragment is
 * resumed, each TopReadArticlesChangedEvent replaces the stored list and refills the container.
 * Each article becomes either a header row or a tappable entry, according to its layout. A tap is
 * passed to the hosting activity, which onAttach requires to implement DetailInteractionListener.
 */
package it.milato.repubblica.it.android.fragments.details;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;

import de.akquinet.android.androlog.Log;

import it.milato.repubblica.it.android.R;
import it.milato.repubblica.it.android.events.TopReadArticlesChangedEvent;
import it.milato.repubblica.it.android.fragments.listeners.DetailInteractionListener;
import it.milato.repubblica.it.android.models.display.Article;
import it.zenvolio.library.fragments.SynBaseFragment;
import it.zenvolio.library.providers.SynBusProvider;
import it.zenvolio.library.providers.SynPicassoProvider;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DetailArticleTopReadContainerFragment extends SynBaseFragment {

    /**
     * Also serves as the prefix of the argument key, so the key cannot clash with other fragments'
     * keys.
     */
    public static final String TAG = "DetailArticleTopReadContainerFragment";

    // the fragment initialization parameters
    private static final String ARG_TopReadArticles = TAG+".topReadArticles";

    /**
     * Holds the host activity, cast in onAttach. Click handlers check it for null before calling
     * it.
     */
    @Nullable
    private DetailInteractionListener mDetailInteractionListener;
    /**
     * Assigned in onCreateView. updateContainer dereferences it, so it must be set before any
     * refill.
     */
    private LinearLayout mContainerLayout;

    /**
     * The list last shown. Events overwrite it, so a view recreated later shows the newest list
     * rather than the original argument.
     */
    @Nullable
    private ArrayList<Article> mArticles;

    /**
     * Use this factory method to create a new instance of this fragment.
     *
     * @return A new instance of fragment DetailArticleTopReadContainerFragment.
     */
    public static DetailArticleTopReadContainerFragment newInstance(@Nullable ArrayList<Article> topReadArticles) {
        DetailArticleTopReadContainerFragment fragment = new DetailArticleTopReadContainerFragment();
        // With a null list no arguments are set, so onCreate leaves mArticles null and the
        // container stays empty.
        if(topReadArticles!=null) {
            Bundle args = new Bundle();
            args.putSerializable(ARG_TopReadArticles, topReadArticles);
            fragment.setArguments(args);
        }
        return fragment;
    }

    public DetailArticleTopReadContainerFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // This is an unchecked cast back to the ArrayList that newInstance stored.
            mArticles = (ArrayList<Article>) getArguments().getSerializable(ARG_TopReadArticles);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.i(this,"onCreateView");
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_detail_article_topread_container, null);

        // The container must be assigned before updateContainer runs, because updateContainer
        // clears it and adds to it.
        mContainerLayout = (LinearLayout)view.findViewById(R.id.top_read_container);
        updateContainer(inflater, mArticles);
        return view;
    }

    @Nullable
    private View createView(@NotNull LayoutInflater inflater, @NotNull Article article, boolean hideTopSeparator) {
        View view = null;
        switch (article.layout) {
            case headerTopReads: {
                view = inflater.inflate(R.layout.entry_type_12, null);
                TextView titleView = (TextView) view.findViewById(R.id.title);
                // Color.parseColor throws IllegalArgumentException when a header color string
                // cannot be parsed, so both header colors must be valid color strings.
                titleView.setText(article.vaschettaHeader.title.toUpperCase());
                titleView.setTextColor(Color.parseColor(article.vaschettaHeader.secondaryColor));
                view.findViewById(R.id.headerContainer).setBackgroundColor(mContext.getResources().getColor(R.color.repubblica_app_bkg));
                view.findViewById(R.id.indicator).setVisibility(View.GONE);
                View coloredSeparator = view.findViewById(R.id.coloredSeparator);
                coloredSeparator.setVisibility(View.VISIBLE);
                coloredSeparator.setBackgroundColor(Color.parseColor(article.vaschettaHeader.primaryColor));
                view.findViewById(R.id.bottomSeparator).setVisibility(View.VISIBLE);
                break;
            }
            case topReads:
                view = inflater.inflate(R.layout.fragment_detail_article_topread, null);
                // The entry layout includes share, author and play-icon parts; top-read rows hide
                // all three.
                view.findViewById(R.id.shareContainer).setVisibility(View.GONE);
                view.findViewById(R.id.author).setVisibility(View.GONE);
                view.findViewById(R.id.icPlay).setVisibility(View.GONE);
                TextView titleView = (TextView) view.findViewById(R.id.title);
                ImageView imageView = (ImageView) view.findViewById(R.id.imageEntry);
                titleView.setText(article.title);
                if (TextUtils.isEmpty(article.imageUrl)) {
                    imageView.setVisibility(View.GONE);
                } else {
                    // The image is resized to a square whose sides both equal images_entry_height,
                    // then center-cropped to fill it.
                    final Picasso p = SynPicassoProvider.getPicasso(mContext);
                    //setSize
                    int imageHeight = mContext.getResources().getDimensionPixelSize(R.dimen.images_entry_height);

                    imageView.setVisibility(View.VISIBLE);

                    String url = article.imageUrl;
                    if (!TextUtils.isEmpty(url)) {
                        p.load(url).centerCrop().resize(imageHeight, imageHeight).into(imageView);
                    }
                }
                if(hideTopSeparator)
                    view.findViewById(R.id.topSeparator).setVisibility(View.GONE);
                // The click handler captures this row's own article, so each row reports the entry
                // that was tapped.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mDetailInteractionListener != null) {
                            mDetailInteractionListener.onDetailInteraction(article);
                        }
                    }
                });
                break;
        }
        return view;
    }

    @Override
    public void onResume() {
        Log.i(this,"onResume");
        super.onResume();
        // Registration here and unregistration in onPause limit event delivery to the resumed
        // state.
        SynBusProvider.getBus().register(this);
    }

    @Override
    public void onPause() {
        Log.i(this,"onPause");
        SynBusProvider.getBus().unregister(this);
        super.onPause();
    }

    @Subscribe
    public void topReadArticlesChanged(TopReadArticlesChangedEvent event) {
        // The list is stored as well as shown, so that the next onCreateView rebuilds from it. The
        // activity's inflater is used because this callback receives none.
        mArticles = event.articles;
        updateContainer(getActivity().getLayoutInflater(), event.articles);
    }

    private void updateContainer(@NotNull LayoutInflater inflater, @Nullable ArrayList<Article> articles) {
        // Clearing first makes each update a full rebuild rather than an append. A null or empty
        // list leaves the container blank.
        mContainerLayout.removeAllViews();
        if(articles!=null && !articles.isEmpty()) {
            int i =0;
            for(Article article: articles) {
                boolean hideTopSeparator = false;
                // Only the element at index 1 hides its top separator. For example, with [header,
                // a, b], row a sits directly under the header with its separator hidden, and b
                // keeps its separator. The index still advances when createView returns null.
                if(i==1) {
                    hideTopSeparator = true;
                }
                View entryView = createView(inflater, article,hideTopSeparator);
                if(entryView!=null)
                    mContainerLayout.addView(entryView);
                i++;
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mDetailInteractionListener = (DetailInteractionListener) activity;
        } catch (ClassCastException e) {
            // The exception is rethrown with a message that names the activity that lacks the
            // interface.
            throw new ClassCastException(activity.toString() + " must implement DetailInteractionListener");
        }
    }

}
