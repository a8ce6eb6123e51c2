/*
 * Shows a video's thumbnail, a play button and an optional summary, all taken from the arguments
 * read in onCreate. Tapping play starts VideoPlayerActivity with the video URL and an item built
 * by NielsenUtils from the detail, that URL and a tracking id supplied by the host.
 */
package it.milato.repubblica.it.android.fragments.details;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import it.milato.repubblica.it.android.R;
import it.milato.repubblica.it.android.activities.DetailActivity;
import it.milato.repubblica.it.android.activities.VideoPlayerActivity;
import it.milato.repubblica.it.android.core.Functions;
import it.milato.repubblica.it.android.core.NielsenUtils;
import it.milato.repubblica.it.android.models.detail.Detail;
import it.zenvolio.library.core.SynUtility;
import it.zenvolio.library.fragments.SynBaseFragment;
import it.zenvolio.library.providers.SynPicassoProvider;

public class DetailVideoFragment extends SynBaseFragment {

    private static final String ARG_Url = "url";
    private static final String ARG_Detail = "detail";
    private static final String ARG_ThumbUrl = "url_thumb";
    private static final String ARG_Text = "text";

    private String mUrl;
    private String mThumbUrl;
    private String mText;
    private Detail mDetail;

    public static DetailVideoFragment newInstance(String url, String thumbUrl, String text, Detail detail) {

        DetailVideoFragment fragment = new DetailVideoFragment();
        Bundle args = new Bundle();
        args.putString(ARG_Url, url);
        args.putString(ARG_ThumbUrl, thumbUrl);
        args.putString(ARG_Text, text);
        args.putSerializable(ARG_Detail, detail);
        fragment.setArguments(args);
        return fragment;
    }

    public DetailVideoFragment() {

    }

    @Override public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mUrl = getArguments().getString(ARG_Url);
            mThumbUrl = getArguments().getString(ARG_ThumbUrl);
            mText = getArguments().getString(ARG_Text);
            mDetail = (Detail) getArguments().getSerializable(ARG_Detail);
        }
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_detail_video, null);

        ImageView imgLarge = (ImageView) rootView.findViewById(R.id.imgLarge);

        // Download of article image
        Picasso p = SynPicassoProvider.getPicasso(mContext);
        // The thumbnail is scaled to fit within the screen width and the images_pager_height
        // dimension. With no thumbnail URL the image view stays empty.
        if (!TextUtils.isEmpty(mThumbUrl)) {
            p.load(mThumbUrl).centerInside().resize(SynUtility.getScreenWidth(mContext),
                    mContext.getResources().getDimensionPixelSize(R.dimen.images_pager_height)).into(imgLarge);
        }

        ImageButton playBtn = (ImageButton) rootView.findViewById(R.id.play_btn);
        playBtn.setOnClickListener(new View.OnClickListener() {

            @Override public void onClick(View v) {

                Intent i = new Intent(mContext, VideoPlayerActivity.class);
                // The tracking id stays an empty string unless the host is a DetailActivity, so
                // this fragment also works inside other activities.
                String articleIdTracking = "";
                if (getActivity() instanceof DetailActivity) {
                    articleIdTracking = ((DetailActivity) getActivity()).getArticleIdForTracking();
                }
                // The detail extra carries the converted video item, not the Detail itself. The
                // raw URL goes separately under video_url.
                i.putExtra("detail", NielsenUtils.convertDetailToVideoItem(mDetail, mUrl, articleIdTracking, 0));
                i.putExtra("video_url", mUrl);
                mContext.startActivity(i);
            }
        });

        TextView summaryTv = (TextView) rootView.findViewById(R.id.summary_tv);
        // HTML and line breaks are stripped from the text. Without text the summary container is
        // hidden and the view cleared.
        if(!TextUtils.isEmpty(mText)){
            rootView.findViewById(R.id.summary_container).setVisibility(View.VISIBLE);
            summaryTv.setText(Functions.stripHtmlAndNewLine(mText));
        }else{
            rootView.findViewById(R.id.summary_container).setVisibility(View.GONE);
            summaryTv.setText("");
        }
        return rootView;
    }

}
