/*
 * Builds the rows of a news list from Article entries, and each entry's layout type picks both the
 * row layout to inflate and how its fields are bound. getView either inflates a layout and caches
 * its child views in a ViewHolder set as the row's tag, or reuses the tag of a recycled row. A
 * second switch over the same layout type then fills text, images, visibility and click handlers;
 * image URLs come from the application's Thumbor provider and Picasso loads them. Whether the list
 * is the home page, read through checkIfIsInHomepage, changes several layouts, image sizes and the
 * related-articles block. Gallery, horoscope and live-ticker rows host their own pager adapters,
 * and ad rows are filled once per banner type through flags kept on the adapter.
 */
package it.milato.repubblica.it.android.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.squareup.picasso.Picasso;
import com.viewpagerindicator.CirclePageIndicator;

import it.milato.repubblica.it.android.R;
import it.milato.repubblica.it.android.core.Functions;
import it.milato.repubblica.it.android.core.RepubblicaApplication;
import it.milato.repubblica.it.android.core.RepubblicaContext;
import it.milato.repubblica.it.android.events.EdizioneLocaleChangeEvent;
import it.milato.repubblica.it.android.fragments.listeners.HomeArticleInteractionListener;
import it.milato.repubblica.it.android.fragments.listeners.MultimediaArticleInteractionListener;
import it.milato.repubblica.it.android.models.config.GoogleMobileAdsItem;
import it.milato.repubblica.it.android.models.display.Article;
import it.milato.repubblica.it.android.models.display.ArticleList;
import it.milato.repubblica.it.android.models.display.LayoutType;
import it.zenvolio.library.components.ImageCircleTransformation;
import it.zenvolio.library.core.SynUtility;
import it.zenvolio.library.providers.SynBusProvider;
import it.zenvolio.library.providers.SynPicassoProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the multimedia listener because getView hands this adapter to each
 * MultimediaPagerAdapter it creates, so gallery page clicks come back through
 * onMultimediaArticleClick.
 */
public class HomeAdapter extends BaseAdapter implements MultimediaArticleInteractionListener {
	
	/**
	 * Callback for taps on related-article cells that getView adds under large home-page rows; the
	 * adapter tests it for null before each call, so with no listener those taps do nothing.
	 */
	public interface RelatedInHomeClickListener {
		public void onRelatedSelected(Article article);
	}
	
	/**
	 * Cap on related cells placed in the main container; premium related items count against it,
	 * see the articleToShow formula in getView.
	 */
	private static final int MAX_RELATED_IN_HOME = 3;
	
	/**
	 * Ad heights in pixels, scaled from design sizes to the list width once in the constructor;
	 * public so code outside the adapter can read them.
	 */
	public int advMastheadHeight;
	public int advBigrectangleHeight;
	
	/**
	 * Caches the child views of one inflated row so binding needn't look them up again. Only the
	 * fields its layout case fills are set, and the rest stay null. Several fields mean different
	 * things per layout: in classifica rows title holds the team name and author the points, and
	 * in results rows more holds the match time.
	 */
	class ViewHolder {
		ImageView imageEntry;
		TextView title;
		TextView author;
		ViewPager multimediaPager;
		MultimediaPagerAdapter galleryAdapter;
		Button btnMediaNext;
		Button btnMediaPrev;
		ImageView playImage;
		TextView attribute;
		TextView epithet;
		ImageView indicator;
		ImageView imgLogo;
		ImageView attributeIcon;
		RelativeLayout headerContainer;
		RelativeLayout headerEdizioneLocale;
		View separator;
		LinearLayout border;
		LinearLayout advContainer;
		LinearLayout shareCommentContainer;
		LinearLayout topSeparator;
		TextView shareNumberText;
		TextView commentNumberText;
		ImageView shareImage;
		ImageView commentImage;
		TextView summary;
		RelativeLayout subTitleContainer;
		PublisherAdView adView;
		OroscopoPagerAdapter oroscopoAdapter;
		TickerDirettePagerAdapter tickerDiretteAdapter;
		CirclePageIndicator tickerDiretteIndicator;
		ViewPager tickerDirettePager;
		View coloredSeparator;
		RelativeLayout moreContainer;
		TextView more;
		LinearLayout relatedContainer;
		LinearLayout relatedContainerMore;
		LinearLayout relatedContainerPremium;
		LinearLayout relatedSeparatorTitle;
		View showMoreController;
		View homepageSeparator;
		View bottomSeparator;
		ViewPager oroscopoPager;
	}

	/**
	 * Makes the gallery pager wrap around: selecting either end page jumps, without animation, to
	 * an inner page. With mNumberOfItems 5, selecting page 0 moves to 3 and selecting page 4 moves
	 * to 1.
	 */
	private class CustomPageChangeListener implements ViewPager.OnPageChangeListener {
		int mNumberOfItems = 0;
		ViewHolder mViewHolder;
		public CustomPageChangeListener(ViewHolder pViewHolder, int pNumberOfItems) {
			mViewHolder = pViewHolder;
			mNumberOfItems = pNumberOfItems;
		}

		@Override
		public void onPageSelected(int position) {
			// The second check reads the possibly updated position; since n-2 never equals n-1, a
			// jump from page 0 can't chain into the second jump.
			if (position == 0) {
				position = mNumberOfItems-2;
				mViewHolder.multimediaPager.setCurrentItem(position, false);
			}
			
			if (position == mNumberOfItems-1) {
				position = 1;
				mViewHolder.multimediaPager.setCurrentItem(position, false);
			}
		}
		@Override
		public void onPageScrollStateChanged(int state) {
			
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}
	}

	/**
	 * Rows to show, replaced as a whole by setItems and read by index in getItem, getView and
	 * isEnabled.
	 */
	private List<Article> mItems;
	LayoutInflater inflater;
	/**
	 * Width of the list in pixels, set in the constructor; drives the ad heights and the wide
	 * image sizes.
	 */
	int mListWidth = 0;
	Context mContext;
	private Boolean mDontLoadAdvAnymore = false;
	/**
	 * Each flag turns true the first time its banner type is bound while the ads container exists;
	 * after that, binds of that type request no banner.
	 */
	private Boolean mMastheadAlreadyLoaded = false;
	private Boolean mBigrectangleAlreadyLoaded = false;
	private String lastContentUrl = "";
	/**
	 * Where the list is shown; it decides the home-page variants and whether a big opening row is
	 * looked for.
	 */
	RepubblicaContext.Where mRepubblicaWhere;
	HomeArticleInteractionListener mHomeArticleInteractionListener;
	private RelatedInHomeClickListener relatedInHomeClickListener;

	public HomeAdapter(Context pContext, RepubblicaContext.Where repubblicaWhere, HomeArticleInteractionListener pHomeArticleInteractionListener, RelatedInHomeClickListener relatedInHomeClickListener) {
		inflater = LayoutInflater.from(pContext);
		// Starts empty, so getCount is 0 until setItems is called.
		mItems = new ArrayList<Article>();	
		mContext = pContext;
		mHomeArticleInteractionListener = pHomeArticleInteractionListener;
		mRepubblicaWhere = repubblicaWhere;
		
		// In landscape, as given by the isLandscape resource flag, the drawer width is taken off
		// the screen width; otherwise the list gets the full screen width.
		mListWidth = mContext.getResources().getBoolean(R.bool.isLandscape) ? SynUtility.getScreenWidth(mContext) - mContext.getResources().getDimensionPixelSize(R.dimen.syn_drawer_width) : SynUtility.getScreenWidth(mContext);
		
		// Scale from the design ad width to the list width. For example, a list width of 1080 px
		// and an adv_width of 360 px give 3.0, so a 50 px masthead becomes 150 px; the int casts
		// drop any fraction.
		double advRatio = (double)mListWidth / (double) mContext.getResources().getDimensionPixelSize(R.dimen.adv_width);
		
		advMastheadHeight = (int) ((double)mContext.getResources().getDimensionPixelSize(R.dimen.adv_masthead_height) * advRatio);
		advBigrectangleHeight = (int) ((double)mContext.getResources().getDimensionPixelSize(R.dimen.adv_bigrectangle_height) * advRatio);
		
		this.relatedInHomeClickListener = relatedInHomeClickListener;
	}
	
	/**
	 * Returns the index of the first row with one of the five large layouts. It returns -1 when
	 * the list is a local edition inside the home or when no such row exists. getView calls it on
	 * every bind of a large row, so each such bind costs a linear scan; the row it finds gets the
	 * big title style.
	 */
	public int getPositionForBigOpening() {
		int position = -1;
		if (!mRepubblicaWhere.equals(RepubblicaContext.Where.EDIZIONI_LOCALI_IN_HOME)) {
			for (int i = 0; i < mItems.size(); i++) {
				Article tempArticle = mItems.get(i);
				if (tempArticle.layout.equals(LayoutType.large_play) || tempArticle.layout.equals(LayoutType.large) || tempArticle.layout.equals(LayoutType.fotogalleryLarge) || tempArticle.layout.equals(LayoutType.videogalleryLarge) || tempArticle.layout.equals(LayoutType.large_play_with_summary)) {
					position = i;
					break;
				}
			}
		}
		return position;
	}
	
