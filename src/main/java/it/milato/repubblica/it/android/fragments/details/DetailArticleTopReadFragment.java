/*
 * Shows one Article as a single fragment, either as a coloured header row or as a tappable
 * top-read entry. newInstance packs the article and a flag for the top separator into the
 * arguments. onCreate unpacks them, and onCreateView builds the row from them. The rendering
 * matches createView in DetailArticleTopReadContainerFragment, but each article here gets its own
 * fragment. A tap is forwarded to the host activity, which must implement
 * DetailInteractionListener.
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
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import it.milato.repubblica.it.android.R;
import it.milato.repubblica.it.android.fragments.listeners.DetailInteractionListener;
import it.milato.repubblica.it.android.models.display.Article;
import it.zenvolio.library.fragments.SynBaseFragment;
import it.zenvolio.library.providers.SynPicassoProvider;

import org.jetbrains.annotations.Nullable;

public class DetailArticleTopReadFragment extends SynBaseFragment {

    // the fragment initialization parameters
    private static final String ARG_Article = "DetailArticleTopReadFragment_article";
    /**
     * Stored as a boolean argument. When the arguments are missing, the field keeps its false
     * default.
     */
    private static final String ARG_HideTopSeparator = "DetailArticleTopReadFragment_hideTopSeparator";

    @Nullable
    private DetailInteractionListener mDetailInteractionListener;

    /**
     * When true, the top separator of a topReads entry is hidden. The flag has no effect on header
     * rows.
     */
    private boolean mHideTopSeparator = false;

    /**
     * Stays null when arguments are missing. In that case onCreateView returns no view.
     */
    @Nullable
    private Article mArticle;

    /**
     * Use this factory method to create a new instance of this fragment.
     *
     * @return A new instance of fragment DetailArticleTopReadFragment.
     */
    public static DetailArticleTopReadFragment newInstance(Article article, boolean hideTopSeparator) {
        DetailArticleTopReadFragment fragment = new DetailArticleTopReadFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_Article,article);
        args.putBoolean(ARG_HideTopSeparator,hideTopSeparator);
        fragment.setArguments(args);
        return fragment;
    }

    public DetailArticleTopReadFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // getSerializable returns the article stored by newInstance. A null article passed
            // there yields null here.
            mArticle = (Article) getArguments().getSerializable(ARG_Article);
            mHideTopSeparator = getArguments().getBoolean(ARG_HideTopSeparator);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = null;
        // A null view returned from onCreateView means the fragment shows no UI.
        if(mArticle!=null) {
            // Layouts other than the two handled cases leave view null, so the fragment shows
            // nothing for them.
            switch (mArticle.layout) {
                case headerTopReads: {
                    view = inflater.inflate(R.layout.entry_type_12, null);
                    TextView titleView = (TextView) view.findViewById(R.id.title);
                    // Header rows read their title and both colors from vaschettaHeader.
                    // Color.parseColor throws on a color string it cannot parse.
                    titleView.setText(mArticle.vaschettaHeader.title.toUpperCase());
                    titleView.setTextColor(Color.parseColor(mArticle.vaschettaHeader.secondaryColor));
                    view.findViewById(R.id.headerContainer).setBackgroundColor(mContext.getResources().getColor(R.color.repubblica_app_bkg));
                    view.findViewById(R.id.indicator).setVisibility(View.GONE);
                    View coloredSeparator = view.findViewById(R.id.coloredSeparator);
                    coloredSeparator.setVisibility(View.VISIBLE);
                    coloredSeparator.setBackgroundColor(Color.parseColor(mArticle.vaschettaHeader.primaryColor));
                    view.findViewById(R.id.bottomSeparator).setVisibility(View.VISIBLE);
                break;
                }
                case topReads:
                    view = inflater.inflate(R.layout.fragment_detail_article_topread,null);
                    // Share, author and play icon are hidden, because the entry layout is shared
                    // with other detail rows.
                    view.findViewById(R.id.shareContainer).setVisibility(View.GONE);
                    view.findViewById(R.id.author).setVisibility(View.GONE);
                    view.findViewById(R.id.icPlay).setVisibility(View.GONE);

                    TextView titleView = (TextView)view.findViewById(R.id.title);
                    ImageView imageView = (ImageView)view.findViewById(R.id.imageEntry);
                    titleView.setText(mArticle.title);
                    // An empty or null image URL hides the image entirely instead of leaving an
                    // empty slot.
                    if(TextUtils.isEmpty(mArticle.imageUrl)) {
                        imageView.setVisibility(View.GONE);
                    } else {
                        final Picasso p = SynPicassoProvider.getPicasso(mContext);
                        //setSize
                        int imageHeight = mContext.getResources().getDimensionPixelSize(R.dimen.images_entry_height);

                        imageView.setVisibility(View.VISIBLE);

                        String url= mArticle.imageUrl;
                        if (!TextUtils.isEmpty(url)) {
                            p.load(url).centerCrop().resize(imageHeight, imageHeight).into(imageView);
                        }
                    }
                    if(mHideTopSeparator)
                        view.findViewById(R.id.topSeparator).setVisibility(View.GONE);
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The article is checked again here, at click time, before it is
                            // passed to the listener.
                            if(mArticle!=null && mDetailInteractionListener != null) {
                                mDetailInteractionListener.onDetailInteraction(mArticle);
                            }
                        }
                    });
                break;
            }
        }
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The cast fails for any activity that does not implement DetailInteractionListener,
            // and the rethrown exception names that activity.
            mDetailInteractionListener = (DetailInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement DetailInteractionListener");
        }
    }
}
