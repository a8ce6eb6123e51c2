/*
 * Builds a horizontal pager of Item pages, each showing the item's title and a drawable named
 * "xl_" plus the lowercased title. getPageWidth makes each page 0.30 of the pager's width. Tapping
 * a page opens OroscopoDetailActivity with the tapped item and fixed analytics extras. Pages are
 * added in instantiateItem and removed in destroyItem, keyed by their own view.
 */
package it.milato.repubblica.it.android.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import it.milato.repubblica.it.android.R;
import it.milato.repubblica.it.android.activities.OroscopoDetailActivity;
import it.milato.repubblica.it.android.models.display.Article;
import it.milato.repubblica.it.android.models.rss.Item;
import it.zenvolio.library.core.SynUtility;

import java.util.ArrayList;
import java.util.List;

public class OroscopoPagerAdapter extends PagerAdapter {

    LayoutInflater inflater;
    List<Item> mItems;
    Context mContext;
    int mListWidth = 0;
    int mImageHeight = 0;
    Article mArticle;

    public OroscopoPagerAdapter(Context pContext, Article article) {
        inflater = LayoutInflater.from(pContext);
        mItems = new ArrayList<>();
        mContext = pContext;
        mArticle = article;
        mListWidth = SynUtility.getScreenWidth(mContext);
        mImageHeight = mContext.getResources().getDimensionPixelSize(
                R.dimen.images_entry_large_height
        );
    }


    /**
     * Replaces the list reference and refreshes, so getCount and later taps use the new list.
     */
    public void setItems(List<Item> pItems) {
        mItems = pItems;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mItems.size();
    }


    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == ((View) object);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {


        // Inflated without a parent; the page is attached by container.addView below.
        View layout = inflater.inflate(R.layout.entry_oroscopo_pager_item, null);

        Item segnoZodiacale = mItems.get(position);

        ImageView imgSegnoZodiacale = (ImageView) layout.findViewById(R.id.imgSegnoZodiacale);

        // With a null title the image lookup is skipped and the layout's default image stays.
        if (segnoZodiacale.title != null) {
            String imageName = "xl_" + segnoZodiacale.title.toLowerCase();
            // An unknown sign gives identifier 0, and then no image is set.
            int resId = layout.getContext().getResources().getIdentifier(imageName, "drawable", layout.getContext().getPackageName());
            // An unknown name gives identifier 0, and then no drawable is set.
            Drawable drawable = resId != 0 ? layout.getContext().getResources().getDrawable(resId) : null;
            if (drawable != null) {
                imgSegnoZodiacale.setImageDrawable(drawable);
            }
        }

        TextView nomeSegnoZodiacale = (TextView) layout.findViewById(R.id.nomeSegnoZodiacale);
        nomeSegnoZodiacale.setText(segnoZodiacale.title);

        RelativeLayout oroscopoContainer = (RelativeLayout) layout.findViewById(R.id.oroscopoContainer);
        // The page index is stored on the view and read back on click, so the click uses whatever
        // item sits at that index in the list at that moment.
        oroscopoContainer.setTag(position);
        oroscopoContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // This local shadows the method parameter and is taken from the view's tag.
                int position = (Integer) v.getTag();

                Bundle bundle = new Bundle();
                Intent intent = new Intent(v.getContext(), OroscopoDetailActivity.class);
                // putSerializable accepts only Serializable values, so Item is passed as a whole
                // object in the extras.
                bundle.putSerializable("segno_zodiacale", mItems.get(position));
                // Fixed analytics sender and section passed with every tap from this pager.
                bundle.putString("analytics_sender", "HOME");
                bundle.putString("analytics_section", "OROSCOPO");
                intent.putExtras(bundle);
                v.getContext().startActivity(intent);

            }
        });

        container.addView(layout);
        return layout;
    }


    @Override
    public float getPageWidth(int position) {
        // Each page is 0.30 of the pager's width, so 1 / 0.30 gives about three and a third pages
        // on screen at once.
        return 0.30f;
    }
}
