/*
 * Shows a vertical list of recommended articles carried by a TaboolaResponse, and reports to
 * TaboolaManager once that list scrolls into view. newInstance stores the response as a
 * Serializable argument, onCreate reads it back and starts a one-second polling loop on a Handler,
 * and onCreateView inflates the container and fills it. Each TaboolaResponse posted on the bus
 * replaces the stored response and rebuilds the list; such events arrive only between onResume and
 * onPause, when the fragment is registered. The host activity must implement
 * DetailInteractionListener, which receives taps on articles.
 */
package it.milato.repubblica.it.android.fragments.details;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;

import de.akquinet.android.androlog.Log;

import it.milato.repubblica.it.android.R;
import it.milato.repubblica.it.android.fragments.listeners.DetailInteractionListener;
import it.milato.repubblica.it.android.models.display.Article;
import it.milato.repubblica.it.android.models.taboola.TaboolaManager;
import it.milato.repubblica.it.android.models.taboola.model.TaboolaResponse;
import it.zenvolio.library.fragments.SynBaseFragment;
import it.zenvolio.library.providers.SynBusProvider;
import it.zenvolio.library.providers.SynPicassoProvider;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TaboolaRelatedArticlesContainerFragment extends SynBaseFragment {

	public static final String TAG = "DetailArticleTopReadContainerFragment";

	/**
	 * Bundle key under which newInstance stores the response and onCreate reads it back.
	 */
	private static final String ARG_TaboolaRecommends = "TaboolaRelatedArticlesContainerFragment.taboolaRecommends";

	/**
	 * Set from the host activity in onAttach; the click handler still checks it for null before
	 * forwarding.
	 */
	@Nullable
	private DetailInteractionListener mDetailInteractionListener;

	private LinearLayout mContainerLayout;
	@Nullable
	private TaboolaResponse                 taboolaRecommends;
	private LayoutInflater mInflater;
	/**
	 * Created in onCreate and used only for the visibility polling; onDestroy clears its queue.
	 */
	private Handler mVisibilityHandler;

	public TaboolaRelatedArticlesContainerFragment() {
	}

	public static TaboolaRelatedArticlesContainerFragment newInstance(@Nullable TaboolaResponse taboolaRecommends)
	{
		TaboolaRelatedArticlesContainerFragment fragment = new TaboolaRelatedArticlesContainerFragment();
		// With a null response no Bundle is attached, so getArguments() returns null in onCreate
		// and the field keeps its null value.
		if(taboolaRecommends != null)
		{
			Bundle args = new Bundle();
			if(taboolaRecommends != null)
				args.putSerializable(ARG_TaboolaRecommends, taboolaRecommends);
			fragment.setArguments(args);
		}
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			taboolaRecommends = (TaboolaResponse) getArguments().getSerializable(ARG_TaboolaRecommends);
		}

		mVisibilityHandler = new Handler();
		// Polling starts before any view exists; getView() is then null, the resulting exception
		// is caught, and the check reports false until the layout is on screen.
		checkIfVisible();

	}

	private void checkIfVisible()
	{
		// Polls once a second until the view is on screen inside its ScrollView and
		// recommendations exist, then reports visibility once and stops; until then it reschedules
		// itself until the fragment is destroyed.
		mVisibilityHandler.postDelayed(new Runnable() {
			@Override
			public void run() {

				// Once both conditions hold, nothing is rescheduled, so each fragment instance
				// notifies at most once.
				if(checkIfVisibleInContainer() && taboolaRecommends != null){
					TaboolaManager.notifyVisibleTask(taboolaRecommends);
				} else
					checkIfVisible();
			}
		}, 1000);
	}

	/**
	 * Returns false on any exception, including a missing view or fewer than three ancestors. The
	 * hit rect only serves as an output buffer, which getLocalVisibleRect overwrites with the
	 * view's visible part.
	 */
	public boolean checkIfVisibleInContainer()
	{
		boolean isVisible = false;

		try
		{
			// The ScrollView must be exactly three parents above the fragment's root view; with
			// any other nesting this stays false and polling goes on.
			if(getView().getParent().getParent().getParent() instanceof ScrollView){
				ScrollView container = (ScrollView) getView().getParent().getParent().getParent();
				Rect scrollBounds = new Rect();
				container.getHitRect(scrollBounds);
				isVisible = getView().getLocalVisibleRect(scrollBounds);
			}
		} catch (Exception e) {


	}


		return isVisible;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i(this, "onCreateView");
		View view = inflater
				.inflate(R.layout.fragment_detail_article_topread_container, null);
		mContainerLayout = (LinearLayout) view.findViewById(R.id.top_read_container);
		if (taboolaRecommends != null) {
			// With no data yet the container stays empty until a bus event fills it.
			updateContainer(inflater, taboolaRecommends.getTaboolaArticles());
		}
		return view;
	}

	/**
	 * CreateArticleView
	 * <p>
	 * Metodo per creare un view a partire dagli articoli passati
	 *
	 * @param inflater
	 *            The LayoutInflater object that can be used to inflate any
	 *            views in the fragment,
	 * @param article
	 *            Article
	 * @return View
	 */
	@Nullable
	private View createView(@NotNull LayoutInflater inflater, @NotNull final Article article,
							boolean hideTopSeparator) {

		View convertView = null;

		// Only the two Taboola layouts produce a view; any other layout returns null.
		switch (article.layout) {

			case taboola_header:
				convertView = inflater
						.inflate(R.layout.entry_type_taboola_header, null);

				View headerContainer = convertView
						.findViewById(R.id.headerContainer);
				headerContainer.setBackgroundColor(mContext.getResources()
						.getColor(R.color.repubblica_app_bkg));

				View indicator = convertView.findViewById(R.id.indicator);
				indicator.setVisibility(View.GONE);

				View separator = convertView.findViewById(R.id.coloredSeparator);
				separator.setVisibility(View.VISIBLE);
				// Color.parseColor throws IllegalArgumentException on an unparseable string, so
				// header entries need a vaschettaHeader with a valid primaryColor.
				separator.setBackgroundColor(Color.parseColor(article.vaschettaHeader.primaryColor));

				View bottomSeparator = convertView.findViewById(R.id.bottomSeparator);
				bottomSeparator.setVisibility(View.VISIBLE);

				break;
			case taboola:
				convertView = inflater.inflate(R.layout.taboola_article, null);
				TextView title = (TextView) convertView.findViewById(R.id.title);
				TextView subtitle = (TextView) convertView.findViewById(R.id.subtitle);
				ImageView image = (ImageView) convertView.findViewById(R.id.imageEntry);

				title.setText(article.title);

				if (TextUtils.isEmpty(article.summary)) subtitle.setVisibility(View.GONE);
				else {
					subtitle.setVisibility(View.VISIBLE);
					subtitle.setText(article.summary);
				}

				if (TextUtils.isEmpty(article.imageUrl)) image.setVisibility(View.GONE);
				else {
					Picasso picasso = SynPicassoProvider.getPicasso(mContext);
					// The target size comes from TaboolaManager as longs and is cast to int for
					// Picasso; centerInside scales the image to fit inside picW by picH, keeping
					// its aspect ratio.
					long picH = TaboolaManager.getTaboolaImgHeight(mContext);
					long picW = TaboolaManager.getTaboolaImgWidth(mContext);
					image.setVisibility(View.VISIBLE);
					final String url = article.imageUrl;
					if (!TextUtils.isEmpty(url)) {
						picasso.load(url)
								.centerInside()
								.resize((int) picW, (int) picH)
								.into(image);
					}
				}

				// A tap passes this entry's Article to the host listener.
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mDetailInteractionListener != null)
							mDetailInteractionListener.onDetailInteraction(article);
					}
				});

				break;
			default:
				break;
		}

		return convertView;
	}

	@Override
	public void onResume() {
		Log.i(this, "onResume");
		super.onResume();
		// Registration lets taboolaRecommendsChanged receive TaboolaResponse events while the
		// fragment is resumed.
		SynBusProvider.getBus().register(this);
	}

	@Override
	public void onPause() {
		Log.i(this, "onPause");
		SynBusProvider.getBus().unregister(this);
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// Drops any pending polling runnable, so no check runs after the fragment is destroyed.
		mVisibilityHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Subscribe
	public void taboolaRecommendsChanged(TaboolaResponse event)
	{
		taboolaRecommends = event;
		// Events arrive only after onResume, so the activity and the container built in
		// onCreateView are present here.
		updateContainer(getActivity().getLayoutInflater(), taboolaRecommends.getTaboolaArticles());
	}

	private void updateContainer(@NotNull LayoutInflater inflater, @Nullable ArrayList<Article> articles) {
		// Clearing first makes every update replace the list instead of appending to it.
		mContainerLayout.removeAllViews();

		if(articles != null && !articles.isEmpty()) {
			int i = 0;
			for (Article article : articles) {
				boolean hideTopSeparator = false;
				// The flag is true only for the second entry (index 1).
				if(i==1){
					hideTopSeparator = true;
				}
				mContainerLayout.addView(createView(inflater, article, hideTopSeparator ));
				i++;
			}
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// A failed cast is rethrown with a message that names the activity.
			mDetailInteractionListener = (DetailInteractionListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement DetailInteractionListener");
		}
	}
}
