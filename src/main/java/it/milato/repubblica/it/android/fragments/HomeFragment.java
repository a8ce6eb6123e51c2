/*
 * Shows a list of articles through HomeAdapter and turns every row, home-article or related click
 * into an ArticleClickedEvent for the host's ArticleInteractionListener. The list comes from the
 * arguments, or from saved state when there is any. For Where.HOME, related entries are removed
 * and the application's article updates are merged in, both when the view is created and in
 * refreshArticles. Only while resumed, the fragment listens on the Otto bus for share and comment
 * count maps, writes the counts into the articles and hands the list to the adapter again.
 */
package it.milato.repubblica.it.android.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.squareup.otto.Subscribe;

import de.akquinet.android.androlog.Log;

import it.milato.repubblica.it.android.R;
import it.milato.repubblica.it.android.adapters.HomeAdapter;
import it.milato.repubblica.it.android.core.Functions;
import it.milato.repubblica.it.android.core.RepubblicaApplication;
import it.milato.repubblica.it.android.core.RepubblicaContext;
import it.milato.repubblica.it.android.events.ArticleClickedEvent;
import it.milato.repubblica.it.android.events.CommentMapChangedEvent;
import it.milato.repubblica.it.android.events.ShareMapChangedEvent;
import it.milato.repubblica.it.android.fragments.listeners.ArticleInteractionListener;
import it.milato.repubblica.it.android.fragments.listeners.HomeArticleInteractionListener;
import it.milato.repubblica.it.android.models.display.Article;
import it.milato.repubblica.it.android.models.display.ArticleList;
import it.zenvolio.library.fragments.SynBaseFragment;
import it.zenvolio.library.providers.SynBusProvider;
import it.zenvolio.library.widgets.scrollviews.SynSimpleCustomListView;

import java.util.ArrayList;

/**
 * Use the {@link HomeFragment#newInstance} factory
 * method to create an instance of this fragment.
 */
public class HomeFragment extends SynBaseFragment implements AdapterView.OnItemClickListener, HomeArticleInteractionListener, HomeAdapter.RelatedInHomeClickListener {

    /**
     * Saved under the same key that onCreate reads. onCreate prefers the state written in
     * onSaveInstanceState over getArguments().
     */
    protected static final String ARG_HomeFragment_ArticleList = "HomeFragment.articleList";
    protected static final String ARG_HomeFragment_RepubblicaWhere = "HomeFragment.repubblicaWhere";
    public static final String TAG = "homeFragment";

    /**
     * repubblicaWhere decides whether HOME filtering is applied. It must not be null, because
     * onCreateView and refreshArticles call equals on it.
     */
    public static HomeFragment newInstance(final RepubblicaContext.Where repubblicaWhere, final ArticleList pArticleList) {
        final HomeFragment fragment = new HomeFragment();
        final Bundle args = new Bundle();
        args.putSerializable(ARG_HomeFragment_ArticleList, pArticleList);
        args.putSerializable(ARG_HomeFragment_RepubblicaWhere, repubblicaWhere);
        fragment.setArguments(args);
        return fragment;
    }

    private HomeAdapter mAdapter;
    private ArticleList mArticleList;
    private RepubblicaContext.Where mRepubblicaWhere;
    private ArticleInteractionListener mArticleInteractionListener;

    public HomeFragment() {
    }



    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mArticleList = (ArticleList) getArguments().getSerializable(ARG_HomeFragment_ArticleList);
            mRepubblicaWhere = (RepubblicaContext.Where) getArguments().getSerializable(ARG_HomeFragment_RepubblicaWhere);
        }
        // A list saved by onSaveInstanceState replaces the one from the arguments.
        if (savedInstanceState != null && savedInstanceState.containsKey(ARG_HomeFragment_ArticleList)) {
            mArticleList = (ArticleList) savedInstanceState.getSerializable(ARG_HomeFragment_ArticleList);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_home, null);
        final SynSimpleCustomListView mList = (SynSimpleCustomListView) view.findViewById(R.id.list);
        mList.setOnItemClickListener(this);

        mAdapter = new HomeAdapter(mContext, mRepubblicaWhere, this, this);
        mList.setAdapter(mAdapter);
        if (mRepubblicaWhere.equals(RepubblicaContext.Where.HOME)) {
            // Related entries are removed first, then updates are merged in, but only when the
            // application holds a non-null updates list.
            mArticleList = Functions.removeRelatedFromArticleList(mArticleList);
            if (RepubblicaApplication.getInstance().getArticlesUpdates() != null) {
                mArticleList = Functions.addUpdatesArticle(mArticleList, RepubblicaApplication.getInstance().getArticlesUpdates());
            }
        }
        mAdapter.setItems(mArticleList);
        return view;
    }

    /**
     * Applies the same HOME processing as onCreateView to a new list; needs onCreateView to have
     * run, since mAdapter is used here.
     */
    public void refreshArticles(final ArticleList pArticleList) {
        // Empties the adapter before the new list is set.
        mAdapter.setItems(new ArticleList(new ArrayList<Article>()));
        if (mRepubblicaWhere.equals(RepubblicaContext.Where.HOME)) {
            mArticleList = Functions.removeRelatedFromArticleList(pArticleList);
            if (RepubblicaApplication.getInstance().getArticlesUpdates() != null) {
                mArticleList = Functions.addUpdatesArticle(mArticleList, RepubblicaApplication.getInstance().getArticlesUpdates());
            }
        } else {
            mArticleList = pArticleList;
        }
        mAdapter.setItems(mArticleList);
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        // Uses the row position as an index into mArticleList.articles, the list last given to
        // setItems, so it relies on rows matching that list one to one.
        final Article article = mArticleList.articles.get(position);
        mArticleInteractionListener.onArticleClick(new ArticleClickedEvent(article));
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement the interface only causes a log entry, and
            // mArticleInteractionListener stays null.
            mArticleInteractionListener = (ArticleInteractionListener) activity;
        } catch (Exception e) {
            Log.e(this, "The activity must implement ArticleInteractionListener");

        }
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        // Saves the list as already processed, so a recreated fragment restores it in onCreate
        // instead of taking the argument list.
        outState.putSerializable(ARG_HomeFragment_ArticleList, mArticleList);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onHomeArticleClick(final Article article) {
        mArticleInteractionListener.onArticleClick(new ArticleClickedEvent(article));
    }


    @Subscribe
    public void updateShareMap(final ShareMapChangedEvent event) {
        // Skips when either the articles or the event map is empty. Otherwise the counts are
        // written into the article objects, and the same list is passed to the adapter again to
        // redraw it.
        if (!mArticleList.articles.isEmpty() && !event.map.isEmpty()) {
            Functions.fillArticleListWithShareCount(mArticleList.articles, event.map);
            mAdapter.setItems(mArticleList);
        }
    }

    @Subscribe
    public void updateCommentMap(final CommentMapChangedEvent event) {
        if (!mArticleList.articles.isEmpty() && !event.map.isEmpty()) {
            Functions.fillArticleListWithCommentCount(mArticleList.articles, event.map);
            mAdapter.setItems(mArticleList);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering in onResume and unregistering in onPause means count events arrive only
        // while the fragment is in the foreground, after mAdapter exists.
        SynBusProvider.getBus().register(this);
    }

    @Override
    public void onPause() {
        SynBusProvider.getBus().unregister(this);
        super.onPause();
    }

    @Override
    public void onRelatedSelected(final Article article) {
        mArticleInteractionListener.onArticleClick(new ArticleClickedEvent(article));
    }
}
