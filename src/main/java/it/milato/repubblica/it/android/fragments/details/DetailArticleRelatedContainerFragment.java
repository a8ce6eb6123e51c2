/*
 * Lists the related stories of one Detail as tappable rows, each inflated from the single-related
 * layout. The first list comes from the arguments. While the fragment is resumed it listens on the
 * bus and takes the new list from any RelatedStoryListChangedEvent whose Detail equals its own.
 * updateContainer clears the container and refills it, wrapping each RelatedStory in a Related,
 * and a tap on a row passes that row's href to the activity through DetailInteractionListener.
 */
package it.milato.repubblica.it.android.fragments.details;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import de.akquinet.android.androlog.Log;

import it.milato.repubblica.it.android.R;
import it.milato.repubblica.it.android.events.RelatedStoryListChangedEvent;
import it.milato.repubblica.it.android.fragments.listeners.DetailInteractionListener;
import it.milato.repubblica.it.android.models.detail.Detail;
import it.milato.repubblica.it.android.models.detail.Related;
import it.milato.repubblica.it.android.models.detail.RelatedStory;
import it.zenvolio.library.fragments.SynBaseFragment;
import it.zenvolio.library.providers.SynBusProvider;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DetailArticleRelatedContainerFragment extends SynBaseFragment {

    /**
     * onCreate reads the arguments back under these same keys.
     */
    private static final String ARG_Detail = "DetailArticleRelatedContainerFragment.detail";
    private static final String ARG_RelatedStories = "DetailArticleRelatedContainerFragment.relatedStories";

    /**
     * pDetail is always kept, so a fragment made before its related stories are known still takes
     * the RelatedStoryListChangedEvent for its detail.
     */
    public static DetailArticleRelatedContainerFragment newInstance(@NotNull Detail pDetail, @Nullable ArrayList<RelatedStory> relatedStories) {
        DetailArticleRelatedContainerFragment fragment = new DetailArticleRelatedContainerFragment();

        Bundle args = new Bundle();
        args.putSerializable(ARG_Detail, pDetail);
        // With a null list the key is left out, so onCreate reads null for mRelatedStories.
        if (relatedStories != null) {
            args.putSerializable(ARG_RelatedStories, relatedStories);
        }
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Compared by equals with each event's detail to decide whether the event belongs to this
     * fragment.
     */
    @Nullable
    private Detail mDetail;
    /**
     * Despite the annotation, this stays null when no list was given; updateContainer accepts null
     * and shows nothing.
     */
    @NotNull
    private ArrayList<RelatedStory> mRelatedStories;
    /**
     * Set in onCreateView; updateContainer runs only after that, either from onCreateView or from
     * a bus event while the fragment is resumed.
     */
    @NotNull
    private LinearLayout mContainerLayout;

    // Constructor
    public DetailArticleRelatedContainerFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mDetail = (Detail) getArguments().getSerializable(ARG_Detail);
            // getSerializable returns null for a key that is not there.
            mRelatedStories = (ArrayList<RelatedStory>) getArguments().getSerializable(ARG_RelatedStories);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_detail_article_related_container, null);
        mContainerLayout = (LinearLayout) view.findViewById(R.id.container);

        // Builds rows from the argument list; a null or empty list leaves the container empty.
        updateContainer(inflater, mRelatedStories);

        return view;
    }

    @Override
    public void onResume() {
        Log.i(this, "onResume");

        super.onResume();

        // Registered only while resumed, so lists posted while paused are not seen by this
        // fragment.
        SynBusProvider.getBus().register(this);
    }

    @Override
    public void onPause() {
        Log.i(this, "onPause");

        SynBusProvider.getBus().unregister(this);

        super.onPause();
    }

    @Nullable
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
            // An activity without the interface fails the attach: the cast error is rethrown with
            // a message naming the activity.
            mListener = (DetailInteractionListener) activity;

        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement DetailInteractionListener");
        }
    }

    /**
     * BUS handler
     *
     * @param event Event with the new RelatedStories
     */
    @Subscribe
    public void relatedStoriesChanged(RelatedStoryListChangedEvent event) {

        // A null mDetail never matches; otherwise the event must carry a Detail equal to this one,
        // so events for other details are ignored.
        if (mDetail != null && event.detail != null && event.detail.equals(mDetail)) {
            // Keeps the latest list as the fragment's own.
            mRelatedStories = event.stories;
            // The handler runs only while resumed, when getActivity() is available for its
            // inflater.
            updateContainer(getActivity().getLayoutInflater(), event.stories);
        }

    }

    /**
     * Create and update the view adjusting and filling the container
     *
     * @param inflater
     * @param relatedStories
     */
    private void updateContainer(@NotNull LayoutInflater inflater, @Nullable ArrayList<RelatedStory> relatedStories) {

        // Clearing first makes each update replace the rows; without it an event would add a
        // second copy of the list below the first.
        mContainerLayout.removeAllViews();

        if (relatedStories != null && !relatedStories.isEmpty()) {

            for (RelatedStory relatedStory : relatedStories) {

                // One row per story in list order, so three stories give three rows.
                mContainerLayout.addView(createView(inflater, new Related(relatedStory)));
            }
        }
    }

    /**
     * Helper used to create the singel view to add to the container.
     *
     * @param inflater inflater
     * @param related related entry
     *
     * @return newly created view
     */
    @Nullable
    private View createView(@NotNull LayoutInflater inflater, @Nullable final Related related) {

        View view = inflater.inflate(R.layout.fragment_detail_article_related, null);

        TextView textView = (TextView) view.findViewById(R.id.attribute);
        ImageView attributeIcon = (ImageView) view.findViewById(R.id.attributeIcon);



        String relatedColor = mContext.getResources().getString(R.color.blue_rplus).replace("#ff", "#");
        String text = "";
        // Every row shows the same dot icon.
        Drawable icon = mContext.getResources().getDrawable(R.drawable.circle_dot_shape);

        if (related != null) {
            // Html.fromHtml removes the markup so the title shows as plain text; a null related
            // leaves the row text empty.
            text = Html.fromHtml(related.title).toString();
        }

        textView.setText(text);

        if (icon != null) {
            attributeIcon.setVisibility(View.VISIBLE);
            attributeIcon.setImageDrawable(icon);
        } else {
            attributeIcon.setVisibility(View.GONE);
        }

        // The whole row container takes the tap, not just the text.
        view.findViewById(R.id.relatedContainer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no related entry or no listener a tap does nothing.
                if (related != null && mListener != null) {
                    mListener.onDetailInteraction(related.href);
                }
            }
        });

        return view;
    }

}