	/**
	 * True only for the HOME location; most home-page variants in getView depend on it.
	 */
	public boolean checkIfIsInHomepage() {
		return mRepubblicaWhere.equals(RepubblicaContext.Where.HOME);
	}
	
	@Override
	public int getItemViewType(int position) {
		// Uses the layout enum's ordinal as the view type, so the list only hands back a recycled
		// row that was inflated for the same layout; the value stays within 0 to
		// getViewTypeCount()-1.
		Article article = (Article)getItem(position);
		return article.layout.ordinal();
	}

	@Override
	public int getViewTypeCount() {
		// One view type per LayoutType value, so adding an enum constant raises the count by
		// itself.
		return LayoutType.values().length;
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
		// The position serves as the id, so ids change meaning after setItems.
		return position;
	}
	/**
	 * Keeps the articles list held by pItems as the data source and asks the list to rebind;
	 * pItems must be non-null.
	 */
	public void setItems(ArticleList pItems) {
		mItems = pItems.articles;
		notifyDataSetChanged();
	}
	
	/**
	 * Looks up the share and comment views that Functions.setShareCommentViews fills later;
	 * layouts whose bind case shows share and comment counts call it.
	 */
	void fillHolderWithShareComment(View convertView, ViewHolder hodler) {
		hodler.shareCommentContainer = (LinearLayout)convertView.findViewById(R.id.shareContainer);
		hodler.shareNumberText = (TextView)convertView.findViewById(R.id.shareNumber);
		hodler.commentNumberText = (TextView)convertView.findViewById(R.id.commentNumber);
		hodler.commentImage = (ImageView)convertView.findViewById(R.id.commentImage);
		hodler.shareImage = (ImageView)convertView.findViewById(R.id.shareImage);
	}
	
