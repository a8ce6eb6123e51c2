/*
 * Builds a navigation drawer with three accordion sections, login, subscribe and saved-article
 * buttons, an offline banner and a loading view, and forwards the user's choices to a
 * MenuInterface host. setMenuSections fills the three view holders from a map of sections in
 * ascending key order; if it is called before the view exists, the data is kept and applied at the
 * end of onCreateView. After filling, resolveIntent checks whether the activity was opened with an
 * http or https link and routes it to a matching menu item, a service header article, a tag search
 * or a generic link intent. Header taps and item clicks store the section map in
 * RepubblicaApplication.
 */
package it.milato.repubblica.it.android.fragments.drawermenu;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import it.milato.repubblica.it.android.R;
import it.milato.repubblica.it.android.activities.RepubblicaBaseActivity;
import it.milato.repubblica.it.android.adapters.DrawerMenuListAdapter;
import it.milato.repubblica.it.android.core.Functions;
import it.milato.repubblica.it.android.core.RepubblicaApplication;
import it.milato.repubblica.it.android.events.ArticleClickedEvent;
import it.milato.repubblica.it.android.models.RetrofitUrl;
import it.milato.repubblica.it.android.models.config.Service;
import it.milato.repubblica.it.android.models.detail.Tag;
import it.milato.repubblica.it.android.models.display.Article;
import it.milato.repubblica.it.android.models.display.ArticleBuilder;
import it.milato.repubblica.it.android.models.display.Header;
import it.milato.repubblica.it.android.models.display.LayoutType;
import it.milato.repubblica.it.android.models.drawermenu.DrawerMenuItem;
import it.milato.repubblica.it.android.models.drawermenu.DrawerMenuSection;
import it.milato.repubblica.it.android.models.profile.UserProfile;
import it.milato.repubblica.it.android.receivers.RepubblicaCustomReceiver;
import it.milato.repubblica.it.android.utilities.ListLayoutManager;
import it.zenvolio.library.fragments.SynBaseFragment;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@SuppressWarnings("UnusedDeclaration")
public class MenuFragment extends SynBaseFragment implements AdapterView.OnItemClickListener {
	
	public static final int EDIZIONI_LOCALI_INDEX = 0;
	public static final int SEZIONI_INDEX = 1;
	public static final int SERVIZI_INDEX = 2;

	private int mMenuContainerHeight;
	private int mItemContentHeight;
	private View mView;
	private List<MenuViewHolder> mViewsHolder;
	private int mAccordionHeaderHeight;
	private boolean mRunningAnimation;
	private int mCurrentItemOpened;

	private MenuInterface mInterface;

	/**
	 * Keyed by section number; header clicks look up key holder index + 1, so holder 0 pairs with
	 * key 1.
	 */
	Map<Integer, DrawerMenuSection> mSections;
	DrawerMenuItem mSelectedItem;

	private View mLoadingView;
	private Button loginBtn;

	private Button subscribeBtn;
	private RelativeLayout mOfflineView;

	public void setMenuInterface(MenuInterface menuInterface){
		mInterface = menuInterface;
	}

	public MenuInterface getMenuInterface() {
		return mInterface;
	}

	public static MenuFragment newInstance() { return new MenuFragment();	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_drawer_menu, null);

		mRunningAnimation = false;

		mAccordionHeaderHeight = mContext.getResources().getDimensionPixelSize(R.dimen.accordion_header_height);

		mViewsHolder = new ArrayList<>();
		// Each holder looks up its views through mView in its constructor, so holders must be
		// built after mView is inflated.
		mViewsHolder.add(new MenuViewHolder(0 ,R.id.item1, R.id.item_1_header, R.id.item1_tv, R.id.item1_indicator_iv, R.id.item1_content, R.id.item1_list));
		mViewsHolder.add(new MenuViewHolder(1 ,R.id.item2, R.id.item_2_header, R.id.item2_tv, R.id.item2_indicator_iv, R.id.item2_content, R.id.item2_list));
		mViewsHolder.add(new MenuViewHolder(2 ,R.id.item3, R.id.item_3_header, R.id.item3_tv, R.id.item3_indicator_iv, R.id.item3_content, R.id.item3_list));

