/*
 * Shows one related entry, built from either a Related or an Article, as a row with an icon and a
 * plain-text title. Each factory puts only one of the two in the arguments, and onCreate reads
 * both keys. onCreateView picks the icon from the Related's object_type and the title from
 * whichever object is set, and a tap reports the Related's href or the Article itself to the
 * activity through DetailInteractionListener. While resumed it listens for TextSizeChangedEvent
 * and grows or shrinks the title by 5 pixels each time.
 */
package it.milato.repubblica.it.android.fragments.details;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import it.milato.repubblica.it.android.R;
import it.milato.repubblica.it.android.events.TextSizeChangedEvent;
import it.milato.repubblica.it.android.fragments.listeners.DetailInteractionListener;
import it.milato.repubblica.it.android.models.detail.Related;
import it.milato.repubblica.it.android.models.display.Article;
import it.zenvolio.library.fragments.SynBaseFragment;
import it.zenvolio.library.providers.SynBusProvider;

public class DetailArticleRelatedFragment extends SynBaseFragment {

    /**
     * Separate keys let onCreate tell which factory built the fragment: the key that was not set
     * reads back as null.
     */
    private static final String ARG_Related = "related";
    private static final String ARG_Article = "article";

    /**
     * When built by a factory, at most one of these two is non-null.
     */
    private Related mRelated;
    private Article mArticle;

    public static DetailArticleRelatedFragment newInstance(Related related) {
        DetailArticleRelatedFragment fragment = new DetailArticleRelatedFragment();

        Bundle args = new Bundle();
        args.putSerializable(ARG_Related, related);
        fragment.setArguments(args);
        return fragment;
    }

    public static DetailArticleRelatedFragment newInstance(Article article) {
        DetailArticleRelatedFragment fragment = new DetailArticleRelatedFragment();

        Bundle args = new Bundle();
        args.putSerializable(ARG_Article, article);
        fragment.setArguments(args);
        return fragment;
    }

    // Constructor
    public DetailArticleRelatedFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Both keys are read; the one the factory did not store comes back null.
            mRelated = (Related) getArguments().getSerializable(ARG_Related);
            mArticle = (Article) getArguments().getSerializable(ARG_Article);
        }
    }

    private TextView mTextView;
    private ImageView mRelatedIcon;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_detail_article_related, null);

        mTextView = (TextView) view.findViewById(R.id.attribute);
        mRelatedIcon = (ImageView) view.findViewById(R.id.attributeIcon);

        String relatedColor = mContext.getResources().getString(R.string.la_repubblica_plus).replace("#ff", "#");
        String text = "";
        // Default icon, kept for articles and for object types other than foto and video.
        Drawable icon = mContext.getResources().getDrawable(R.drawable.circle_dot_shape);

        if (mArticle != null) {
            // The Article title is used only when no Related is set, since the Related title below
            // overwrites text.
            text = Html.fromHtml(mArticle.title).toString();
        }

        if (mRelated != null) {

            if (mRelated.object_type.equalsIgnoreCase("articolo")) {
            }

            // object_type is compared ignoring case, so "Foto" or "FOTO" also pick the photo icon.
            if (mRelated.object_type.equalsIgnoreCase("foto")) {
                icon = mContext.getResources().getDrawable(R.drawable.photo_articolo);
            }

            if (mRelated.object_type.equalsIgnoreCase("video")) {
                icon = mContext.getResources().getDrawable(R.drawable.video_articolo);
            }

            if (mRelated.object_type.equalsIgnoreCase("extra")) {
            }

            if (mRelated.object_type.equalsIgnoreCase("link")) {
            }

            // Overwrites any article text, so the Related title wins.
            text = Html.fromHtml(mRelated.title).toString();
        }

        if (icon != null) {
            mRelatedIcon.setVisibility(View.VISIBLE);
            mRelatedIcon.setImageDrawable(icon);
        } else {
            mRelatedIcon.setVisibility(View.GONE);
        }

        // The text was already converted from HTML to plain text above, so it is set as is.
        mTextView.setText(text);

        LinearLayout relatedContainer = (LinearLayout) view.findViewById(R.id.relatedContainer);

        // Each factory sets only one of the two objects, so a tap sends a single report.
        relatedContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mRelated != null) {
                    // mListener is set in onAttach, so it is present once the fragment is
                    // attached.
                    mListener.onDetailInteraction(mRelated.href);
                }

                if (mArticle != null) {
                    mListener.onDetailInteraction(mArticle);
                }
            }
        });

        return view;
    }

    @Subscribe
    public void textsizeChanged(TextSizeChangedEvent event) {
        // getTextSize returns pixels, which is why the new size is set with COMPLEX_UNIT_PX; for
        // example 42 px becomes 47 px on an increase.
        float size = mTextView.getTextSize();

        if (event.increase) {
            // Steps add up: each event moves the current size by 5 px, so two decreases from 42 px
            // give 32 px.
            size += 5;
        } else {
            size -= 5;
        }

        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }


    @Override
    public void onResume() {
        super.onResume();

        // Registered only while resumed; the handler uses mTextView, which exists by then.
        SynBusProvider.getBus().register(this);
    }

    @Override
    public void onPause() {
        SynBusProvider.getBus().unregister(this);

        super.onPause();
    }

    private DetailInteractionListener mListener;

    /**
     * Allocate the fragment, normally here when the activity
     * is attached.
     *
     * @param activity
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            mListener = (DetailInteractionListener) activity;
        } catch (ClassCastException e) {
            // Rethrows the cast failure with a message naming the activity.
            throw new ClassCastException(activity.toString() + " must implement DetailInteractionListener");
        }
    }
}
