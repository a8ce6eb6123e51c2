/*
 * Feeds drawer menu rows to a ListView. A row is drawn either as a drawable looked up by the
 * item's menuImage name or as a text label taken from the item's service section. Labels use a
 * medium font when the item is selected and a light font otherwise. The list starts empty, so
 * getCount is 0 until setItems swaps in a list and refreshes the view.
 */
package it.milato.repubblica.it.android.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import it.milato.repubblica.it.android.R;
import it.milato.repubblica.it.android.models.drawermenu.DrawerMenuItem;
import it.zenvolio.library.widgets.SynTextView;

import java.util.ArrayList;
import java.util.List;

public class DrawerMenuListAdapter extends BaseAdapter {
    Context mContext;
    LayoutInflater inflater;
    private List<DrawerMenuItem> mMenu = null;

    public int listPosition;

    public DrawerMenuListAdapter(Context pContext, int pListPosition) {
        listPosition = pListPosition;
        inflater = LayoutInflater.from(pContext);
        this.mMenu = new ArrayList<>();
        mContext = pContext;
    }


    @Override
    public int getCount() {
        return mMenu.size();
    }

    @Override
    public Object getItem(int position) {
        return mMenu.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just its index.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Rows are recycled, so a view is inflated only when none is offered.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_drawer_menu, parent, false);
        }

        DrawerMenuItem currItem = mMenu.get(position);

        SynTextView menuLabelTv = (SynTextView) convertView.findViewById(R.id.menu_label_tv);

        ImageView menuImage = (ImageView) convertView.findViewById(R.id.menuImage);


        // A non-empty image name selects image-only mode; both views get their visibility set in
        // each branch because a recycled row may still carry the other mode's state.
        if (!TextUtils.isEmpty(currItem.menuImage)) {
            menuLabelTv.setVisibility(View.GONE);
            menuImage.setVisibility(View.VISIBLE);

            Context context = convertView.getContext();
            try {
                // An unknown name yields identifier 0, getDrawable then throws, and the catch
                // clears the image view.
                Drawable drawable = context.getResources().getDrawable(context.getResources().getIdentifier(currItem.menuImage, "drawable", context.getPackageName()));
                menuImage.setImageDrawable(drawable);
            } catch (Exception e) {
                menuImage.setImageDrawable(null);
            }


        } else {
            menuLabelTv.setVisibility(View.VISIBLE);
            menuImage.setVisibility(View.GONE);

            // Html.fromHtml decodes markup and entities and toString drops the spans, so "Sport
            // &amp; Salute" shows as "Sport & Salute".
            menuLabelTv.setText(Html.fromHtml(currItem.service.section).toString());

            // The font is set on every bind, so a recycled row never keeps the previous item's
            // selected style.
            if (currItem.isSelected) {
                menuLabelTv.setCustomFont(mContext, "Roboto-Medium.ttf");
            } else {
                menuLabelTv.setCustomFont(mContext, "Roboto-Light.ttf");
            }

        }


        return convertView;
    }


    /**
     * Stores the caller's list itself, not a copy, so later changes to that list show up on the
     * next refresh.
     */
    public void setItems(List<DrawerMenuItem> pItems, int position) {
        mMenu = pItems;
        listPosition = position;
        notifyDataSetChanged();
    }
}
