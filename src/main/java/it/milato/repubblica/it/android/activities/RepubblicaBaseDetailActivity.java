/*
 * Base for detail screens. The home button finishes the activity. Once menu sections are ready,
 * the action bar switches to list navigation, showing a spinner titled with the activity title.
 * The spinner's dropdown lists the items of menu section 2, after a null placeholder hidden at
 * position 0. Picking another entry reinstalls a fresh adapter and opens that item through
 * Functions.openActivityFromMenuClick. mItems is shared state: every SpinnerAdapter constructor
 * rebuilds it, and onNavigationItemSelected reads it.
 */
package it.milato.repubblica.it.android.activities;

import android.app.ActionBar;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import it.milato.repubblica.it.android.R;
import it.milato.repubblica.it.android.core.Functions;
import it.milato.repubblica.it.android.models.drawermenu.DrawerMenuItem;
import it.milato.repubblica.it.android.models.drawermenu.DrawerMenuSection;

import java.util.ArrayList;
import java.util.Map;

public class RepubblicaBaseDetailActivity extends RepubblicaBaseContainerActivity  implements ActionBar.OnNavigationListener{

    private int trafficLightSpinner = 2;
    /**
     * Spinner entries. Index 0 is always null, standing for the title row, and the menu items
     * follow.
     */
    ArrayList<DrawerMenuItem> mItems = null;
    /**
     * -1 means no selection has been recorded since the adapter was last installed. The next
     * callback only records its position and opens nothing.
     */
    int mItemSelected = -1;


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    boolean rv = false;

    switch (item.getItemId()) {

        // Quando premo il pulsante home chiudo l'activity
    case android.R.id.home:
        finish();
        rv = true;
        break;


    default:
        rv = super.onOptionsItemSelected(item);
        break;
    }

    return rv;
    }

    protected void manageTrafficLightSpinner(String title){

        // Mi occupo anche del semaforo
        trafficLightSpinner = Math.min(0, trafficLightSpinner - 1);

        // Needs a non-empty title and loaded menu sections. Otherwise the navigation mode is left
        // as it was.
        if (! TextUtils.isEmpty(title) && mMenuSections != null) {
            ActionBar actionbar = getActionBar();
            actionbar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
            actionbar.setListNavigationCallbacks(new SpinnerAdapter(mMenuSections, title, ""), this); // Vedi onNavigationItemSelected
        }

    }

    @Override
    protected void onMenuItemReady() {

        manageTrafficLightSpinner(activityTitle);
    }

    @Override
    public boolean onNavigationItemSelected(int itemPosition, long itemId) {

        // Example: with mItemSelected at -1, a callback for 0 stores 0 and returns. A later pick
        // of 3 opens mItems.get(3), and picking the same position twice does nothing.
        if (mItemSelected == itemPosition || mItemSelected == -1) {
            mItemSelected = itemPosition;
            return false;
        }

        if (mItems != null && mItems.size() > 0) {
            // Effettuo comunque una copia quindi il metodo manageTrafficLightSpinner
            // chiamato in onMenuItemReady non mi mette un item in piu
            ActionBar actionbar = getActionBar();
            // A new adapter rebuilds mItems from section 2 with the same layout, so itemPosition
            // still indexes the chosen entry. Resetting to -1 makes the next callback, coming from
            // the fresh adapter, a no-op.
            actionbar.setListNavigationCallbacks(new SpinnerAdapter(mMenuSections, activityTitle, ""), this);
            mItemSelected = -1;

            Functions.openActivityFromMenuClick(RepubblicaBaseDetailActivity.this, mItems.get(itemPosition));
        }

        // false is returned in every case.
        return false;
    }

    protected class SpinnerAdapter extends BaseAdapter {

        String title;
        String subTitle;

        LayoutInflater inflater;

        /**
         * Overwrites the activity's mItems with a copy of section 2's items and a leading null.
         * Example: 5 menu items give getCount 6.
         */
        public SpinnerAdapter(Map<Integer, DrawerMenuSection> menuSections, final String title, final String subTitle) {
            super();
            DrawerMenuSection drawerMenuSection = menuSections.get(2);
            mItems = new ArrayList<DrawerMenuItem>(drawerMenuSection.items);
            mItems.add(0, null);
            this.title = title;
            this.subTitle = subTitle;
            inflater = LayoutInflater.from(RepubblicaBaseDetailActivity.this);
        }

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public DrawerMenuItem getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * The closed spinner always shows the title, whatever the position, and the subtitle is
         * always hidden.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.ab_detail_spinner, parent, false);
            }

            ((TextView) convertView.findViewById(R.id.txtTitle)).setText(title);
            ((TextView) convertView.findViewById(R.id.txtSubtitle)).setText(subTitle);
            ((TextView) convertView.findViewById(R.id.txtSubtitle)).setVisibility(View.GONE);
            return convertView;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.ab_detail_spinner_section_row, parent, false);
                holder.txtSection = (TextView) convertView.findViewById(R.id.txtSection);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Position 0 holds the null placeholder, so its row text is hidden rather than read.
            if (position == 0) {
                holder.txtSection.setVisibility(View.GONE);
            } else {
                DrawerMenuItem drawerMenuItem = getItem(position);
                // The section name may hold HTML. Html.fromHtml plus toString turns it into plain
                // text.
                holder.txtSection.setText(Html.fromHtml(drawerMenuItem.service.section).toString());
                holder.txtSection.setVisibility(View.VISIBLE);
            }

            return convertView;
        }

        /**
         * Caches the row's TextView so recycled rows skip findViewById.
         */
        class ViewHolder {
            TextView txtSection;
        }
    }
}
