/*
 * Builds a cloud of tag buttons from a serialized list and turns each click into a TagClickedEvent
 * on the shared event bus. onCreate reads the list, and onCreateView inflates one button per tag
 * into the FlowLayout. The fragment is registered with the bus only between onResume and onPause.
 */
package it.milato.repubblica.it.android.fragments.details;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import it.milato.repubblica.it.android.R;
import it.milato.repubblica.it.android.events.TagClickedEvent;
import it.milato.repubblica.it.android.models.detail.Tag;
import it.zenvolio.library.components.FlowLayout;
import it.zenvolio.library.fragments.SynBaseFragment;
import it.zenvolio.library.providers.SynBusProvider;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class DetailTagCloudFragment extends SynBaseFragment {

    private static final String ARG_Tags = "DetailTagCloudFragment.tags";

    @Nullable private List<Tag> mTags;

    public static DetailTagCloudFragment newInstance(ArrayList<Tag> tags) {

        DetailTagCloudFragment fragment = new DetailTagCloudFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_Tags, tags);
        fragment.setArguments(args);
        return fragment;
    }

    public DetailTagCloudFragment() {

    }

    @Override public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // This cast is unchecked, but it holds because newInstance stores an ArrayList of Tag
            // under this key.
            mTags = (List<Tag>) getArguments().getSerializable(ARG_Tags);
        }
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_tag_cloud, null);

        // A null or empty list leaves the cloud empty rather than failing.
        if (mTags != null && mTags.size() != 0) {

            FlowLayout mFlowLayout = (FlowLayout) rootView.findViewById(R.id.tagCloud);

            for (Tag tag : mTags) {
                LinearLayout buttonLayout = (LinearLayout) inflater.inflate(R.layout.tagcloud_button, null);
                Button tagButton = (Button) buttonLayout.findViewById(R.id.tagButton);
                // Labels are upper-cased with the default locale. The Tag itself is kept on the
                // button under tagButtonKey for the click handler.
                tagButton.setText(tag.string.toUpperCase());
                tagButton.setTag(R.id.tagButtonKey, tag);
                tagButton.setOnClickListener(new View.OnClickListener() {

                    @Override public void onClick(View v) {

                        // The tag is read back from the clicked view, and a view without one posts
                        // nothing.
                        Tag tag = (Tag) v.getTag(R.id.tagButtonKey);
                        if (tag != null) {
                            SynBusProvider.getBus().post(new TagClickedEvent(tag));
                        }
                    }
                });

                mFlowLayout.addView(buttonLayout);
            }

        }

        return rootView;
    }

    @Override public void onResume() {

        super.onResume();
        // Register and unregister are paired around the resumed state, so the fragment is never
        // registered twice.
        SynBusProvider.getBus().register(this);
    }

    @Override public void onPause() {

        SynBusProvider.getBus().unregister(this);
        super.onPause();
    }
}
