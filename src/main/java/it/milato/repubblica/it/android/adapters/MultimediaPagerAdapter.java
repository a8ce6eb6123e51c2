/*
 * Builds ViewPager pages for multimedia articles. Each page shows a large image, the title, an
 * optional author and share and comment counts. A click target on the page passes the article to
 * the interaction listener. Image URLs are built through the application's Thumbor provider at
 * screen width by the large-entry image height, both read once in the constructor, and Picasso
 * loads them. Pages are added to the container in instantiateItem and removed in destroyItem, with
 * the page view serving as the key object.
 */
package it.milato.repubblica.it.android.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import it.milato.repubblica.it.android.R;
import it.milato.repubblica.it.android.components.TopCropImageView;
import it.milato.repubblica.it.android.core.Functions;
import it.milato.repubblica.it.android.core.RepubblicaApplication;
import it.milato.repubblica.it.android.fragments.listeners.MultimediaArticleInteractionListener;
import it.milato.repubblica.it.android.models.display.Article;
import it.milato.repubblica.it.android.models.display.ImageScaleType;
import it.zenvolio.library.core.SynUtility;
import it.zenvolio.library.providers.SynPicassoProvider;

import java.util.ArrayList;
import java.util.List;

public class MultimediaPagerAdapter extends PagerAdapter {

    LayoutInflater inflater;
    List<Article> mItems;
    Context mContext;
    /**
     * Read only in the constructor, so every page uses the width measured when the adapter was
     * created.
     */
    int mListWidth = 0;
    int mImageHeight = 0;
    MultimediaArticleInteractionListener mMultimediaArticleInteractionListener;


    public MultimediaPagerAdapter(Context pContext, MultimediaArticleInteractionListener pMultimediaArticleInteractionListener) {
        inflater = LayoutInflater.from(pContext);
        mItems = new ArrayList<>();
        mContext = pContext;
        mListWidth = SynUtility.getScreenWidth(mContext);
        mImageHeight = mContext.getResources().getDimensionPixelSize(
                R.dimen.images_entry_large_height
        );
        mMultimediaArticleInteractionListener = pMultimediaArticleInteractionListener;
    }


    /**
     * Replaces the list reference; getCount follows the new list after the refresh.
     */
    public void setItems(List<Article> pItems) {
        mItems = pItems;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mItems.size();
    }


    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The key object is the page view returned by instantiateItem, so identity comparison is
        // enough.
        return view == ((View) object);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Undoes the addView done in instantiateItem.
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {


        final Article article = mItems.get(position);

        View view;

        // This check and the image check below must agree, because the cast to TopCropImageView
        // expects the crop layout's imgLarge.
        if (article.imageScaleType == ImageScaleType.topCrop) {
            // Inflated without a parent; container.addView at the end attaches the page.
            view = inflater.inflate(R.layout.entry_image_large_crop, null);
        } else {
            view = inflater.inflate(R.layout.entry_image_large, null);

        }

        Picasso p = SynPicassoProvider.getPicasso(mContext);

        if (article.imageScaleType == ImageScaleType.topCrop) {
            TopCropImageView imgLarge = (TopCropImageView) view.findViewById(R.id.imgLarge);

            if (!TextUtils.isEmpty(article.imageUrl)) {
                // Thumbor resizes the image on the server side; Picasso does no further resizing
                // here and leaves the cropping to TopCropImageView.
                String url = RepubblicaApplication.getInstance().getThumborProvider().buildImage(article.imageUrl).resize(mListWidth, mImageHeight).toUrlSafe();
                p.load(url).into(imgLarge);
            }

        } else {
            ImageView imgLarge = (ImageView) view.findViewById(R.id.imgLarge);

            if (!TextUtils.isEmpty(article.imageUrl)) {
                String url = RepubblicaApplication.getInstance().getThumborProvider().buildImage(article.imageUrl).resize(mListWidth, mImageHeight).toUrlSafe();
                // The same server-sized URL is also centre-cropped and resized by Picasso, so the
                // image fills exactly width by height; an empty URL leaves the layout's default
                // image.
                p.load(url).centerCrop().resize(mListWidth, mImageHeight).into(imgLarge);
            }
        }

        TextView title = (TextView) view.findViewById(R.id.title);
        title.setText(article.title);
        // Long titles are cut at three lines and end with an ellipsis.
        title.setMaxLines(3);
        title.setEllipsize(TextUtils.TruncateAt.END);

        TextView author = (TextView) view.findViewById(R.id.author);
        // The author line is removed from the layout entirely when the article has no author.
        if (!TextUtils.isEmpty(article.author)) {
            author.setVisibility(View.VISIBLE);
            author.setText(article.author);
        } else {
            author.setVisibility(View.GONE);
        }


        View selectorView = view.findViewById(R.id.selector);
        selectorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener the click is ignored.
                if (mMultimediaArticleInteractionListener != null) {
                    // The article drawn on this page is the one passed on click, even after
                    // setItems.
                    mMultimediaArticleInteractionListener.onMultimediaArticleClick(article);
                }
            }
        });
        LinearLayout shareCommentContainer = (LinearLayout) view.findViewById(R.id.shareContainer);
        TextView shareNumberText = (TextView) view.findViewById(R.id.shareNumber);
        TextView commentNumberText = (TextView) view.findViewById(R.id.commentNumber);
        ImageView shareImage = (ImageView) view.findViewById(R.id.commentImage);
        ImageView commentImage = (ImageView) view.findViewById(R.id.shareImage);


        // Fills the share and comment views from the article's two totals.
        Functions.setShareCommentViews(shareCommentContainer, commentNumberText, shareNumberText, shareImage, commentImage, article.shareTotalCount, article.commentTotalCount);
        // A PagerAdapter must add the page to the container itself before returning it.
        container.addView(view);
        return view;
    }
}
