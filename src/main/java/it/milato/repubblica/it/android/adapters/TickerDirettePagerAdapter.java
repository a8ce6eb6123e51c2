/*
 * Pages articles with sport info, one per page, each showing the home team, the away team and the
 * score string. Clicking a page passes its article to the home article listener. setItems copies
 * the given articles into the adapter's own list. getItemPosition returns POSITION_NONE, so every
 * notifyDataSetChanged makes the ViewPager destroy and rebuild each page from the current list.
 */
package it.milato.repubblica.it.android.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import it.milato.repubblica.it.android.R;
import it.milato.repubblica.it.android.fragments.listeners.HomeArticleInteractionListener;
import it.milato.repubblica.it.android.models.display.Article;

import java.util.ArrayList;
import java.util.List;

public class TickerDirettePagerAdapter extends PagerAdapter {

    final LayoutInflater inflater;
    List<Article> mItems;
    final Context mContext;
    final HomeArticleInteractionListener mHomeArticleInteractionListener;

    public TickerDirettePagerAdapter(Context pContext, HomeArticleInteractionListener pHomeArticleInteractionListener) {
        inflater = LayoutInflater.from(pContext);
        mItems = new ArrayList<>();
        mContext = pContext;
        mHomeArticleInteractionListener = pHomeArticleInteractionListener;

    }

    /**
     * Copies into the adapter's own list, cleared first, so later changes to the caller's list do
     * not affect the pages.
     */
    public void setItems(List<Article> pItems) {
        mItems.clear();
        mItems.addAll(pItems);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mItems.size();
    }


    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The key object is the page view itself.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {

        final Article article = mItems.get(position);

        View layout = inflater.inflate(R.layout.entry_sport_risultato_in_home, null);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is called without a null check, so a non-null one must be supplied
                // at construction.
                mHomeArticleInteractionListener.onHomeArticleClick(article);
            }
        });

        TextView home_team_text_view = (TextView) layout.findViewById(R.id.risultato_home_team);
        TextView away_team_text_view = (TextView) layout.findViewById(R.id.risultato_away_team);
        TextView home_score_text_view = (TextView) layout.findViewById(R.id.risultato_score);

        // Every article passed in must carry sportInfo, or binding the page throws here.
        home_score_text_view.setText(article.sportInfo.getScoreString());
        home_team_text_view.setText(article.sportInfo.teamHomeName);
        away_team_text_view.setText(article.sportInfo.teamAwayName);

        container.setTag(position);
        container.addView(layout);
        return layout;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE tells the ViewPager that no old page is still valid, so a refresh redraws
        // every score instead of keeping stale pages.
        return POSITION_NONE;
    }
}