		mLoadingView = mView.findViewById(R.id.loading_view);

		loginBtn = (Button) mView.findViewById(R.id.login_btn);
		loginBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// mInterface is set in onAttach, which fails if the activity does not implement
				// MenuInterface.
				mInterface.onLoginBtnClicked();
			}
		});

		subscribeBtn = (Button) mView.findViewById(R.id.subscribe_btn);
		subscribeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mInterface.onSubscribeBtnClicked();
			}
		});

		mOfflineView = (RelativeLayout) mView.findViewById(R.id.offline_view);
		// Hidden by default; enterInOffLineMode and exitFromOffLineMode switch it.
		mOfflineView.setVisibility(View.GONE);

		View savedBtn = mView.findViewById(R.id.saved_article_btn);

		savedBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				mInterface.onSavedDetailBtnClicked();
			}
		});

		// Applies sections that setMenuSections received before the view existed, when
		// mViewsHolder was still null.
		if(mSelectedItem != null && mSections != null)
			setMenuSections(mSections, mSelectedItem);

		return mView;
	}

	@Override
	public void onResume() {
        super.onResume();
		changeLoginButtonTitle();
	}

	/**
	 * Both button texts are resource ids chosen from the current user profile; calling this in
	 * onResume picks up profile changes made elsewhere.
	 */
	public void changeLoginButtonTitle(){
		UserProfile userProfile = RepubblicaApplication.getInstance().getUserProfile();
		loginBtn.setText(Functions.getLoginTitleId(userProfile));
		subscribeBtn.setText(Functions.getSubscriptioTitleId(userProfile));
	}

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mInterface = (MenuInterface) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement MenuInterface");
        }
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// The adapter's listPosition is used as the key into mSections and the click position as
		// the index within that section's items.
		int listPosition = ((DrawerMenuListAdapter) ((ListView) parent).getAdapter()).listPosition;
		mInterface.onMenuItemClicked(mSections.get(listPosition).items.get(position));
		((RepubblicaApplication) getActivity().getApplication()).setDrawerMenuSectionMap(mSections);
	}

	public void setMenuSections(Map<Integer, DrawerMenuSection> sections, DrawerMenuItem selectedItem) {
		mSections = sections;
		mSelectedItem = selectedItem;

		if (mViewsHolder != null) {
			int j = 0;
			// Sorting maps keys to holders in ascending order, e.g. keys {3, 1, 2} fill holders 0,
			// 1, 2 with sections 1, 2, 3; there are three holders, so the map is expected to hold
			// at most three sections.
			List<Integer> list = new ArrayList<>(mSections.keySet());
			Collections.sort(list);
			for (Integer i : list) {
				mViewsHolder.get(j).headerText.setText(mSections.get(i).name);
				mViewsHolder.get(j).listAdapter.setItems(mSections.get(i).items, i);

				// Open state is restored without animation; an arrow rotation of -180 marks an
				// open section, 0 a closed one.
				if (mSections.get(i).opened) {
					ListLayoutManager.setListViewHeightBasedOnChildren(mViewsHolder.get(j).listView, false);
					mViewsHolder.get(j).indicator.setRotation(-180);
				} else {
					ListLayoutManager.closeListView(mViewsHolder.get(j).listView, false);
					mViewsHolder.get(j).indicator.setRotation(0);
				}
				mViewsHolder.get(j).listAdapter.setItems(mSections.get(i).items, i);
				j++;

			}
			// Runs only when the view exists, after every holder has been filled.
			resolveIntent();

			mLoadingView.setVisibility(View.GONE);
		}
	}

	/**
	 * Acts only when the launch intent carries an http or https link and the application already
	 * holds a section map. Each branch that handles the link returns or ends the method, so later
	 * branches are fallbacks.
	 */
	protected void resolveIntent() {
		// resolve intent
		if (!TextUtils.isEmpty(getActivity().getIntent().getDataString())
				&& (getActivity().getIntent().getDataString().startsWith("http://") || getActivity().getIntent().getDataString().startsWith("https://" ))
				&& RepubblicaApplication.getInstance().getDrawerMenuSectionMap() != null) {

			String intentUrl = getActivity().getIntent().getDataString();

			// The link is round-tripped through RetrofitUrl, then its scheme and one trailing
			// slash are stripped so it can be compared with referrer URLs normalised the same way.
			intentUrl = RetrofitUrl.toUrl(RetrofitUrl.parseFrom(intentUrl)).replace("https://", "").replace("http://", "");
			if(intentUrl.endsWith("/"))
				intentUrl = intentUrl.substring(0, intentUrl.length() - 1);

			// The first item whose referrer matches wins; keys are visited in the map's own
			// iteration order, not sorted.
			List<Integer> list = new ArrayList<>(mSections.keySet());
			for (Integer i : list) {
				DrawerMenuSection section = mSections.get(i);

				for (int j = 0; j < section.items.size(); j++) {
					DrawerMenuItem item = section.items.get(j);

					if (item.service != null && !TextUtils.isEmpty(item.service.getReferrerUrl())) {
						String referrerUrl = item.service.getReferrerUrl();
						referrerUrl = referrerUrl.replace("https://", "");
						referrerUrl = referrerUrl.replace("http://", "");

						if(referrerUrl.endsWith("/"))
							referrerUrl = referrerUrl.substring(0, referrerUrl.length() - 1);

						if (intentUrl.equals(referrerUrl)) {
							mInterface.onMenuItemClicked(mSections.get(i).items.get(j));
							((RepubblicaApplication) getActivity().getApplication()).setDrawerMenuSectionMap(mSections);
							return;
						}
					}
				}
			}


			// Second attempt: find a service for the URL and open its header page as an article.
			if(RepubblicaApplication.getInstance().getContainer() != null ){
				Service service = Functions.getServiceByReferrerUrl(RepubblicaApplication.getInstance().getContainer(), intentUrl);

				if(service != null) {
					ArticleBuilder articleBuilder = new ArticleBuilder().vaschettaHeader(Header.createHeader(service));

					// The checks run in sequence, so when several match, layout is called again
					// for each later one.
					if (Functions.isFotogallery(service)) articleBuilder.layout(LayoutType.headerFotogallery);
					if (Functions.isVideogallery(service)) articleBuilder.layout(LayoutType.headerVideogallery);

					if(Functions.isSport(service) && Functions.isEdizioniLocali(service)){
						articleBuilder.layout(LayoutType.headerEdizioniLocaliSport);
						articleBuilder.contentUrl((service.sectionFeedUrl!=null) ? service.sectionFeedUrl : "");
					}

					// uniqueKey must be non-null here, since equals is called on it.
					if(service.uniqueKey.equals("home_blog")) articleBuilder.layout(LayoutType.headerBlogForHome);
					else if(Functions.isBlog(service)) articleBuilder.layout(LayoutType.headerBlog);

					if (service.uniqueKey.equals("sport_ultimora")) articleBuilder.layout(LayoutType.headerUltimora);

					Article article = articleBuilder.createArticle();
					if (getActivity() instanceof RepubblicaBaseActivity) {
						try {
							((RepubblicaBaseActivity) getActivity()).onArticleClick(new ArticleClickedEvent(article));
							// Returns only if the click handler succeeds; an exception is logged
							// and control falls through to the search and link handling below.
							return;
						} catch (Exception e) {
							Log.e("NOT RESOLVED", String.valueOf(e.getMessage()));
						}
					}

				}
			}

			// The tag query is the last path segment, e.g. "host/a/name" gives "name".
			if (Functions.checkUrlIsSearchProtagonist(intentUrl)) {
				String query = intentUrl.substring(intentUrl.lastIndexOf("/") + 1);
				Tag tag = new Tag(query, Tag.TagCategory.protagonist);
				Functions.openActivityFromTagClick(getActivity(), tag);
			} else if (Functions.checkUrlIsSearchArgument(intentUrl)) {
				String query = intentUrl.substring(intentUrl.lastIndexOf("/") + 1);
				Tag tag = new Tag(query, Tag.TagCategory.search);
				Functions.openActivityFromTagClick(getActivity(), tag);
			} else
				getActivity().startActivity(RepubblicaCustomReceiver.createIntentFormLink(getContext(), getActivity().getIntent().getDataString()));
		}
	}

	/**
	 * index is the holder position, so the section toggled is key index + 1.
	 */
	private class MenuHeaderClickListener implements View.OnClickListener {
		private int index;
		public MenuHeaderClickListener(int index) {
			this.index = index;
		}
		@Override
		public void onClick(View v) {
			if (mSections != null) {
				animateMenu(index);
				// The arrow animation is chosen from the current rotation before the section's
				// state is toggled.
				mSections.get(index + 1).toggle();
				((RepubblicaApplication) getActivity().getApplication()).setDrawerMenuSectionMap(mSections);
			}
		}
	}

	private class MenuViewHolder {

		public View container;
		public View header;
		public View content;
		public ListView listView;
		public DrawerMenuListAdapter listAdapter;
		public TextView headerText;
		public View indicator;
		public int position;

		public MenuViewHolder(int position, int container, int header, int headerText, int indicator, int content, int list) {
			this.position = position;
			this.container = mView.findViewById(container);
			this.header = mView.findViewById(header);
			this.content = mView.findViewById(content);
			this.listView = (ListView) mView.findViewById(list);

			this.listAdapter = new DrawerMenuListAdapter(mContext, position);
			this.listView.setAdapter(this.listAdapter);
			this.listView.setOnItemClickListener(MenuFragment.this);

			this.header.setOnClickListener(new MenuHeaderClickListener(position));
			this.indicator = mView.findViewById(indicator);
			this.headerText = (TextView) mView.findViewById(headerText);
		}
	}

	/**
	 * Toggles the list's height first, then rotates the arrow to match.
	 */
	private void animateMenu(int itemToOpen) {

		ListLayoutManager.setListViewToggle(mViewsHolder.get(itemToOpen).listView);
		runAnimation(itemToOpen);

	}

	/**
	 * Opens one section and closes the others without animation; an exception for one section is
	 * swallowed so the rest are still processed.
	 */
	public void openSectionWithoutAnimation(int itemToOpen) {

		for(int i = 0 ; i < mViewsHolder.size() ; i++) {

			mViewsHolder.get(i).indicator.setRotation(i == itemToOpen ? -180 : 0);

			try {

				if(i == itemToOpen)
					ListLayoutManager.setListViewHeightBasedOnChildren(mViewsHolder.get(i).listView);
				else
					ListLayoutManager.closeListView(mViewsHolder.get(i).listView);

			} catch(Exception error) {	}
		}

	}

	private void runAnimation(final int newOpenItem) {

		Collection<Animator> animations = new ArrayList<>();

		// Only a rotation of exactly 0 counts as closed; any other angle is animated back to 0.
		// Both animations last 300 ms at a linear rate.
		if(mViewsHolder.get(newOpenItem).indicator.getRotation() == 0) {

			ObjectAnimator rotOpenAnim = ObjectAnimator.ofFloat(mViewsHolder.get(newOpenItem).indicator, "rotation", -180f).setDuration(300);
			rotOpenAnim.setInterpolator(new LinearInterpolator());
			animations.add(rotOpenAnim);

		} else {

			ObjectAnimator rotCloseAnim = ObjectAnimator.ofFloat(mViewsHolder.get(newOpenItem).indicator, "rotation", 0f).setDuration(300);
			rotCloseAnim.setInterpolator(new LinearInterpolator());
			animations.add(rotCloseAnim);

		}

		AnimatorSet animSet = new AnimatorSet();
		animSet.playTogether(animations);
		animSet.start();

   }

	public void enterInOffLineMode(){
		mOfflineView.setVisibility(View.VISIBLE);

	}

	public void exitFromOffLineMode(){
		mOfflineView.setVisibility(View.GONE);
	}

	/**
	 * Host contract: onAttach casts the activity to this type and throws ClassCastException if it
	 * does not implement it.
	 */
	public interface MenuInterface {

		void onMenuItemClicked(DrawerMenuItem item);
        void onLoginBtnClicked();
        void onSubscribeBtnClicked();
		void onSavedDetailBtnClicked();


    }

}
