/*
 * newInstance stores the image URL and the caption in the arguments, and onCreate copies them into
 * fields. onCreateView loads the picture through the shared Picasso instance and then fills or
 * hides the caption. Either value may be empty: without a URL the image view gets no picture, and
 * without a caption the text view is hidden.
 */
package it.milato.repubblica.it.android.fragments.details;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import it.milato.repubblica.it.android.R;
import it.milato.repubblica.it.android.core.Functions;
import it.zenvolio.library.core.SynUtility;
import it.zenvolio.library.fragments.SynBaseFragment;
import it.zenvolio.library.providers.SynPicassoProvider;

/**
 * Shows a picture of the article with its caption below it.
 */
public class DetailImageFragment extends SynBaseFragment {

    private static final String ARG_Href = "href";
    private static final String ARG_Caption = "caption";

    private String mHref;
    private String mCaption;

    public static DetailImageFragment newInstance(String href, String caption) {

        DetailImageFragment fragment = new DetailImageFragment();
        Bundle args = new Bundle();
        args.putString(ARG_Href, href);
        args.putString(ARG_Caption, caption);
        fragment.setArguments(args);
        return fragment;
    }

    public DetailImageFragment() {

    }

    @Override public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mHref = getArguments().getString(ARG_Href);
            mCaption = getArguments().getString(ARG_Caption);
        }
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_detail_image, null);

        ImageView imgLarge = (ImageView) rootView.findViewById(R.id.imgLarge);

        // The picture is fitted inside the screen width and the pager height, keeping its ratio.
        if (!TextUtils.isEmpty(mHref)) {
            Picasso p = SynPicassoProvider.getPicasso(mContext);
            // centerInside needs the target size given by resize. Both bounds are in pixels, so on
            // a screen 1080 wide with a pager height of 600, a 2000×1000 picture is scaled to
            // 1080×540.
            p.load(mHref).centerInside().resize(SynUtility.getScreenWidth(mContext),
                    mContext.getResources().getDimensionPixelSize(R.dimen.images_pager_height)).into(imgLarge);
        }

        TextView captionTv = (TextView) rootView.findViewById(R.id.summary_tv);
        if (!TextUtils.isEmpty(mCaption)) {
            captionTv.setVisibility(View.VISIBLE);
            // Tags and new lines are removed by Functions.stripHtmlAndNewLine before the text is
            // set.
            captionTv.setText(Functions.stripHtmlAndNewLine(mCaption));
        } else {
            // GONE rather than INVISIBLE, so an empty caption takes no room below the picture.
            captionTv.setVisibility(View.GONE);
        }
        return rootView;
    }

}