	/**
	 * Works in two phases. With no recycled row, it inflates the layout for the entry's type and
	 * caches its views in a new ViewHolder set as the tag; otherwise it takes the holder from the
	 * tag, which getItemViewType ensures came from the same layout type. The second switch then
	 * binds the entry. A holder may last have shown another entry, so each bind case must set
	 * again every visibility it can change.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		final Article entry = (Article)getItem(position);
		LayoutType layoutType = entry.layout;
		int imageHeight = 0;
		if (convertView == null) {
			holder = new ViewHolder();
			switch (layoutType) {
			case lastUpdateTime:
				convertView = inflater.inflate(R.layout.entry_type_10, null);
				holder.title = (TextView)convertView.findViewById(R.id.title);
				convertView.setTag(holder);
				break;
			case large:
			case large_play:
			case fotogalleryLarge:
			case videogalleryLarge:
			case large_play_with_summary:
				// All five large variants share entry_type_0 and the same views; the bind phase
				// tells them apart by the play icon and the summary.
				convertView = inflater.inflate(R.layout.entry_type_0, null);
				holder.imageEntry = (ImageView)convertView.findViewById(R.id.imageEntry);
				holder.title = (TextView)convertView.findViewById(R.id.title);
				holder.author = (TextView)convertView.findViewById(R.id.author);
				holder.topSeparator = (LinearLayout)convertView.findViewById(R.id.topSeparator);
				holder.playImage = (ImageView)convertView.findViewById(R.id.icPlay);
				holder.subTitleContainer = (RelativeLayout)convertView.findViewById(R.id.subTitleContainer);
				holder.summary = (TextView)convertView.findViewById(R.id.summary);
				holder.homepageSeparator = convertView.findViewById(R.id.homepage_spacer);
				holder.relatedContainer = (LinearLayout)convertView.findViewById(R.id.relatedContainer);
				
				holder.relatedContainerMore = (LinearLayout)convertView.findViewById(R.id.relatedMoreContainer);
				holder.relatedContainerPremium = (LinearLayout)convertView.findViewById(R.id.relatedPremiumContainer);
				holder.relatedSeparatorTitle = (LinearLayout) convertView.findViewById(R.id.relatedSepatatorTitle);
				holder.showMoreController = convertView.findViewById(R.id.showMoreRelatedView);
						
				fillHolderWithShareComment(convertView, holder);
				convertView.setTag(holder);
				break;
			case update:
				convertView = inflater.inflate(R.layout.entry_updates, null);
				holder.imageEntry = (ImageView)convertView.findViewById(R.id.imageEntry);
				holder.homepageSeparator = convertView.findViewById(R.id.homepage_spacer);
				convertView.setTag(holder);
				break;
			case small:
			case small_play:
			case fotogallery:
			case videogallery:
			case tagSmall:
				// On the home page, small rows reuse the large layout entry_type_0, which is why
				// the small bind case picks wide images there.
				convertView = inflater.inflate(checkIfIsInHomepage() ? R.layout.entry_type_0 : R.layout.entry_type_1, null);
				holder.imageEntry = (ImageView)convertView.findViewById(R.id.imageEntry);
				holder.title = (TextView)convertView.findViewById(R.id.title);
				holder.author = (TextView)convertView.findViewById(R.id.author);
				holder.playImage = (ImageView)convertView.findViewById(R.id.icPlay);
				holder.separator = convertView.findViewById(R.id.topSeparator);
				holder.homepageSeparator = convertView.findViewById(R.id.homepage_spacer);
				holder.relatedContainer = (LinearLayout)convertView.findViewById(R.id.relatedContainer);
				
				holder.relatedContainerMore = (LinearLayout)convertView.findViewById(R.id.relatedMoreContainer);
				holder.relatedContainerPremium = (LinearLayout)convertView.findViewById(R.id.relatedPremiumContainer);
				holder.relatedSeparatorTitle = (LinearLayout) convertView.findViewById(R.id.relatedSepatatorTitle);
				holder.showMoreController = convertView.findViewById(R.id.showMoreRelatedView);
				
				fillHolderWithShareComment(convertView, holder);
				convertView.setTag(holder);
				break;
			case articleGallery:
			case articleGallerySupplementary:
				convertView = inflater.inflate(R.layout.entry_type_2, null);
				holder.multimediaPager = (ViewPager)convertView.findViewById(R.id.multimediaPager);
				holder.title = (TextView)convertView.findViewById(R.id.title);
				holder.btnMediaNext = (Button)convertView.findViewById(R.id.buttonNext);
				holder.btnMediaPrev = (Button)convertView.findViewById(R.id.buttonPrev);
				
				// Each gallery row owns a pager adapter, created once per inflated row and
				// refilled on every bind.
				holder.galleryAdapter = new MultimediaPagerAdapter(mContext, this);
				holder.multimediaPager.setAdapter(holder.galleryAdapter);
				holder.homepageSeparator = convertView.findViewById(R.id.homepage_spacer);
				convertView.setTag(holder);
				break;
				
			case related:
				convertView = inflater.inflate(R.layout.entry_type_7, null);
				
				holder.attribute = (TextView)convertView.findViewById(R.id.attribute);
				holder.attributeIcon = (ImageView)convertView.findViewById(R.id.attributeIcon);
				
				convertView.setTag(holder);
				break;
				
			// headerTipology falls through and shares entry_type_8 with headerTipologyPlus and
			// repubblicaTv, whose headers also carry share and comment views.
			case headerTipology:
				
			case headerTipologyPlus:
			case repubblicaTv:
				convertView = inflater.inflate(R.layout.entry_type_8, null);
				holder.title = (TextView)convertView.findViewById(R.id.title);
				holder.headerContainer = (RelativeLayout)convertView.findViewById(R.id.headerContainer);
				holder.indicator = (ImageView)convertView.findViewById(R.id.indicator);
				
				fillHolderWithShareComment(convertView, holder);
				
				convertView.setTag(holder);
				break;
			case headerEdizioniLocali:
				convertView = inflater.inflate(R.layout.entry_type_9, null);
				holder.title = (TextView)convertView.findViewById(R.id.title);
				holder.headerContainer = (RelativeLayout)convertView.findViewById(R.id.headerContainer);
				holder.headerEdizioneLocale = (RelativeLayout)convertView.findViewById(R.id.headerEdizioneLocale);
				
				convertView.setTag(holder);
				break;
			case premiumTopPlus:
				convertView = inflater.inflate(R.layout.entry_type_4_v3, null);
				holder.imageEntry = (ImageView)convertView.findViewById(R.id.imageEntry);
				holder.title = (TextView)convertView.findViewById(R.id.title);
				holder.author = (TextView)convertView.findViewById(R.id.author);
				holder.border = (LinearLayout)convertView.findViewById(R.id.border);
				holder.imgLogo = (ImageView)convertView.findViewById(R.id.imgLogo);
				convertView.setTag(holder);
				break;
			case premiumTopPlusLaRepubblica:
			case premiumTopPlusVenerdi:
			case premiumTopPlusSera:
			case premiumTopPlusD:
			case premiumTopPlusAffariFinanza:
				convertView = inflater.inflate(R.layout.entry_type_4_v2, null);
				holder.imageEntry = (ImageView)convertView.findViewById(R.id.imageEntry);
				holder.title = (TextView)convertView.findViewById(R.id.title);
				holder.author = (TextView)convertView.findViewById(R.id.author);
				holder.border = (LinearLayout)convertView.findViewById(R.id.border);
				holder.imgLogo = (ImageView)convertView.findViewById(R.id.imgLogo);
				convertView.setTag(holder);
				break;
			case premiumMiddle:
				convertView = inflater.inflate(R.layout.entry_type_5, null);
				holder.imageEntry = (ImageView)convertView.findViewById(R.id.imageEntry);
				holder.title = (TextView)convertView.findViewById(R.id.title);
				holder.author = (TextView)convertView.findViewById(R.id.author);
				holder.border = (LinearLayout)convertView.findViewById(R.id.border);
				convertView.setTag(holder);
				break;
			case premiumBottom:
			case premiumBottomHomePage:
				convertView = inflater.inflate(R.layout.entry_type_6, null);
				holder.imageEntry = (ImageView)convertView.findViewById(R.id.imageEntry);
				holder.title = (TextView)convertView.findViewById(R.id.title);
				holder.author = (TextView)convertView.findViewById(R.id.author);
				holder.border = (LinearLayout)convertView.findViewById(R.id.border);
				holder.more = (TextView)convertView.findViewById(R.id.more);
				holder.indicator = (ImageView) convertView.findViewById(R.id.indicator);
				holder.moreContainer = (RelativeLayout)convertView.findViewById(R.id.moreContainer);
				holder.homepageSeparator = convertView.findViewById(R.id.homepage_spacer);
				convertView.setTag(holder);
				break;
			case repubblicaPlusSingle:
				convertView = inflater.inflate(R.layout.entry_type_3, null);
				holder.homepageSeparator = convertView.findViewById(R.id.homepage_spacer);
				holder.title = (TextView)convertView.findViewById(R.id.title);
				holder.author = (TextView)convertView.findViewById(R.id.author);
				convertView.setTag(holder);
				break;
			case headerOroscopo:
			case headerBlog:
			case headerBlogForHome:
			case headerRubriche:
			case headerOpinioni:
			case headerBoxColonnaDestra:
			case headerFotogallery:
			case headerVideogallery:
			case headerEdizioniLocaliSport:
			case headerClassifiche:
			case headerVideoDynamic:
			case headerRepubblicaTvCopertina:
			case headerRisultatiPartite:
			case headerRisultatiDirette:
			case headerUltimora:
			case headerKeywords:
				convertView = inflater.inflate(R.layout.entry_type_12, null);
				holder.title = (TextView)convertView.findViewById(R.id.title);
				holder.headerContainer = (RelativeLayout)convertView.findViewById(R.id.headerContainer);
				holder.indicator = (ImageView)convertView.findViewById(R.id.indicator);
				holder.coloredSeparator = convertView.findViewById(R.id.coloredSeparator);
				holder.bottomSeparator = convertView.findViewById(R.id.bottomSeparator);
				// Only these two header kinds keep the home-page spacer in the holder, so only
				// they get it toggled during binding; the other headers leave it null.
				if (layoutType.equals(LayoutType.headerOroscopo) || layoutType.equals(LayoutType.headerRubriche)) {
					holder.homepageSeparator = convertView.findViewById(R.id.homepage_spacer);
				}
				convertView.setTag(holder);
				break;
			case blog:
				convertView = inflater.inflate(R.layout.entry_type_13, null);
				holder.imageEntry = (ImageView)convertView.findViewById(R.id.imageEntry);
				holder.epithet = (TextView)convertView.findViewById(R.id.epithet);
				holder.title = (TextView)convertView.findViewById(R.id.title);
				holder.author = (TextView)convertView.findViewById(R.id.author);
				holder.separator = convertView.findViewById(R.id.separator);
				convertView.setTag(holder);
				break;
			case oroscopo:
				convertView = inflater.inflate(R.layout.entry_type_11, null);
				holder.oroscopoPager = (ViewPager)convertView.findViewById(R.id.oroscopoPager);
				convertView.setTag(holder);
				break;
			case rubriche:
			case opinioni:
			case boxColonnaDestra:
			case topReads:
				convertView = inflater.inflate(R.layout.entry_type_14, null);
				holder.title = (TextView)convertView.findViewById(R.id.title);
				holder.author = (TextView)convertView.findViewById(R.id.author);
				holder.separator = convertView.findViewById(R.id.separator);
				convertView.setTag(holder);
				break;
			case overflow:
				// The home page uses a separate overflow layout, and the bind case also hides the
				// indicator there.
				convertView = inflater.inflate(checkIfIsInHomepage() ? R.layout.entry_type_15_homepage : R.layout.entry_type_15, null);
				holder.indicator = (ImageView) convertView.findViewById(R.id.indicator);

				convertView.setTag(holder);
				break;
			case classifica:
				convertView = inflater.inflate(R.layout.entry_sport_classifica, null);
				
				// The sport layouts reuse generic holder fields for their own views: imageEntry is
				// the team logo and author holds the points.
				holder.imageEntry = (ImageView)convertView.findViewById(R.id.teamLogo);
				holder.title = (TextView)convertView.findViewById(R.id.teamName);
				holder.author = (TextView)convertView.findViewById(R.id.punti);
				holder.separator = convertView.findViewById(R.id.topSeparator);

				convertView.setTag(holder);
				break;
			case classificaGirone:
				convertView = inflater.inflate(R.layout.entry_sport_classifica_girone, null);
				
				holder.title = (TextView)convertView.findViewById(R.id.classifica_girone_text);
				holder.separator = convertView.findViewById(R.id.topSeparator);

				convertView.setTag(holder);
				break;
			case risultatiPartite:
			case risultatiDirette:
				convertView = inflater.inflate(R.layout.entry_sport_risultato, null);
				
				holder.title = (TextView)convertView.findViewById(R.id.match);
				holder.author = (TextView)convertView.findViewById(R.id.score);
				holder.attribute = (TextView)convertView.findViewById(R.id.date);
				holder.more = (TextView)convertView.findViewById(R.id.time);
				holder.separator = convertView.findViewById(R.id.topSeparator);

				convertView.setTag(holder);
				break;
			case risultatiList:
				convertView = inflater.inflate(R.layout.entry_sport_risultato_in_list, null);
				
				holder.title = (TextView)convertView.findViewById(R.id.match);
				holder.author = (TextView)convertView.findViewById(R.id.score);
				holder.attribute = (TextView)convertView.findViewById(R.id.date);
				holder.more = (TextView)convertView.findViewById(R.id.time);
				holder.separator = convertView.findViewById(R.id.topSeparator);

				convertView.setTag(holder);
				break;
			case emptyRisultati:
			case emptyDiretteList:
				convertView = inflater.inflate(R.layout.entry_sport_dirette_empty, null);
				
				holder.title = (TextView)convertView.findViewById(R.id.score_empty);
				holder.separator = convertView.findViewById(R.id.topSeparator);

				convertView.setTag(holder);
				break;
			case headerSportCommentary:
				convertView = inflater.inflate(R.layout.entry_sport_live_header, null);
				
				holder.title = (TextView)convertView.findViewById(R.id.live_dateTime);
				holder.author = (TextView)convertView.findViewById(R.id.live_teamHome);
				holder.attribute = (TextView)convertView.findViewById(R.id.live_teamAway);
				holder.more = (TextView)convertView.findViewById(R.id.live_scoreHome);
				holder.epithet = (TextView)convertView.findViewById(R.id.live_scoreAway);
				convertView.setTag(holder);
				break;
			case commentary:
				convertView = inflater.inflate(R.layout.entry_sport_live_item, null);
				
				holder.title = (TextView)convertView.findViewById(R.id.live_text);
				holder.author = (TextView)convertView.findViewById(R.id.live_half);
				holder.attribute = (TextView)convertView.findViewById(R.id.live_minute);
				holder.imgLogo = (ImageView)convertView.findViewById(R.id.live_event_icon);
				
				holder.separator = convertView.findViewById(R.id.topSeparator);
				convertView.setTag(holder);
				break;
			case economiaTicker:
				convertView = inflater.inflate(R.layout.entry_economia_ticker, null);
				
				holder.title = (TextView)convertView.findViewById(R.id.ticker_current);
				holder.author = (TextView)convertView.findViewById(R.id.ticker_trend);
				
				holder.separator = convertView.findViewById(R.id.topSeparator);
				convertView.setTag(holder);
				break;
			case ultimora:
				convertView = inflater.inflate(R.layout.entry_sport_ultimora, null);
				
				holder.title = (TextView)convertView.findViewById(R.id.ultimora_text);
				
				holder.separator = convertView.findViewById(R.id.topSeparator);
				convertView.setTag(holder);
				break;
			case currentDayUltimora:
				convertView = inflater.inflate(R.layout.entry_sport_ultimora_day, null);
				
				holder.title = (TextView)convertView.findViewById(R.id.ultimora_day_text);
				
				convertView.setTag(holder);
				break;
			case advBigRectangle:
				convertView = inflater.inflate(R.layout.entry_adv_bigrectangle, null);
				holder.advContainer = (LinearLayout)convertView.findViewById(R.id.adv_container);
				holder.homepageSeparator = convertView.findViewById(R.id.homepage_spacer);
				convertView.setTag(holder);
				break;
			case advMastHead:
				convertView = inflater.inflate(R.layout.entry_adv_masthead, null);
				holder.advContainer = (LinearLayout)convertView.findViewById(R.id.adv_container);
				convertView.setTag(holder);
				break;
			case tickerDirette:
				convertView = inflater.inflate(R.layout.entry_sport_dirette_pager, null);
				
				holder.tickerDirettePager = (ViewPager)convertView.findViewById(R.id.ticker_dirette_pager);
				
				holder.tickerDiretteIndicator = (CirclePageIndicator)convertView.findViewById(R.id.ticker_dirette_indicator);
				// The live ticker gets its own adapter wired to the home listener, and the circle
				// indicator follows the pager it is attached to.
				TickerDirettePagerAdapter tickerAdapter = new TickerDirettePagerAdapter(mContext, mHomeArticleInteractionListener);
				holder.tickerDiretteAdapter = tickerAdapter;
				holder.tickerDirettePager.setAdapter(tickerAdapter);
				holder.tickerDiretteIndicator.setViewPager(holder.tickerDirettePager);
	
				convertView.setTag(holder);
				break;
			// Any layout type not named above falls back to entry_type_4 with image, title and
			// author.
			default:
				convertView = inflater.inflate(R.layout.entry_type_4, null);
				holder.imageEntry = (ImageView)convertView.findViewById(R.id.imageEntry);
				holder.title = (TextView)convertView.findViewById(R.id.title);
				holder.author = (TextView)convertView.findViewById(R.id.author);
				convertView.setTag(holder);
				break;
			}
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		// Shared Picasso instance used by the image loads below.
		Picasso p = SynPicassoProvider.getPicasso(mContext);
		
		// Only holders whose layout has a home-page spacer get it. It shows on the home page and
		// is gone elsewhere, and the update case later forces it visible.
		if (holder.homepageSeparator != null)
			holder.homepageSeparator.setVisibility(checkIfIsInHomepage() ? View.VISIBLE : View.GONE);
	
		switch (layoutType) {
		case lastUpdateTime:
			holder.title.setText(entry.title);
			break;
		// There is no break at the end: after setting the summary and counts, this case falls
		// through into the shared large binding, which sets the counts again.
		case large_play_with_summary:
			if (!TextUtils.isEmpty(entry.summary)) {
				holder.summary.setVisibility(View.VISIBLE);
				holder.summary.setText(Html.fromHtml(entry.summary));
			} else {
				holder.summary.setVisibility(View.GONE);
			}
			
			Functions.setShareCommentViews(holder.shareCommentContainer, holder.shareNumberText, holder.commentNumberText, holder.shareImage, holder.commentImage, entry.shareTotalCount, entry.commentTotalCount);
			
		case large:
		case large_play:
		case fotogalleryLarge:
		case videogalleryLarge:
			// A top separator appears unless the row is first or follows a header. For example, a
			// row at position 3 after a normal article shows it, and after a header it doesn't.
			boolean showSeparator = false;
			if (position != 0) {
				Article previousEntry = (Article)getItem(position-1);
				if (!previousEntry.isHeader)
					showSeparator = true;
			}
			
			if (!showSeparator)
				holder.topSeparator.setVisibility(View.GONE);
			else
				holder.topSeparator.setVisibility(View.VISIBLE);
			
			// Loads the bold font from assets on each bind of a large row; it is applied after the
			// text appearance below so the style doesn't override it.
			Typeface tf = Typeface.createFromAsset(mContext.getAssets(), "Lato-Bold.ttf");;
			holder.title.setText(entry.title);
			
			// On the home page the top separator is always hidden and the related block is
			// rebuilt. Clearing the three containers first keeps a recycled row from piling up
			// cells of earlier entries.
			if (checkIfIsInHomepage()) {
				holder.topSeparator.setVisibility(View.GONE);
				holder.relatedContainer.removeAllViews();
				holder.relatedContainerMore.removeAllViews();
				holder.relatedContainerPremium.removeAllViews();
				
				boolean showRelated = false;
				// The related block is built only when the entry has at least one related article;
				// otherwise the containers stay empty and the show-more control is hidden below.
				if (entry.relatedArticles != null && entry.relatedArticles.size() > 0) {
					showRelated = true;
					
					// Adds a header separator above the related cells and makes the parent of the
					// separator title visible so the related area can show.
					View headerSeparator = LayoutInflater.from(mContext).inflate(R.layout.header_separator, null);
					headerSeparator.setBackgroundResource(R.drawable.selectable_background_repubblica);
					holder.relatedContainer.addView(headerSeparator);
					((View)holder.relatedSeparatorTitle.getParent()).setVisibility(View.VISIBLE);

					List<Article> relateArticlesNormal = Functions.filterRelatedArticleNormal(entry.relatedArticles);
					List<Article> relatedArticlesPremium = Functions.filterRelatedArticlePremium(entry.relatedArticles);

					// Counts the normal related items to place now: premium items reduce the
					// budget, and one extra slot is allowed, which lands in the more container.
					// For example, 5 normal and 1 premium give min(5, 3 - 1 + 1) = 3. Items 0 and
					// 1 satisfy i + 1 < 3 and go to relatedContainer, item 2 goes to
					// relatedContainerMore, and items 3 and 4 wait for the show-more tap.
					int articleToShow = Math.min(relateArticlesNormal.size(), MAX_RELATED_IN_HOME - relatedArticlesPremium.size() + 1);

					for (int i = 0; i < articleToShow; i++) {

						final Article related = relateArticlesNormal.get(i);
						// The helper adds the cell to the chosen container and returns it, so the
						// click handler can be attached; the final local related lets the
						// anonymous listener capture this item.
						View cell = Functions.inflateRelatedArticleInViewGroup(mContext, i + relatedArticlesPremium.size() < MAX_RELATED_IN_HOME ? holder.relatedContainer : holder.relatedContainerMore, related, checkIfIsInHomepage());
						cell.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								if (relatedInHomeClickListener != null)
									relatedInHomeClickListener.onRelatedSelected(related);
							}
						});
					}

					// Every premium related item goes into its own container, outside the
					// normal-item split.
					for (int i = 0; i < relatedArticlesPremium.size(); i++) {
						final Article related = relatedArticlesPremium.get(i);
						View cell = Functions.inflateRelatedArticlePremiumInViewGroup(mContext, holder.relatedContainerPremium, related, checkIfIsInHomepage());
						cell.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								if (relatedInHomeClickListener != null)
									relatedInHomeClickListener.onRelatedSelected(related);
							}
						});
					}
				}

				// The show-more control is visible whenever the entry has related items.
				holder.showMoreController.setVisibility(showRelated ? View.VISIBLE : View.GONE);
				// The separator title shows only while the more container is not yet expanded but
				// already holds a cell, which is the overflow cell placed above.
				if (holder.relatedContainerMore.getVisibility() == View.VISIBLE) {
					holder.relatedSeparatorTitle.setVisibility(View.GONE);
				} else {
					holder.relatedSeparatorTitle.setVisibility(holder.relatedContainerMore.getChildCount() > 0 ? View.VISIBLE : View.GONE);
				}
				
				// Final copy of the holder for the anonymous listener to capture.
				final ViewHolder holder1 = holder;
				holder.showMoreController.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						holder1.relatedSeparatorTitle.setVisibility(View.GONE);
						// Clearing its own listener makes the expansion happen once, so a second
						// tap can't append the same cells again.
						holder1.showMoreController.setOnClickListener(null);
						
						holder1.relatedContainerMore.setVisibility(View.VISIBLE);
						
						// Recomputes the same split as the first bind from the entry's related
						// list, then appends the normal items from index articleToShow on; with 5
						// normal items and 1 premium item it adds items 3 and 4.
						List<Article> relateArticlesNormal = Functions.filterRelatedArticleNormal(entry.relatedArticles);
						List<Article> relatedArticlesPremium = Functions.filterRelatedArticlePremium(entry.relatedArticles);
						
						int articleToShow = Math.min(relateArticlesNormal.size(), MAX_RELATED_IN_HOME - relatedArticlesPremium.size() + 1);
						
						for (int i = articleToShow; i < relateArticlesNormal.size(); i++) {
							final Article related = relateArticlesNormal.get(i);
							View cell = Functions.inflateRelatedArticleInViewGroup(mContext, holder1.relatedContainerMore, related, checkIfIsInHomepage());
							cell.setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									if (relatedInHomeClickListener != null)
										relatedInHomeClickListener.onRelatedSelected(related);
								}
							});
						}
					}
				});
			}
			
			// Only the first large row in the list, as found by getPositionForBigOpening, gets the
			// big title style and bold.
			if (getPositionForBigOpening() == position) {
				holder.title.setTextAppearance(mContext, R.style.listTitle_cell0_big);
				holder.title.setTypeface(null, Typeface.BOLD);
			} else {
				holder.title.setTextAppearance(mContext, R.style.listTitle_cell0);
			}
			
			holder.title.setTypeface(tf);
			
			if (!TextUtils.isEmpty(entry.author)) {
				holder.author.setVisibility(View.VISIBLE);
				holder.author.setText(entry.author);
			} else holder.author.setVisibility(View.GONE);
			
			imageHeight = mContext.getResources().getDimensionPixelSize(R.dimen.images_entry_large_height);
			
			String imageUrl = entry.imageUrl;
			if (TextUtils.isEmpty(imageUrl)) {
				holder.imageEntry.setVisibility(View.GONE);
			} else {
				holder.imageEntry.setVisibility(View.VISIBLE);
				
				// The image service is asked for half the display size, then Picasso scales and
				// centre-crops the result to full size. For example, a 1080 px list and a 400 px
				// large height request 540 x 200, which is shown at 1080 x 400.
				String url = RepubblicaApplication.getInstance().getThumborProvider().buildImage(imageUrl).resize(mListWidth / 2, imageHeight / 2).toUrlSafe();
				if (!TextUtils.isEmpty(url))
					p.load(url).centerCrop().resize(mListWidth, imageHeight).into(holder.imageEntry);
			}
			
			Functions.setShareCommentViews(holder.shareCommentContainer, holder.shareNumberText, holder.commentNumberText, holder.shareImage, holder.commentImage, entry.shareTotalCount, entry.commentTotalCount);
			
			// The play icon shows for the video-like large variants only.
			if (layoutType == LayoutType.large_play || layoutType == LayoutType.videogalleryLarge || layoutType == LayoutType.large_play_with_summary) {
				holder.playImage.setVisibility(View.VISIBLE);
			} else holder.playImage.setVisibility(View.GONE);
			
			
			// Must run after setShareCommentViews, whose choice of visibility for the share
			// container it reads; the subtitle row collapses when neither the author nor the
			// counts show.
			if (holder.author.getVisibility() == View.GONE && holder.shareCommentContainer.getVisibility() == View.GONE) {
				holder.subTitleContainer.setVisibility(View.GONE);
			} else {
				holder.subTitleContainer.setVisibility(View.VISIBLE);
			}
			
			// The summary view lives in the shared large layout, so the other large types hide it.
			if (layoutType != LayoutType.large_play_with_summary) {
				holder.summary.setVisibility(View.GONE);
			}
			
			break;
		case update:
			// imageUrl reuses the variable declared in the large case, because all cases of a Java
			// switch share one scope.
			imageUrl = entry.imageUrl;
			if (TextUtils.isEmpty(imageUrl)) {
				holder.imageEntry.setVisibility(View.GONE);
			} else {
				holder.imageEntry.setVisibility(View.VISIBLE);
				// The banner height is a third of the list width, for example 360 px for a 1080 px
				// list; the raw URL is loaded directly, without the image service.
				holder.imageEntry.getLayoutParams().height = mListWidth / 3;
				holder.imageEntry.requestLayout();
				
				String url = imageUrl;
				if (!TextUtils.isEmpty(url))
					p.load(url).centerCrop().resize(mListWidth, mListWidth/3).into(holder.imageEntry);
			}
			// Forces the spacer visible even off the home page, overriding the general rule
			// applied before the switch.
			holder.homepageSeparator.setVisibility(View.VISIBLE);
			break;
		case small:
		case small_play:
		case fotogallery:
		case videogallery:
			holder.title.setText(entry.title);
			
			if (!TextUtils.isEmpty(entry.author)) {
				holder.author.setVisibility(View.VISIBLE);
				holder.author.setText(entry.author);
			} else holder.author.setVisibility(View.GONE);
			
			// Home-page rows use the large layout with a wide image, list width by large height;
			// elsewhere the image is a square of the regular height.
			imageHeight = mContext.getResources().getDimensionPixelSize(checkIfIsInHomepage() ? R.dimen.images_entry_large_height : R.dimen.images_entry_height);
			
			imageUrl = entry.imageUrl;
			if (TextUtils.isEmpty(imageUrl)) {
				holder.imageEntry.setVisibility(View.GONE);
			} else {
				holder.imageEntry.setVisibility(View.VISIBLE);
				String url = RepubblicaApplication.getInstance().getThumborProvider().buildImage(imageUrl).resize(checkIfIsInHomepage() ? mListWidth / 2 : imageHeight / 2, imageHeight / 2).toUrlSafe();
				if (!TextUtils.isEmpty(url))
					p.load(url).centerCrop().resize(checkIfIsInHomepage() ? mListWidth : imageHeight, imageHeight).into(holder.imageEntry);
			}
			
			Functions.setShareCommentViews(holder.shareCommentContainer, holder.shareNumberText, holder.commentNumberText, holder.shareImage, holder.commentImage, entry.shareTotalCount, entry.commentTotalCount);
			
			if (layoutType == LayoutType.small_play || layoutType == LayoutType.videogallery) {
				holder.playImage.setVisibility(View.VISIBLE);
			} else holder.playImage.setVisibility(View.GONE);
			break;
		case tagSmall:
			// tagSmall shares the small layout but binds its own way: the separator follows the
			// previous row, and the image is always a square of the regular height, requested at
			// half size.
			showSeparator = false;
			if (position != 0) {
				Article previousEntry = (Article)getItem(position-1);
				if (!previousEntry.isHeader)
					showSeparator = true;
			}
			
			if (!showSeparator)
				holder.separator.setVisibility(View.GONE);
			else
				holder.separator.setVisibility(View.VISIBLE);
			
			holder.title.setText(entry.title);
			
			if (!TextUtils.isEmpty(entry.author)) {
				holder.author.setVisibility(View.VISIBLE);
				holder.author.setText(entry.author);
			} else holder.author.setVisibility(View.GONE);
			
			imageHeight = mContext.getResources().getDimensionPixelSize(R.dimen.images_entry_height);
			
			imageUrl = entry.imageUrl;
			if (TextUtils.isEmpty(imageUrl)) {
				holder.imageEntry.setVisibility(View.GONE);
			} else {
				holder.imageEntry.setVisibility(View.VISIBLE);
				String url = RepubblicaApplication.getInstance().getThumborProvider().buildImage(imageUrl).resize(imageHeight/2, imageHeight/2).toUrlSafe();
				if (!TextUtils.isEmpty(url))
					p.load(url).centerCrop().resize(imageHeight, imageHeight).into(holder.imageEntry);
			}
			
			Functions.setShareCommentViews(holder.shareCommentContainer, holder.shareNumberText, holder.commentNumberText, holder.shareImage, holder.commentImage, entry.shareTotalCount, entry.commentTotalCount);
			
			if (layoutType == LayoutType.small_play || layoutType == LayoutType.videogallery) {
				holder.playImage.setVisibility(View.VISIBLE);
			} else holder.playImage.setVisibility(View.GONE);
			break;
		case articleGallery:
		case articleGallerySupplementary:
			// The helper builds the page list the pager shows; the jump listener and the size
			// check below use its size, not the sub-article count.
			List<Article> items = Functions.convertPageViewSourceForInfinitePaging(entry.subArticles);
			// The old page listener is removed before refilling, so changing the adapter's items
			// can't fire the previous jump logic with an old item count.
			holder.multimediaPager.setOnPageChangeListener(null);
			
			holder.galleryAdapter.setItems(items);
			
			holder.btnMediaPrev.setEnabled(Boolean.TRUE);
			holder.btnMediaNext.setEnabled(Boolean.TRUE);
			
			// Each button carries the holder as its tag, so the click logic finds this row's pager
			// from the clicked view.
			holder.btnMediaNext.setTag(holder);
			holder.btnMediaNext.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					ViewHolder vh = (ViewHolder) v.getTag();
					vh.multimediaPager.setCurrentItem(vh.multimediaPager.getCurrentItem() + 1);
					MultimediaPagerAdapter galleryAdapter = vh.galleryAdapter;
				}
			});

			holder.btnMediaPrev.setTag(holder);
			holder.btnMediaPrev.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					ViewHolder vh = (ViewHolder) v.getTag();
					vh.multimediaPager.setCurrentItem(vh.multimediaPager.getCurrentItem() - 1);
				}
			});

			// With more than one page, the pager starts at index 1, and only then is the jump
			// listener attached, so this first positioning doesn't trigger a jump.
			if (items.size() > 1) {
				holder.multimediaPager.setCurrentItem(1, false);

				holder.multimediaPager.setOnPageChangeListener(new CustomPageChangeListener(holder, items.size()));
			}

			holder.title.setText(entry.title.toUpperCase());
			break;

		case related:
			// The home page uses the bigger attribute style.
			holder.attribute.setTextAppearance(mContext, checkIfIsInHomepage() ? R.style.attributeBig : R.style.attribute);
			
			Drawable icon = null;
			
			// Picks an icon by related type; any other type leaves the icon null, and the view is
			// hidden.
			switch (entry.relatedType) {
			case article:
				icon = mContext.getResources().getDrawable(R.drawable.circle_dot_shape);
				break;
			case photo:
				icon = mContext.getResources().getDrawable(R.drawable.photo_articolo);
				break;
			case video:
				icon = mContext.getResources().getDrawable(R.drawable.video_articolo);
				break;
			case extra:
				icon = mContext.getResources().getDrawable(R.drawable.circle_dot_shape);
				break;
			default:
				break;
			}
			
			if (icon != null) {
				holder.attributeIcon.setVisibility(View.VISIBLE);
				holder.attributeIcon.setImageDrawable(icon);
			} else holder.attributeIcon.setVisibility(View.GONE);
			
			holder.attribute.setText(Html.fromHtml(entry.title));
			break;
			
		case headerTipology:
		case headerTipologyPlus:
		case repubblicaTv:
			// vaschettaHeader must be set for these rows; Color.parseColor throws
			// IllegalArgumentException on a colour string it can't parse.
			String sectionTitle = entry.vaschettaHeader.title;

			holder.title.setText(Html.fromHtml(sectionTitle).toString());
			holder.headerContainer.setBackgroundColor(Color.parseColor(entry.vaschettaHeader.primaryColor));
			holder.indicator.setVisibility(View.VISIBLE);
			// mutate gives this drawable its own state, so the white tint doesn't spread to other
			// drawables loaded from the same resource.
			holder.indicator.getDrawable().mutate().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
			
			Functions.setShareCommentViews(holder.shareCommentContainer, holder.shareNumberText, holder.commentNumberText, holder.shareImage, holder.commentImage, entry.shareTotalCount, entry.commentTotalCount);
			
			break;
		case headerEdizioniLocali:
			holder.title.setText(mContext.getString(R.string.edizione_locale) + " " + entry.vaschettaHeader.title);//TODO: dinamico sulla descrizione e localizzato
			
			// Tapping the local-edition header posts an EdizioneLocaleChangeEvent on the shared
			// bus instead of calling a listener.
			holder.headerEdizioneLocale.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					SynBusProvider.getBus().post(new EdizioneLocaleChangeEvent());
					
				}
			});
			break;
		case premiumTopPlus:
		case premiumMiddle:
			holder.title.setText(entry.title);
			
			if (!TextUtils.isEmpty(entry.author)) {
				holder.author.setVisibility(View.VISIBLE);
				holder.author.setText(entry.author);
			} else holder.author.setVisibility(View.GONE);
			
			// primaryColor is used here as an int colour, unlike the string colours in
			// vaschettaHeader.
			holder.border.setBackgroundColor(entry.primaryColor);
			
			imageHeight = mContext.getResources().getDimensionPixelSize(R.dimen.images_entry_height);
			
			imageUrl = entry.imageUrl;
			if (TextUtils.isEmpty(imageUrl)) {
				holder.imageEntry.setVisibility(View.GONE);
			} else {
				holder.imageEntry.setVisibility(View.VISIBLE);
				String url = RepubblicaApplication.getInstance().getThumborProvider().buildImage(imageUrl).resize(imageHeight/2, imageHeight/2).toUrlSafe();
				if (!TextUtils.isEmpty(url))
					p.load(url).centerCrop().resize(imageHeight, imageHeight).into(holder.imageEntry);
			}
			// Only premiumTopPlus sets a logo; the premiumMiddle holder has no logo view.
			if (layoutType == LayoutType.premiumTopPlus)
				holder.imgLogo.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_la_repubblica_plus_box_logo));
			break;
		case premiumTopPlusLaRepubblica:
		case premiumTopPlusVenerdi:
		case premiumTopPlusSera:
		case premiumTopPlusD:
		case premiumTopPlusAffariFinanza:
			holder.title.setText(entry.title);
			
			if (!TextUtils.isEmpty(entry.author)) {
				holder.author.setVisibility(View.VISIBLE);
				holder.author.setText(entry.author);
			} else holder.author.setVisibility(View.GONE);
			
			imageHeight = mContext.getResources().getDimensionPixelSize(R.dimen.images_entry_large_height);
			
			// The image spans the list width minus the cell padding on both sides; for example,
			// 1080 - 2 × 24 = 1032 px.
			int imageWidth = mListWidth - mContext.getResources().getDimensionPixelSize(R.dimen.cell_padding) * 2;
			
			imageUrl = entry.imageUrl;
			if (TextUtils.isEmpty(imageUrl)) {
				holder.imageEntry.setVisibility(View.GONE);
			} else {
				holder.imageEntry.setVisibility(View.VISIBLE);
				String url = RepubblicaApplication.getInstance().getThumborProvider().buildImage(imageUrl).resize(imageWidth/2, imageHeight/2).toUrlSafe();
				if (!TextUtils.isEmpty(url))
					p.load(url).centerCrop().resize(imageWidth, imageHeight).into(holder.imageEntry);
			}
			
			holder.border.setBackgroundColor(entry.primaryColor);
			
			// Each premium edition picks its own box logo.
			if (layoutType == LayoutType.premiumTopPlusLaRepubblica) {
				holder.imgLogo.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_la_repubblica_box_logo));
			} else if (layoutType == LayoutType.premiumTopPlusVenerdi) {
				holder.imgLogo.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_il_venerdi_box_logo));
			} else if (layoutType == LayoutType.premiumTopPlusSera) {
				holder.imgLogo.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_la_repubblica_sera_box_logo));
			} else if (layoutType == LayoutType.premiumTopPlusD) {
				holder.imgLogo.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_d_box_logo));
			} else if (layoutType == LayoutType.premiumTopPlusAffariFinanza) {
				holder.imgLogo.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_affari_e_finanza_box_logo));
			}
			break;
		case premiumBottom:
		case premiumBottomHomePage:
			holder.border.setBackgroundColor(entry.primaryColor);
			holder.more.setTextColor(entry.primaryColor);
			Log.d("tester", "color: " + entry.primaryColor);
			holder.indicator.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_disclosure_indicator_white));
			// Tints the indicator with the entry's colour; mutate keeps the tint on this drawable
			// alone.
			holder.indicator.getDrawable().mutate().setColorFilter(entry.primaryColor, PorterDuff.Mode.SRC_ATOP);
			break;
		case repubblicaPlusSingle:
			holder.title.setText(entry.title);
			
			if (!TextUtils.isEmpty(entry.author)) {
				holder.author.setVisibility(View.VISIBLE);
				holder.author.setText(entry.author);
			} else holder.author.setVisibility(View.GONE);
			break;
		case headerOroscopo:
		case headerBlog:
		case headerBlogForHome:
		case headerRubriche:
		case headerOpinioni:
		case headerBoxColonnaDestra:
		case headerFotogallery:
		case headerVideogallery:
		case headerEdizioniLocaliSport:
		case headerClassifiche:
		case headerVideoDynamic:
		case headerRepubblicaTvCopertina:
		case headerRisultatiPartite:
		case headerRisultatiDirette:
		case headerUltimora:
		case headerKeywords:
		case headerTopReads:
			// The header title is upper-cased and drawn in the secondary colour, and the indicator
			// is hidden unless one of the type checks below shows and tints it.
			sectionTitle = entry.vaschettaHeader.title;
			holder.title.setText(Html.fromHtml(sectionTitle.toUpperCase()).toString());
			holder.title.setTextColor(Color.parseColor(entry.vaschettaHeader.secondaryColor));
			holder.indicator.setVisibility(View.GONE);		
			
			if (layoutType == LayoutType.headerBlog || layoutType == LayoutType.headerEdizioniLocaliSport || layoutType == LayoutType.headerVideoDynamic || layoutType == LayoutType.headerRepubblicaTvCopertina || layoutType == LayoutType.headerBlogForHome) {
				holder.indicator.setVisibility(View.VISIBLE);		
				holder.indicator.getDrawable().mutate().setColorFilter(Color.parseColor(entry.vaschettaHeader.primaryColor), PorterDuff.Mode.SRC_ATOP);
			}
			
			if (layoutType == LayoutType.headerFotogallery || layoutType == LayoutType.headerVideogallery) {
				holder.indicator.setVisibility(View.VISIBLE);		
				holder.indicator.getDrawable().mutate().setColorFilter(Color.parseColor(entry.vaschettaHeader.secondaryColor), PorterDuff.Mode.SRC_ATOP);
			}
			
			// Most headers get a separator line in the primary colour over the app background.
			// Photo gallery, video gallery and keyword headers instead fill the whole header with
			// the primary colour and drop both separators.
			if (layoutType != LayoutType.headerFotogallery && layoutType != LayoutType.headerVideogallery && layoutType != LayoutType.headerKeywords) {
				holder.coloredSeparator.setVisibility(View.VISIBLE);
				holder.coloredSeparator.setBackgroundColor(Color.parseColor(entry.vaschettaHeader.primaryColor));
				holder.bottomSeparator.setVisibility(View.VISIBLE);
				holder.headerContainer.setBackgroundColor(mContext.getResources().getColor(R.color.repubblica_app_bkg));
			} else {
				holder.coloredSeparator.setVisibility(View.GONE);
				holder.bottomSeparator.setVisibility(View.GONE);
				holder.headerContainer.setBackgroundColor(Color.parseColor(entry.vaschettaHeader.primaryColor));
			}
			break;
		case blog:
			// Blog rows show the separator by default, first row included, and hide it only right
			// after a header; the results rows also hide it at position 0.
			boolean showBlogSeparator = true;
			if (position != 0) {
				Article previousEntry = (Article)getItem(position-1);
				if (previousEntry.isHeader)
					showBlogSeparator = false;
			}
			
			if (showBlogSeparator) {
				holder.separator.setVisibility(View.VISIBLE);
			} else {
				holder.separator.setVisibility(View.GONE);
			}
			
			holder.title.setText(entry.title);
			// epithet must be non-null for blog rows, since it is upper-cased directly.
			holder.epithet.setText(entry.epithet.toUpperCase());
			
			if (!TextUtils.isEmpty(entry.author)) {
				holder.author.setVisibility(View.VISIBLE);
				holder.author.setText(entry.author);
			} else holder.author.setVisibility(View.GONE);
			
			imageHeight = mContext.getResources().getDimensionPixelSize(R.dimen.images_entry_height);
			
			imageUrl = entry.imageUrl;
			if (TextUtils.isEmpty(imageUrl)) {
				// INVISIBLE rather than GONE keeps the image's space when an entry has no image.
				holder.imageEntry.setVisibility(View.INVISIBLE);
			} else {
				holder.imageEntry.setVisibility(View.VISIBLE);
				String url = RepubblicaApplication.getInstance().getThumborProvider().buildImage(imageUrl).resize(imageHeight/2, imageHeight/2).toUrlSafe();
				if (!TextUtils.isEmpty(url))
					p.load(url).centerCrop().resize(imageHeight, imageHeight).transform(new ImageCircleTransformation()).into(holder.imageEntry);
			}
			break;
		case oroscopo:
			// The pager adapter is created only on the first bind of this holder; later binds of
			// the same row keep the adapter and the signs it got then.
			if (holder.oroscopoAdapter == null) {
				OroscopoPagerAdapter oa = new OroscopoPagerAdapter(mContext, entry);
				holder.oroscopoPager.setAdapter(oa);
				oa.setItems(entry.segniZodiacali);
				
				holder.oroscopoAdapter = oa;
			}
			break;
		
		case rubriche:
		case opinioni:
		case boxColonnaDestra:
		case topReads:
			// These column rows use the same separator rule as blog rows.
			boolean showOpinioniSeparator = true;
			if (position != 0) {
				Article previousEntry = (Article)getItem(position-1);
				if (previousEntry.isHeader)
					showOpinioniSeparator = false;
			}
			
			if (showOpinioniSeparator) {
				holder.separator.setVisibility(View.VISIBLE);
			} else {
				holder.separator.setVisibility(View.GONE);
			}
			
			holder.title.setText(entry.title);
			
			if (!TextUtils.isEmpty(entry.author)) {
				holder.author.setVisibility(View.VISIBLE);
				holder.author.setText(entry.author);
			} else holder.author.setVisibility(View.GONE);
			break;
		case overflow:
			// The indicator is hidden on the home page; elsewhere it is tinted with the blue
			// colour resource.
			holder.indicator.setVisibility(checkIfIsInHomepage() ? View.GONE : View.VISIBLE);
			holder.indicator.getDrawable().mutate().setColorFilter(mContext.getResources().getColor(R.color.blue_rplus), PorterDuff.Mode.SRC_ATOP);

			break;
		case classifica:
			showSeparator = false;
			if (position != 0) {
				Article previousEntry = (Article)getItem(position-1);
				if (!previousEntry.isHeader)
					showSeparator = true;
			}
			
			if (!showSeparator)
				holder.separator.setVisibility(View.GONE);
			else
				holder.separator.setVisibility(View.VISIBLE);
			
			// Team name and points go into the title and author views, which this layout maps to
			// its own ids.
			holder.title.setText(entry.sportInfo.leagueTable.teamName);
			holder.author.setText(entry.sportInfo.leagueTable.punti);
			
			imageHeight = mContext.getResources().getDimensionPixelSize(R.dimen.sport_team_logo_height);
			
			imageUrl = entry.sportInfo.leagueTable.teamLogoUrl;
			if (TextUtils.isEmpty(imageUrl)) {
				holder.imageEntry.setVisibility(View.GONE);
			} else {
				holder.imageEntry.setVisibility(View.VISIBLE);
				String url = RepubblicaApplication.getInstance().getThumborProvider().buildImage(imageUrl).resize(imageHeight/2, imageHeight/2).toUrlSafe();
				if (!TextUtils.isEmpty(url))
					p.load(url).centerCrop().resize(imageHeight, imageHeight).into(holder.imageEntry);
			}
			break;
		case classificaGirone:
			showSeparator = false;
			if (position != 0) {
				Article previousEntry = (Article)getItem(position-1);
				if (!previousEntry.isHeader)
					showSeparator = true;
			}
			
			if (!showSeparator)
				holder.separator.setVisibility(View.GONE);
			else
				holder.separator.setVisibility(View.VISIBLE);
			
			// The group label is the resource string, a space, then the group value from
			// sportInfo.
			holder.title.setText(mContext.getResources().getString(R.string.caledari_girone) + " " + entry.sportInfo.girone);
			break;
		case risultatiPartite:
		case risultatiDirette:
			showSeparator = false;
			if (position != 0) {
				Article previousEntry = (Article)getItem(position-1);
				if (!previousEntry.isHeader)
					showSeparator = true;
			}
			
			if (!showSeparator)
				holder.separator.setVisibility(View.GONE);
			else
				holder.separator.setVisibility(View.VISIBLE);
			
			holder.title.setText(entry.sportInfo.getMatchString());
			
			// Without commentary, both score and date are hidden here, but the date check below
			// can show the date again.
			if (entry.sportInfo.hasCommentary())  {
				String scoreString = entry.sportInfo.getScoreString();
				if (!TextUtils.isEmpty(scoreString)) {
					holder.author.setText(scoreString);
					holder.author.setVisibility(View.VISIBLE);
				} else holder.author.setVisibility(View.GONE);
			} else {
				holder.author.setVisibility(View.GONE);
				holder.attribute.setVisibility(View.GONE);
			}
			
			if (entry.sportInfo.hasDate()) {
				holder.attribute.setText(entry.sportInfo.matchDate);
				holder.attribute.setVisibility(View.VISIBLE);
			} else holder.attribute.setVisibility(View.GONE);
			
			// A match that isn't live shows its start time with the prefix "ore "; a live one
			// hides it.
			if (!entry.sportInfo.isLive()) {
				holder.more.setText("ore " + entry.sportInfo.matchTime);
				holder.more.setVisibility(View.VISIBLE);
			} else {
				holder.more.setVisibility(View.GONE);
			}
			break;

		case risultatiList:
			showSeparator = false;
			if (position != 0) {
				Article previousEntry = (Article)getItem(position-1);
				if (!previousEntry.isHeader)
					showSeparator = true;
			}
			
			if (!showSeparator) {
				holder.separator.setVisibility(View.GONE);
			} else {
				holder.separator.setVisibility(View.VISIBLE);
			}
			
			holder.title.setText(entry.sportInfo.getMatchString());
			
			// List results show the score whenever getScoreString returns text, with no commentary
			// check.
			String scoreString = entry.sportInfo.getScoreString();
			if (!TextUtils.isEmpty(scoreString)) {
				holder.author.setText(scoreString);
				holder.author.setVisibility(View.VISIBLE);
			} else {
				holder.author.setVisibility(View.GONE);
			}
			
			if (entry.sportInfo.hasDate()) {
				holder.attribute.setText(entry.sportInfo.matchDate);
				holder.attribute.setVisibility(View.VISIBLE);
			} else {
				holder.attribute.setVisibility(View.GONE);
			}
			
			if (!entry.sportInfo.isLive()) {
				holder.more.setText("ore " + entry.sportInfo.matchTime);
				holder.more.setVisibility(View.VISIBLE);
			} else {
				holder.more.setVisibility(View.GONE);
			}
			break;
			
		case emptyRisultati:
			showSeparator = false;
			if (position != 0) {
				Article previousEntry = (Article)getItem(position-1);
				if (!previousEntry.isHeader)
					showSeparator = true;
			}
			
			if (!showSeparator)
				holder.separator.setVisibility(View.GONE);
			else
				holder.separator.setVisibility(View.VISIBLE);
			holder.title.setText(R.string.dirette_in_corso_empty);
			break;
		case emptyDiretteList:
			showSeparator = false;
			if (position != 0) {
				Article previousEntry = (Article)getItem(position-1);
				if (!previousEntry.isHeader)
					showSeparator = true;
			}
			
			if (!showSeparator)
				holder.separator.setVisibility(View.GONE);
			else
				holder.separator.setVisibility(View.VISIBLE);
			holder.title.setText(R.string.dirette_oggi_empty);
			break;
		case headerSportCommentary:
			if (!entry.sportInfo.isLive()) {
				// A match that isn't live shows a label, the date, a time label and the time, with
				// both labels upper-cased; a live one shows only date - time.
				holder.title.setText(mContext.getString(R.string.live_disputata).toUpperCase() + " " + entry.sportInfo.matchDate + " - " + mContext.getString(R.string.live_ore).toUpperCase() +" " + entry.sportInfo.matchTime);
			} else {
				holder.title.setText(entry.sportInfo.matchDate + " - " + entry.sportInfo.matchTime);
			}
			holder.author.setText(entry.sportInfo.teamHomeName);
			holder.attribute.setText(entry.sportInfo.teamAwayName);
			holder.more.setText(entry.sportInfo.goalsTeamHome);
			holder.epithet.setText(entry.sportInfo.goalsTeamAway);
			break;
		case commentary:
			showSeparator = false;
			if (position != 0) {
				Article previousEntry = (Article)getItem(position-1);
				if (!previousEntry.isHeader)
					showSeparator = true;
			}
			
			if (!showSeparator)
				holder.separator.setVisibility(View.GONE);
			else
				holder.separator.setVisibility(View.VISIBLE);
			
			holder.title.setText(entry.sportInfo.liveMatch.getCommentary());
			// The half gets a T suffix and the minute an apostrophe, so half 2 and minute 45 show
			// as 2T and 45'.
			holder.author.setText(entry.sportInfo.liveMatch.half + "T");
			holder.attribute.setText(entry.sportInfo.liveMatch.minute + "'");
			
			// Picks an icon per match event; GoalComment reuses the comment icon, and events not
			// listed hide it.
			switch (entry.sportInfo.liveMatch.matchEvent) {
			case Comment:
				holder.imgLogo.setImageResource(R.drawable.comment);
				holder.imgLogo.setVisibility(View.VISIBLE);
				break;
			case Goal:
				holder.imgLogo.setImageResource(R.drawable.goal);
				holder.imgLogo.setVisibility(View.VISIBLE);
				break;
			case GoalComment:
				holder.imgLogo.setImageResource(R.drawable.comment);
				holder.imgLogo.setVisibility(View.VISIBLE);
				break;
			case OwnGoal:
				holder.imgLogo.setImageResource(R.drawable.own_goal);
				holder.imgLogo.setVisibility(View.VISIBLE);
				break;
			case Penalty:
				holder.imgLogo.setImageResource(R.drawable.penalty);
				holder.imgLogo.setVisibility(View.VISIBLE);
				break;
			case PenaltyGoal:
				holder.imgLogo.setImageResource(R.drawable.penalty_goal);
				holder.imgLogo.setVisibility(View.VISIBLE);
				break;
			case RedCard:
				holder.imgLogo.setImageResource(R.drawable.red_card);
				holder.imgLogo.setVisibility(View.VISIBLE);
				break;
			case Substitution:
				holder.imgLogo.setImageResource(R.drawable.substitution);
				holder.imgLogo.setVisibility(View.VISIBLE);
				break;
			case YellowCard:
				holder.imgLogo.setImageResource(R.drawable.yellow_card);
				holder.imgLogo.setVisibility(View.VISIBLE);
				break;
			default:
				holder.imgLogo.setVisibility(View.GONE);
				break;
			}
			break;
		case economiaTicker:
			showSeparator = false;
			if (position != 0) {
				Article previousEntry = (Article)getItem(position-1);
				if (!previousEntry.isHeader)
					showSeparator = true;
			}
			
			if (!showSeparator)
				holder.separator.setVisibility(View.GONE);
			else
				holder.separator.setVisibility(View.VISIBLE);
			
			// Ticker rows take their text and colours from vaschettaHeader: the title in the
			// primary colour, and the subtitle in white on the secondary colour.
			holder.title.setText(entry.vaschettaHeader.title);
			holder.title.setTextColor(Color.parseColor(entry.vaschettaHeader.primaryColor));
			
			holder.author.setText(entry.vaschettaHeader.subTitle);
			holder.author.setTextColor(Color.WHITE);
			holder.author.setBackgroundColor(Color.parseColor(entry.vaschettaHeader.secondaryColor));
			break;
		case ultimora:
			showSeparator = false;
			if (position != 0) {
				Article previousEntry = (Article)getItem(position-1);
				if (!previousEntry.isHeader)
					showSeparator = true;
			}
			
			if (!showSeparator)
				holder.separator.setVisibility(View.GONE);
			else
				holder.separator.setVisibility(View.VISIBLE);
			
			// The title is in bold, followed by the upper-cased epithet; Html.fromHtml also
			// interprets any markup inside the title or the epithet.
			holder.title.setText(Html.fromHtml("<b>"+entry.title + "</b> " + entry.epithet.toUpperCase()));
			break;
		case currentDayUltimora:
			holder.title.setText(entry.title);
			break;
		case advBigRectangle:
		case advMastHead:
			// No ad is requested while the application container is null, and the once-only flags
			// stay unset then.
			if (RepubblicaApplication.getInstance().getContainer() != null) {
				GoogleMobileAdsItem googleMobileAds = null;
				boolean loadAdv = true;

				// each banner type is requested only once per adapter
				switch (entry.layout) {
				case advBigRectangle:
					// Reads the old flag, then sets it, so only the first bind of each type while
					// the container exists may load a banner, whether or not the config item turns
					// out to be present.
					loadAdv = !mBigrectangleAlreadyLoaded;
					mBigrectangleAlreadyLoaded = true;
					googleMobileAds = RepubblicaApplication.getInstance().getContainer().config.advBigRectangle;
					break;
				case advMastHead:
					loadAdv = !mMastheadAlreadyLoaded;
					mMastheadAlreadyLoaded = true;
					googleMobileAds = RepubblicaApplication.getInstance().getContainer().config.advMastHead;
					break;
				default:
					break;
				}

				if (googleMobileAds != null && loadAdv) {
					// populateAdView receives the holder's current ad view and returns the one the
					// holder keeps, along with the entry's content URL.
					holder.adView = Functions.populateAdView(mContext, holder.adView, holder.advContainer, googleMobileAds, entry.contentUrl);
				}
			}
			break;
		case tickerDirette:
			// Refills the ticker pager with the entry's sub-articles on every bind.
			holder.tickerDiretteAdapter.setItems(entry.subArticles);
			break;
		default:
			// The default binding shows the title, the author only when non-empty, and a square
			// image of the regular height requested at half size.
			holder.title.setText(entry.title);
			
			if (!TextUtils.isEmpty(entry.author)) {
				holder.author.setVisibility(View.VISIBLE);
				holder.author.setText(entry.author);
			} else holder.author.setVisibility(View.GONE);
			
			imageHeight = mContext.getResources().getDimensionPixelSize(R.dimen.images_entry_height);
			
			imageUrl = entry.imageUrl;
			if (TextUtils.isEmpty(imageUrl)) {
				holder.imageEntry.setVisibility(View.GONE);
			} else {
				holder.imageEntry.setVisibility(View.VISIBLE);
				String url = RepubblicaApplication.getInstance().getThumborProvider().buildImage(imageUrl).resize(imageHeight/2, imageHeight/2).toUrlSafe();
				if (!TextUtils.isEmpty(url))
					p.load(url).centerCrop().resize(imageHeight, imageHeight).into(holder.imageEntry);		
			}
			break;
		}
		return convertView;
	}
	
	@Override
	public boolean isEnabled(int position) {
		boolean returnValue = true;
		Article entry = (Article)getItem(position);
		if (entry.layout == LayoutType.lastUpdateTime ||
				entry.layout == LayoutType.headerRubriche ||
				entry.layout == LayoutType.headerOpinioni ||
				entry.layout == LayoutType.headerBoxColonnaDestra ||
				entry.layout == LayoutType.classifica || 
				entry.layout == LayoutType.classificaGirone ||
				entry.layout == LayoutType.emptyRisultati || 
				entry.layout == LayoutType.headerKeywords ||
				(!entry.sportInfo.hasCommentary() && 
				(entry.layout == LayoutType.risultatiDirette || 
				entry.layout == LayoutType.risultatiPartite || 
				entry.layout == LayoutType.risultatiList)))
			returnValue = false;
		return returnValue;
	}

	@Override
	public void onMultimediaArticleClick(Article article) {
		if (mHomeArticleInteractionListener!=null)
			mHomeArticleInteractionListener.onHomeArticleClick(article);
	}
	
}
