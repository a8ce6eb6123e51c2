/*
 * Feeds a ListView of Item rows. Each row shows the item's title and a circular image made from
 * the local drawable named "xl_" plus the lowercased title. Picasso loads the drawable centred
 * inside a square of the configured width and then clips it to a circle. setItems replaces the
 * list and refreshes the view.
 */
package it.milato.repubblica.it.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import it.milato.repubblica.it.android.R;
import it.milato.repubblica.it.android.models.rss.Item;
import it.zenvolio.library.components.ImageCircleTransformation;
import it.zenvolio.library.providers.SynPicassoProvider;

import java.util.ArrayList;
import java.util.List;

public class OroscopoListAdapter extends BaseAdapter {

    LayoutInflater inflater;
    List<Item> mItems;
    Context mContext;

    public OroscopoListAdapter(Context pContext) {
        inflater = LayoutInflater.from(pContext);
        mItems = new ArrayList<>();
        mContext = pContext;
    }


    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A view is inflated only when no recycled row is offered.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.entry_oroscopo_list_item, parent, false);
        }

        Item segnoZodiacale = mItems.get(position);

        ImageView imgSegnoZodiacale = (ImageView) convertView.findViewById(R.id.imgSegnoZodiacale);
        // Clearing first keeps a recycled row from showing the previous item's image while the new
        // load is pending.
        imgSegnoZodiacale.setImageDrawable(null);

        try {
            // Cancels any load still targeting this recycled view, so an older request cannot land
            // on this row.
            SynPicassoProvider.getPicasso(mContext).cancelRequest(imgSegnoZodiacale);
            // A title of "Leone" gives the name "xl_leone"; a null title throws here and is caught
            // below.
            String imageName = "xl_" + segnoZodiacale.title.toLowerCase();
            int identifier = mContext.getResources().getIdentifier(
                    imageName, "drawable", mContext.getPackageName());

            // 0 means no such drawable; the image view then stays empty.
            if (identifier != 0) {
                Picasso p = SynPicassoProvider.getPicasso(mContext);
                // Width and height come from the same dimension, so the image is square before the
                // circle transform.
                p.load(identifier).centerInside()
                        .resize(mContext.getResources().getDimensionPixelSize(R.dimen.oroscopo_list_item_circle_image_width_picasso),
                                mContext.getResources().getDimensionPixelSize(R.dimen.oroscopo_list_item_circle_image_width_picasso))
                        .transform(new ImageCircleTransformation())
                        .into(imgSegnoZodiacale);
            }
        } catch (Exception e) {

        }

        TextView nomeSegnoZodiacale = (TextView) convertView.findViewById(R.id.nomeSegnoZodiacale);
        nomeSegnoZodiacale.setText(segnoZodiacale.title);

        // Only the first row hides its separator; both cases are set because rows are recycled.
        if (position == 0) {
            convertView.findViewById(R.id.separator).setVisibility(View.GONE);
        } else {
            convertView.findViewById(R.id.separator).setVisibility(View.VISIBLE);
        }

        return convertView;
    }


    public void setItems(List<Item> pItems) {
        mItems = pItems;
        notifyDataSetChanged();
    }
}
