/*
 * Shared base activity for the app's screens. It locks phones to portrait, shows update dialogs,
 * reports start and stop to Webtrekk, and manages both a loading overlay and the fragment shown in
 * content_frame. It also builds custom action bar views and turns article clicks into navigation
 * intents. Analytics values arrive as extras on the launching intent and are read again on
 * onNewIntent. onArticleClick passes them on to many of the screens it opens. Subclasses change
 * behaviour by overriding small hooks such as showUpdateDialog, getService, isHomePage and
 * isPremium.
 */
package it.milato.repubblica.it.android.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.webtrekk.android.tracking.Webtrekk;

import de.akquinet.android.androlog.Log;

import it.milato.repubblica.it.android.R;
import it.milato.repubblica.it.android.activities.FirstLevelResolvers.FirstLevelDataResolver;
import it.milato.repubblica.it.android.core.Functions;
import it.milato.repubblica.it.android.core.KruxUtils;
import it.milato.repubblica.it.android.core.RepubblicaApplication;
import it.milato.repubblica.it.android.core.WebTrekkUtils;
import it.milato.repubblica.it.android.events.ArticleClickedEvent;
import it.milato.repubblica.it.android.fragments.LoadingFragment;
import it.milato.repubblica.it.android.fragments.listeners.ArticleInteractionListener;
import it.milato.repubblica.it.android.models.config.Service;
import it.milato.repubblica.it.android.models.display.Article;
import it.milato.repubblica.it.android.models.display.ArticleList;
import it.milato.repubblica.it.android.models.display.LayoutType;
import it.milato.repubblica.it.android.models.display.RelatedType;
import it.milato.repubblica.it.android.models.krux.KruxManager;
import it.milato.repubblica.it.android.models.krux.model.KruxResponse;
import it.milato.repubblica.it.android.models.updates.Update;
import it.milato.repubblica.it.android.models.updates.UpdateArticle;
import it.milato.repubblica.it.android.models.updates.UpdateDialog;
import it.zenvolio.library.activities.SynBaseActivity;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Also serves as the ArticleInteractionListener for its fragments, so article taps from any list
 * end up in onArticleClick here unless a subclass overrides it.
 */
public class RepubblicaBaseActivity extends SynBaseActivity implements ArticleInteractionListener {
	
	protected String activityTitle = "";

	/**
	 * Compared with the analytics section in onArticleClick; only when the section equals this
	 * token does the sender get a zone or layout suffix.
	 */
	public static final String HOME_PAGE_TOKEN = "repubblica_homepage";
	
	/**
	 * True while the loading fragment is attached; it stops a second showLoading from adding
	 * another overlay and stops hideLoading from removing one that was never added.
	 */
	private boolean mLoading 			= false;
	/**
	 * Static reference to the most recently created instance, set in onCreate; the Krux callback
	 * in onArticleClick reports through it rather than through the activity that handled the
	 * click.
	 */
	private static RepubblicaBaseActivity instance;

	/**
	 * Kept so hideLoading can remove the exact fragment instance that showLoading added.
	 */
	private LoadingFragment mLoadingFragment;
	/**
	 * Becomes true after the first content fragment is placed; from then on
	 * replaceContentWithHistory puts each replacement on the back stack.
	 */
	private boolean mFirstFragmentLoaded = false;
	/**
	 * Read by onPrepareOptionsMenu; false makes it return false, so the options menu is not shown.
	 */
	private boolean mOptionMenuIsVisible;

	
	/**
	 * Filled from the extras "analytics_section", "analytics_sender" and "analytics_generic"; they
	 * start empty but become null when a launching bundle exists without those keys.
	 */
	public String mRepubblicaAnalyticsSection 		= "";
	public String mRepubblicaAnalyticsSender 		= "";
	public String mRepubblicaAnalyticsGeneric 		= "";

	/**
	 * Tracking source; it defaults to DIGITALE, and the webview branch of onArticleClick also
	 * passes DIGITALE explicitly.
	 */
	public WebTrekkUtils.Source source = WebTrekkUtils.Source.DIGITALE;
	
	/**
	 * Hook checked in onResume; a subclass returns false to suppress the pending update dialog on
	 * that screen.
	 */
	protected boolean showUpdateDialog() {
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// R.bool.isTablet comes from resources, so the lock applies only on configurations where
		// that flag is false; tablets keep free rotation.
		if(!getResources().getBoolean(R.bool.isTablet)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		// Must run before any article click, since the Krux listener reads this static field when
		// its path arrives.
		instance = this;
		Log.init(this);

		// Each created activity registers a listener on the application object that opens the
		// update dialog with this activity as its context.
		RepubblicaApplication.getInstance().setUpdatesListener(new RepubblicaApplication.UpdatesListener() {

			@Override
			public void onUpdatesListener(Update update) {
				UpdateDialog.showUpdateDialog(RepubblicaBaseActivity.this, update);
			}
		});
	 
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setIcon(R.drawable.ic_launcher);
		}

		// Reads the analytics fields from the starting intent; onNewIntent repeats this for
		// intents delivered to an existing instance.
		if(getIntent() != null)
			getAnalyticsParameters(getIntent());

		mOptionMenuIsVisible = true;
	}

	/**
	 * Overwrites all three analytics fields only when the intent carries extras; if there are
	 * none, the previous values stay. Bundle.getString yields null for a missing key, so a field
	 * can become null even though it started as "".
	 */
	protected void getAnalyticsParameters(Intent intent) {

		Bundle bundle = intent.getExtras();
		if(bundle != null) {
			mRepubblicaAnalyticsSection = bundle.getString("analytics_section");
			mRepubblicaAnalyticsSender = bundle.getString("analytics_sender");
			mRepubblicaAnalyticsGeneric = bundle.getString("analytics_generic");
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent() calls, such as the vaschettaRplusflag lookups in
		// onArticleClick, see the new intent and not the original one.
		setIntent(intent);
		getAnalyticsParameters(intent);
	}
	
	/**
	 * Empty hook for subclasses that react when a location fix is available.
	 */
	public void onLocationAvailable() {
	}
	
	@Override
	public void onStart() {
	    // Webtrekk is told about the start before the framework's onStart runs. onStop mirrors
	    // this by reporting before super.onStop.
	    Webtrekk.activityStart(this);
	    super.onStart();
	}

	@Override
	public void onStop() {
	    Webtrekk.activityStop(this);
	    super.onStop();
	}

	@Override
	public void onResume() {
		super.onResume();

		// On each resume, the application supplies the update to show and UpdateDialog displays it
		// against this activity. The same dialog path is used by the listener registered in
		// onCreate.
		if(showUpdateDialog()) {
			Update update = RepubblicaApplication.getInstance().getUpdateToShowInDialog(); 
			UpdateDialog.showUpdateDialog(this, update);
		}
		// Tells the application that it is in the foreground on every resume of any subclass.
		RepubblicaApplication.getInstance().setAppIsForeground();
	}

	/**
	 * Enables the up or home button first, then replaces the icon with the given drawable
	 * resource.
	 */
	public void setCustomActionBarBackButton(int logoRId) {
		setCustomActionBarBackButton();
		
		ActionBar actionBar = this.getActionBar();
		if(actionBar != null) {
			actionBar.setIcon(logoRId);
		}
	}
	
	public void setCustomActionBarIcon(int logoRId) {
		ActionBar actionBar = this.getActionBar();
		if(actionBar != null) {
			actionBar.setIcon(logoRId);
		}
	}
	

	/**
	 * Turns on both the up arrow and the clickable home area. hideCustomActionBarBackButton turns
	 * both off again.
	 */
	public void setCustomActionBarBackButton() {
		ActionBar actionBar = this.getActionBar();
		if(actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeButtonEnabled(true);
		}
	}
	
	public void hideCustomActionBarBackButton() {
		ActionBar actionBar = this.getActionBar();
		if(actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(false);
			actionBar.setHomeButtonEnabled(false);
		}
	}

	/**
	 * Adds a LoadingFragment on top of whatever is in content_frame; the commit is asynchronous,
	 * so the overlay appears once the transaction runs.
	 */
	protected void showLoading() {
		// Guards against stacking: repeated calls while mLoading is true add nothing.
		if (!mLoading) {

			mLoadingFragment = new LoadingFragment();
			getFragmentManager()
				.beginTransaction()
				.add(R.id.content_frame, mLoadingFragment)
				.commit();

			mLoading = true;
		}
	}

	/**
	 * Removes the overlay and runs executePendingTransactions, so the removal has happened before
	 * the method returns. It uses the framework fragment manager, the same one showLoading added
	 * the overlay through.
	 */
	protected void hideLoading() {
		try {
			if (mLoading) {
				getFragmentManager()
						.beginTransaction()
						.remove(mLoadingFragment)
						.commit();
				// Forcing pending transactions here means a replace committed right after this
				// call does not race with the overlay removal. If this throws, the catch below
				// leaves mLoading true.
				getFragmentManager().executePendingTransactions();

				mLoading = false;
			}
		} catch (Exception e) {
			//do nothing
		} 
	}

	/**
	 * Swaps the content_frame fragment without adding a back stack entry, so Back does not return
	 * to the previous fragment. A failed commit, such as one after the activity state was saved,
	 * which throws IllegalStateException, is only printed.
	 */
	public void replaceContent(Fragment pFragment) {
		try {
			getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, pFragment).commit();
			// Set only after a commit that did not throw, so a later replaceContentWithHistory
			// knows there is something to go back to.
			mFirstFragmentLoaded = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same as the one-argument form, but registers the fragment under pTag so it can be found
	 * later with findFragmentByTag.
	 */
	public void replaceContent(Fragment pFragment, String pTag) {
		try {
			getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, pFragment, pTag).commit();
			mFirstFragmentLoaded = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Replaces the content fragment and records history only from the second fragment on. For
	 * example, the first call adds no back stack entry, so Back leaves the activity and does not
	 * show an empty frame; the second call adds one, so Back returns to the first fragment.
	 */
	public void replaceContentWithHistory(Fragment pFragment){

		try {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.replace(R.id.content_frame, pFragment);

			hideLoading();
			// The flag is read before it is set, so this call's own assignment does not count. The
			// loading overlay is also removed before this commit.
			if(mFirstFragmentLoaded) {
				ft.addToBackStack(null);
			}
			mFirstFragmentLoaded = true;

			ft.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Both the visibility flag and the superclass must agree; returning false keeps the menu
	 * hidden until showOptionsMenu calls invalidateOptionsMenu again.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return mOptionMenuIsVisible && super.onPrepareOptionsMenu(menu);
	}

	/**
	 * invalidateOptionsMenu triggers onPrepareOptionsMenu again, which is how the flag change
	 * takes effect.
	 */
	protected void hideOptionsMenu() {
		mOptionMenuIsVisible = false;
		invalidateOptionsMenu();
	}
	
	protected void showOptionsMenu(){
		mOptionMenuIsVisible = true;
		invalidateOptionsMenu();
	}

	/**
	 * Hides the options menu and the up button together, leaving the action bar with only its icon
	 * and title views.
	 */
	protected void clearActionBar(){
		hideOptionsMenu();
		hideCustomActionBarBackButton();
	}

	/**
	 * Replaces the standard title with a centred custom view. Like the other custom-view builders
	 * below, it calls getActionBar() without a null check, so it needs an activity that has an
	 * action bar.
	 */
	public void setTitle(String title) {
		getActionBar().setDisplayShowCustomEnabled(true);
		getActionBar().setDisplayShowTitleEnabled(false);
		// The title text is parsed with Html.fromHtml, so markup in it is rendered; a null or
		// empty title shows as "".
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.ab_titolo_centrale, null);
		((TextView)v.findViewById(R.id.title)).setText(TextUtils.isEmpty(title) ? "" : Html.fromHtml(title));
		
		getActionBar().setCustomView(v);
	}

	public void setLeftAlignedTitle(String title){
		getActionBar().setDisplayShowCustomEnabled(true);
		getActionBar().setDisplayShowTitleEnabled(false);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.ab_titolo_left, null);
		((TextView)v.findViewById(R.id.title)).setText(TextUtils.isEmpty(title) ? "" : Html.fromHtml(title));
		getActionBar().setCustomView(v);
	}

	/**
	 * Clears the bar's own title and shows the centred logo layout. It returns the inflated view
	 * so the caller can find and wire its children.
	 */
	public View setCustomActionBarLogoCentrale(){
		getActionBar().setTitle(null);
		getActionBar().setDisplayShowCustomEnabled(true);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.ab_logo_centrale, null);
		getActionBar().setCustomView(v);
		return v;
	}
	
	/**
	 * Centred title with a left-aligned sections label taken from R.string.sezioni_text. It also
	 * resets the icon to the launcher drawable and returns the view for the caller to attach
	 * listeners.
	 */
	public View setCustomActionBarTitoloCentraleSezioniLeft(String title) {
		getActionBar().setDisplayShowCustomEnabled(true);
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setIcon(R.drawable.ic_launcher);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.ab_titolo_centrale_lefttv, null);
		((TextView)v.findViewById(R.id.title)).setText(TextUtils.isEmpty(title) ? "" : Html.fromHtml(title));
		((TextView)v.findViewById(R.id.sections)).setText(R.string.sezioni_text);
		
		getActionBar().setCustomView(v);
		return v;
	}
	
	/**
	 * Centred logo variant: puts the given drawable into the layout's icon view and returns the
	 * inflated view.
	 */
	public View setCustomActionBarLogoCentraleSezioniLeft(int logoId) {
		getActionBar().setDisplayShowCustomEnabled(true);
		getActionBar().setDisplayShowTitleEnabled(false);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.ab_logo_centrale_lefttv, null);
		((ImageView)v.findViewById(R.id.icon)).setImageResource(logoId);
		
		getActionBar().setCustomView(v);
		return v;
	}

	/**
	 * Hook for the service this screen shows. onArticleClick uses it for the webview analytics
	 * code, previousServiceKey extras and overflow titles; the base returns Service.DEFAULT.
	 */
	protected Service getService(){
		return Service.DEFAULT;
	}

	/**
	 * Routes a tapped article to a destination by checking layout and related type in a fixed
	 * order, so the first matching branch wins. The return value is whether a branch set done.
	 * Branches that never set it return false even when they start an activity: webview,
	 * headerVideoDynamic, headerUltimora or headerClassifiche, premiumBottom,
	 * premiumBottomHomePage and update.
	 */
	@Override
	public boolean onArticleClick(ArticleClickedEvent event) {
		
		Article article = event.article;
		
		String detailUrl = article.contentUrl;
		
		boolean done = false;
		
		// Header-style items only take this path when they have no related type; a header with any
		// other related type falls through to the later branches.
		if(article.relatedType == RelatedType.unknown && (article.layout == LayoutType.headerTipology 
				|| article.layout == LayoutType.headerEdizioniLocali || article.layout == LayoutType.economiaTicker)) {
			// A header without a content URL opens nothing and only shows a toast, returning
			// false.
			if(TextUtils.isEmpty(article.contentUrl)) {
				Toast.makeText(this, "Section not available.", Toast.LENGTH_SHORT).show();
			} else {
				// Most vaschetta cases build the same extras and differ only in the
				// FirstLevelDataResolver type written to the bundle. These extras are the header's
				// unique key as both service and drawer key, this screen's section as sender, and
				// the section code of the key.
				switch (article.vaschettaHeader.destinationType) {
				case vaschetta:
				{
					Intent activityIntent = new Intent(this, RepubblicaFirstLevelDrawerActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("vaschettaServiceUniqueKey", article.vaschettaHeader.uniqueKey);
					bundle.putString("drawer_item_key", article.vaschettaHeader.uniqueKey);
					bundle.putString("analytics_sender", mRepubblicaAnalyticsSection);
					bundle.putString("analytics_section", WebTrekkUtils.getSectionCode(article.vaschettaHeader.uniqueKey));
					FirstLevelDataResolver.Type.writeToBundle(bundle, FirstLevelDataResolver.Type.VASCHETTA);
					activityIntent.putExtras(bundle);
					// SINGLE_TOP with BROUGHT_TO_FRONT lets an existing instance on top receive
					// the intent through onNewIntent. That path reloads the analytics extras via
					// setIntent and getAnalyticsParameters, and does not create a new activity.
					activityIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
					done = true;
					startActivity(activityIntent);
					break;
				}
					case vaschetta_spettacoli:
					{
						Intent activityIntent = new Intent(this, RepubblicaFirstLevelDrawerActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("vaschettaServiceUniqueKey", article.vaschettaHeader.uniqueKey);
						bundle.putString("drawer_item_key", article.vaschettaHeader.uniqueKey);
						bundle.putString("analytics_sender", mRepubblicaAnalyticsSection);
						bundle.putString("analytics_section", WebTrekkUtils.getSectionCode(article.vaschettaHeader.uniqueKey));
						FirstLevelDataResolver.Type.writeToBundle(bundle, FirstLevelDataResolver.Type.SPETTACOLI);
						activityIntent.putExtras(bundle);
						activityIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
						done = true;
						startActivity(activityIntent);
						break;
					}
					case vaschetta_sport:
					{
						Intent activityIntent = new Intent(this, RepubblicaFirstLevelDrawerActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("vaschettaServiceUniqueKey", article.vaschettaHeader.uniqueKey);
						bundle.putString("drawer_item_key", article.vaschettaHeader.uniqueKey);
						bundle.putString("analytics_sender", mRepubblicaAnalyticsSection);
						bundle.putString("analytics_section", WebTrekkUtils.getSectionCode(article.vaschettaHeader.uniqueKey));
						FirstLevelDataResolver.Type.writeToBundle(bundle, FirstLevelDataResolver.Type.SPORT);
						activityIntent.putExtras(bundle);
						activityIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
						done = true;
						startActivity(activityIntent);
						break;
					}
					case vaschetta_economia:
					{
						Intent activityIntent = new Intent(this, RepubblicaFirstLevelDrawerActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("vaschettaServiceUniqueKey", article.vaschettaHeader.uniqueKey);
						bundle.putString("drawer_item_key", article.vaschettaHeader.uniqueKey);
						bundle.putString("analytics_sender", mRepubblicaAnalyticsSection);
						bundle.putString("analytics_section", WebTrekkUtils.getSectionCode(article.vaschettaHeader.uniqueKey));
						FirstLevelDataResolver.Type.writeToBundle(bundle, FirstLevelDataResolver.Type.ECONOMIA);
						activityIntent.putExtras(bundle);
						activityIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
						done = true;
						startActivity(activityIntent);
						break;
					}
					case vaschetta_rullo:
					{
						Intent activityIntent = new Intent(this, RepubblicaFirstLevelDrawerActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("vaschettaServiceUniqueKey", article.vaschettaHeader.uniqueKey);
						bundle.putString("drawer_item_key", article.vaschettaHeader.uniqueKey);
						bundle.putString("analytics_sender", mRepubblicaAnalyticsSection);
						bundle.putString("analytics_section", WebTrekkUtils.getSectionCode(article.vaschettaHeader.uniqueKey));
						FirstLevelDataResolver.Type.writeToBundle(bundle, FirstLevelDataResolver.Type.RULLO);
						activityIntent.putExtras(bundle);
						activityIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
						done = true;
						startActivity(activityIntent);
						break;
					}
					case vaschetta_aperturarullo:
					{


						Intent activityIntent = new Intent(this, RepubblicaFirstLevelDrawerActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("vaschettaServiceUniqueKey", article.vaschettaHeader.uniqueKey);
						bundle.putString("drawer_item_key", article.vaschettaHeader.uniqueKey);
						bundle.putString("analytics_sender", mRepubblicaAnalyticsSection);
						bundle.putString("analytics_section", WebTrekkUtils.getSectionCode(article.vaschettaHeader.uniqueKey));
						FirstLevelDataResolver.Type.writeToBundle(bundle, FirstLevelDataResolver.Type.APERTURA_RULLO);
						activityIntent.putExtras(bundle);
						activityIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
						done = true;
						startActivity(activityIntent);
						break;
					}
					case vaschetta_salute:
					{
						Intent activityIntent = new Intent(this, RepubblicaFirstLevelDrawerActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("vaschettaServiceUniqueKey", article.vaschettaHeader.uniqueKey);
						bundle.putString("drawer_item_key", article.vaschettaHeader.uniqueKey);
						bundle.putString("analytics_sender", mRepubblicaAnalyticsSection);
						bundle.putString("analytics_section", WebTrekkUtils.getSectionCode(article.vaschettaHeader.uniqueKey));
						FirstLevelDataResolver.Type.writeToBundle(bundle, FirstLevelDataResolver.Type.SALUTE);
						activityIntent.putExtras(bundle);
						activityIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
						done = true;
						startActivity(activityIntent);
						break;
					}
					case vaschetta_el:
					{
						Intent activityIntent = new Intent(this, RepubblicaFirstLevelDrawerActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("vaschettaServiceUniqueKey", article.vaschettaHeader.uniqueKey);
						bundle.putString("drawer_item_key", article.vaschettaHeader.uniqueKey);
						bundle.putString("analytics_sender", mRepubblicaAnalyticsSection  + "_" + article);
						bundle.putString("analytics_section", WebTrekkUtils.getSectionCode(article.vaschettaHeader.uniqueKey));
						FirstLevelDataResolver.Type.writeToBundle(bundle, FirstLevelDataResolver.Type.EDIZIONI_LOCALI);
						activityIntent.putExtras(bundle);
						activityIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
						done = true;
						startActivity(activityIntent);
						break;
					}
					case vaschetta_fallback:
					{
						Intent activityIntent = new Intent(this, RepubblicaFirstLevelDrawerActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("vaschettaServiceUniqueKey", article.vaschettaHeader.uniqueKey);
						bundle.putString("drawer_item_key", article.vaschettaHeader.uniqueKey);
						bundle.putString("analytics_sender", mRepubblicaAnalyticsSection);
						bundle.putString("analytics_section", WebTrekkUtils.getSectionCode(article.vaschettaHeader.uniqueKey));
						FirstLevelDataResolver.Type.writeToBundle(bundle, FirstLevelDataResolver.Type.FALLBACK);
						activityIntent.putExtras(bundle);
						activityIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
						done = true;
						startActivity(activityIntent);
						break;
					}
					// Opens the section in an external browser. Tracking is chosen by whether the
					// service has a referrer URL: if it does, Krux resolves a path asynchronously
					// and tracking happens in its callback. If not, tracking uses this screen's
					// section code straight away.
					case webview:
					{
						
						// The service is looked up by the header's unique key in the application's
						// config container. Its referrer URL decides which tracking path is used
						// below.
						final Service service = Functions.getServiceByUniqueKey(RepubblicaApplication.getInstance().getContainer(), article.vaschettaHeader.uniqueKey);
						
						final String analyticsSection = WebTrekkUtils.getSectionCode(getService());
						
						// With a referrer URL, tracking waits for the Krux response, while the
						// browser intent below starts without waiting for it.
						if(!TextUtils.isEmpty(service.getReferrerUrl())) {
							KruxManager kruxManager = new KruxManager(this, RepubblicaApplication.getInstance().getContainer().KruxConfig);
							kruxManager.setListener(new KruxManager.KruxListener() {
								
								@Override
								public void onPathReceived(KruxResponse response) {
									// A null response tracks nothing. A response with a tracking
									// path uses that path and the WEBCOMPATIBLE scope; one without
									// a path uses this screen's section code with APPSPECIFIC
									// scope.
									if(response!=null) {
										if(!TextUtils.isEmpty(response.getSectionTrackingPath())) {
											
											Functions.wtTrackSectionWebOpen(RepubblicaBaseActivity.instance, WebTrekkUtils.Source.DIGITALE, 
													response.getSectionTrackingPath(), service);
											KruxUtils.trackEvent(KruxUtils.Scope.WEBCOMPATIBLE, response.getSectionRawPath(), "homepage_sezione");
										
										} else {
											Functions.wtTrackSectionWebOpen(RepubblicaBaseActivity.instance, WebTrekkUtils.Source.DIGITALE, 
													analyticsSection, service);
											KruxUtils.trackEvent(KruxUtils.Scope.APPSPECIFIC, analyticsSection, "homepage_sezione");
										}
									}
								}
							});
							kruxManager.getKruxUrl(service.getReferrerUrl());
						} else {
							Functions.wtTrackSectionWebOpen(this, WebTrekkUtils.Source.DIGITALE, analyticsSection, service);
							KruxUtils.trackEvent(KruxUtils.Scope.APPSPECIFIC, analyticsSection, "homepage_sezione");
						}

						// The opened URL is the content URL with the Webtrekk tracking suffix
						// appended; the same combined string is used to look up the default
						// browser.
						Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(article.contentUrl + WebTrekkUtils.getWebViewsTrackUrl(getApplicationContext(), article.contentUrl, "")));
						ComponentName componentName = RepubblicaApplication.getDefaultBrowser(this, article.contentUrl + WebTrekkUtils.getWebViewsTrackUrl(getApplicationContext(), article.contentUrl, ""));
						// When no default browser component is found, the intent stays implicit
						// and the system picks a handler.
						if (componentName != null) {
							browserIntent.setComponent(componentName);
						} else {
							Log.e("BROWSER","no browser found");
						}
						startActivity(browserIntent);
						break;
					}
					// Opens the live results list for the current day, with the time in
					// milliseconds taken from Calendar now.
					case risultati_list:
					{
						Intent activityIntent = new Intent(this, DiretteListActivity.class);
						Bundle bundle = new Bundle();
						bundle.putLong("DiretteListActivity.selectedDate", Calendar.getInstance().getTimeInMillis());
						bundle.putString("analytics_sender", mRepubblicaAnalyticsSection);
						bundle.putString("analytics_section", WebTrekkUtils.getDiretteSectionCode(mRepubblicaAnalyticsSection));
						activityIntent.putExtras(bundle);

						done = true;
						startActivity(activityIntent);
						break;
					}
					// A destination type without a case here throws and ends the click with an
					// exception, so every type used in the config needs a case.
					default:
						throw new RuntimeException("Header.destinationType non gestito, controllare il config.");
				}
			}
		} else if(article.layout == LayoutType.repubblicaTv) {
			// The TV item uses the first-level drawer with the TV resolver. Its sender is the
			// section plus "_" plus the header key; the section code comes from the article's
			// service key, not the header key.
			Intent activityIntent = new Intent(this, RepubblicaFirstLevelDrawerActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("drawer_item_key", article.vaschettaHeader.uniqueKey);
			bundle.putString("analytics_sender", mRepubblicaAnalyticsSection + "_" + article.vaschettaHeader.uniqueKey);
			bundle.putString("analytics_section", WebTrekkUtils.getSectionCode(article.service.uniqueKey));
			FirstLevelDataResolver.Type.writeToBundle(bundle, FirstLevelDataResolver.Type.TV);
			activityIntent.putExtras(bundle);
			activityIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
			done = true;
			startActivity(activityIntent);
		} else if(article.layout == LayoutType.headerOroscopo) {
			Intent activityIntent = new Intent(this, RepubblicaFirstLevelDrawerActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("drawer_item_key", article.vaschettaHeader.uniqueKey);
			bundle.putString("analytics_sender", mRepubblicaAnalyticsSection);
			bundle.putString("analytics_section", WebTrekkUtils.getSectionCode(article.service.uniqueKey));
			FirstLevelDataResolver.Type.writeToBundle(bundle, FirstLevelDataResolver.Type.OROSCOPO);
			activityIntent.putExtras(bundle);
			activityIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
			done = true;
			startActivity(activityIntent);
		} else if(article.layout == LayoutType.headerBlog) {
			// Blog header: opens the blog list with the header key as both blog service key and
			// drawer key. It uses no resolver type and no intent flags.
			Intent activityIntent = new Intent(this, BlogListActivity.class);
			Bundle bundle = new Bundle();
			
			bundle.putSerializable("blogServiceUniqueKey", article.vaschettaHeader.uniqueKey);
			bundle.putString("drawer_item_key", article.vaschettaHeader.uniqueKey);
			bundle.putString("analytics_sender", mRepubblicaAnalyticsSection);
			bundle.putString("analytics_section", WebTrekkUtils.getSectionCode(article.service.uniqueKey));
			activityIntent.putExtras(bundle);
			
			done = true;
			startActivity(activityIntent);
		} else if(article.layout == LayoutType.headerBlogForHome) {
			Intent activityIntent = new Intent(this, BlogForHomeListActivity.class);
			Bundle bundle = new Bundle();
			
			bundle.putSerializable("blogServiceUniqueKey", article.vaschettaHeader.uniqueKey);
			bundle.putString("drawer_item_key", article.vaschettaHeader.uniqueKey);
			bundle.putString("analytics_sender", mRepubblicaAnalyticsSection);
			bundle.putString("analytics_section", WebTrekkUtils.getSectionCode(article.service.uniqueKey));
			activityIntent.putExtras(bundle);
			
			done = true;
			startActivity(activityIntent);
		} else if(article.layout == LayoutType.headerFotogallery) {
			Intent activityIntent = new Intent(this, FotogalleryListActivity.class);
			Bundle bundle = new Bundle();
			
			bundle.putSerializable("fotogallery.serviceUniqueKey", article.vaschettaHeader.uniqueKey);
			bundle.putSerializable("vaschettaServiceUniqueKey", article.vaschettaHeader.uniqueKey);
			bundle.putString("drawer_item_key", article.vaschettaHeader.uniqueKey);
			bundle.putString("fotogallery.previousServiceKey", getService().uniqueKey);
			bundle.putString("analytics_sender", mRepubblicaAnalyticsSection);
			bundle.putString("analytics_section", "FOTOGALLERIE");
			FirstLevelDataResolver.Type.writeToBundle(bundle, FirstLevelDataResolver.Type.FOTOGALLERY);
			activityIntent.putExtras(bundle);
			activityIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
			done = true;
			startActivity(activityIntent);
		} else if(article.layout == LayoutType.headerVideogallery) {
			Intent activityIntent = new Intent(this, VideogalleryListActivity.class);
			Bundle bundle = new Bundle();
			
			bundle.putSerializable("videogallery.serviceUniqueKey", article.vaschettaHeader.uniqueKey);
			bundle.putString("drawer_item_key", article.vaschettaHeader.uniqueKey);
			bundle.putBoolean("videogallery.firstIsLarge", false);
			bundle.putString("videogallery.previousServiceKey", getService().uniqueKey);
			bundle.putString("analytics_sender", mRepubblicaAnalyticsSection);
			bundle.putString("analytics_section", WebTrekkUtils.getSectionCode(article.service.uniqueKey));
			activityIntent.putExtras(bundle);
			
			
			done = true;
			startActivity(activityIntent);
		} else if (article.layout == LayoutType.headerRepubblicaTvCopertina) {
			Intent activityIntent = new Intent(this, VideogalleryListActivity.class);
			Bundle bundle = new Bundle();
			
			// The cover item always opens the same fixed archive key, whatever article was tapped,
			// and uses no intent flags.
			bundle.putSerializable("videogallery.serviceUniqueKey", "repubblica_tv_archivio_copertina");
			bundle.putString("drawer_item_key", "repubblica_tv_archivio_copertina");
			bundle.putBoolean("videogallery.firstIsLarge", false);
			bundle.putString("analytics_sender", mRepubblicaAnalyticsSection);
			bundle.putString("analytics_section", WebTrekkUtils.getSectionCode(article.service.uniqueKey));
			activityIntent.putExtras(bundle);
			
			done = true;
			startActivity(activityIntent);
		} else if(article.layout == LayoutType.headerVideoDynamic) {
			
			// Passes the whole service object as a Serializable extra, not a unique key, so the
			// list is built from the article's own service.
			Intent activityIntent = new Intent(this, VideogalleryListActivity.class);
			Bundle bundle = new Bundle();
			
			
			bundle.putSerializable("videogallery.service", article.service);
			bundle.putString("analytics_sender", mRepubblicaAnalyticsSection);
			bundle.putString("analytics_section", WebTrekkUtils.getSectionCode(article.service.uniqueKey));
			activityIntent.putExtras(bundle);
			
			startActivity(activityIntent);
			
		} else if (article.layout == LayoutType.headerEdizioniLocaliSport) {
			Intent activityIntent = new Intent(this, EdizioniLocaliSportListActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("edizioniLocaliSportServiceUniqueKey", article.vaschettaHeader.uniqueKey);
			bundle.putString("drawer_item_key", article.vaschettaHeader.uniqueKey);
			activityIntent.putExtras(bundle);

			done = true;
			startActivity(activityIntent);
		} else if(article.layout == LayoutType.risultatiDirette
				|| article.layout == LayoutType.risultatiPartite
				|| article.layout == LayoutType.tickerDirette
				|| article.layout == LayoutType.risultatiList) {
			
			// Results items open the live commentary screen only when the article has commentary;
			// otherwise nothing starts and false is returned.
			if(article.sportInfo.hasCommentary()) {
				Intent activityIntent = new Intent(this, DirettaActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("DirettaActivity.article", article);

				activityIntent.putExtras(bundle);
				done = true;
				startActivity(activityIntent);
			} 
			
		} else if(article.layout == LayoutType.headerUltimora
				|| article.layout == LayoutType.headerClassifiche) {

			Intent activityIntent = new Intent(this, UltimoraListActivity.class);

			Bundle bundle = new Bundle();
			// Starts the list with an empty ArrayList, so the list screen gets no articles in this
			// extra. The previous service key is added only when getService() is not null.
			bundle.putSerializable("UltimoraListActivity.ultimoraList", new ArrayList<Article>());
			if(getService() != null) {
				bundle.putString("UltimoraListActivity.previousServiceKey", getService().uniqueKey);
			}
			bundle.putString("analytics_sender", mRepubblicaAnalyticsSection);
			bundle.putString("analytics_section", WebTrekkUtils.getUltimoraSectionCode(mRepubblicaAnalyticsSection));
			activityIntent.putExtras(bundle);

			startActivity(activityIntent);
		} else if(article.layout == LayoutType.overflow) {
			Intent activityIntent = new Intent(this, ArticleListActivity.class);

			Bundle bundle = new Bundle();
			
			// The overflow item carries its hidden articles in subArticles, wrapped here as the
			// list to show. The title uses the service's overflowTitle when set, or else its
			// section.
			bundle.putSerializable("articleList.articles", new ArticleList(article.subArticles));
			Service currentService = getService();
			if(currentService != null) {
				if(currentService.overflowTitle != null) {
					bundle.putString("articleList.title", currentService.overflowTitle);
				} else {
					bundle.putString("articleList.title", currentService.section);
				}
			}
			bundle.putString("drawer_item_key", article.vaschettaHeader.uniqueKey);
			// The premium flag is true if the incoming intent already had it or if this screen
			// reports isPremium(). For example, a premium subclass that returns true passes true
			// even when its own intent had no such extra.
			bundle.putBoolean("vaschettaRplusflag", getIntent().getBooleanExtra("vaschettaRplusflag", false) || isPremium());

			bundle.putBoolean("articleList.isHomepage", isHomePage());

			bundle.putString("analytics_sender", mRepubblicaAnalyticsSection);
			bundle.putString("analytics_section", WebTrekkUtils.getOverflowSectionCode(mRepubblicaAnalyticsSection));
			bundle.putSerializable("articleList.service", getService());
			
			activityIntent.putExtras(bundle);

			done = true;
			startActivity(activityIntent);
			
		} else if (article.layout == LayoutType.ultimora) {
			// Opens the detail screen with the tapped article itself; event.article is the same
			// object as article.
			Intent activityIntent = new Intent(this, DetailActivity.class);

			Bundle bundle = new Bundle();

			bundle.putSerializable("detail_article", event.article);

			activityIntent.putExtras(bundle);
			done = true;
			startActivity(activityIntent);
		
		} else if(article.layout == LayoutType.premiumBottom) {
			
			Intent activityIntent = new Intent(this, RupubblicaPlusListActivity.class);

			Bundle bundle = new Bundle();
			// The "see all" key is used here, not the header key. vaschettaRplusflag is always
			// true on this path.
			bundle.putSerializable("vaschettaServiceUniqueKey", article.serviceSeeAllUniqueKey);
			bundle.putString("analytics_sender", mRepubblicaAnalyticsSection);
			bundle.putString("analytics_section", WebTrekkUtils.getOverflowSectionCode(article.serviceSeeAllUniqueKey));
			bundle.putBoolean("vaschettaRplusflag", true);
			activityIntent.putExtras(bundle);
			startActivity(activityIntent);
		}  else if(article.layout == LayoutType.premiumBottomHomePage) {
			
			Intent activityIntent = new Intent(this, RepubblicaFirstLevelDrawerActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("drawer_item_key", article.serviceSeeAllUniqueKey);
			bundle.putString("analytics_sender", mRepubblicaAnalyticsSection);
			bundle.putString("analytics_section", WebTrekkUtils.getSectionCode(article.serviceSeeAllUniqueKey));
			FirstLevelDataResolver.Type.writeToBundle(bundle, FirstLevelDataResolver.Type.R_PLUS);
			activityIntent.putExtras(bundle);
			activityIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
			startActivity(activityIntent);
			
		} else if (article.layout == LayoutType.update) {
			
			// Only update items wrapping an UpdateArticle with webview content type open anything,
			// in the browser as in the webview header case. Other update items are ignored and
			// return false.
			if(article.originalObject instanceof UpdateArticle) {
				if(((UpdateArticle)article.originalObject).getContentType() == UpdateArticle.ContentType.webview) {
					// open intent with url
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(((UpdateArticle)article.originalObject).getContentUrl()));
					ComponentName componentName = RepubblicaApplication.getDefaultBrowser(this, ((UpdateArticle)article.originalObject).getContentUrl());
					if (componentName != null) {
						browserIntent.setComponent(componentName);
					} else {
						Log.e("BROWSER","no browser found");
					}
					
					startActivity(browserIntent);
				}
			}
			
		} else {
			// Fallback for ordinary articles. Every related type opens the detail screen; only the
			// default case also passes detail_url.
			Intent activityIntent;

			Bundle bundle = new Bundle();
			String analyticsSectionSuffix = "";
			// extra and video pass only the article; any other related type also sends the
			// contentUrl read at the top of the method.
			switch (article.relatedType) {
				case extra:
				case video:
					activityIntent = new Intent(this, DetailActivity.class);
					bundle.putSerializable("detail_article", article);
					
					break;
				default:
					activityIntent = new Intent(this, DetailActivity.class);
					bundle.putString("detail_url", detailUrl);
					bundle.putSerializable("detail_article", article);
					break;
			}
			
			// Carries the premium flag from the current intent only; unlike the overflow branch,
			// isPremium() is not consulted here.
			bundle.putBoolean("vaschettaRplusflag", getIntent().getBooleanExtra("vaschettaRplusflag", false));
			if(mRepubblicaAnalyticsSection != null && mRepubblicaAnalyticsSection.equals(HOME_PAGE_TOKEN)){
				
				// On the home page the sender gets a zone suffix. For example, zone "x" gives
				// "_x", so the sender becomes "repubblica_homepage_x"; an empty zone gives no
				// suffix.
				analyticsSectionSuffix = TextUtils.isEmpty(article.zone) ? "" : "_" + article.zone;

				// A zone containing "vaschetta" is replaced by the service key. For example,
				// service key "k" gives "_k"; a service without a key gives "".
				if(analyticsSectionSuffix.contains("vaschetta")) {
					analyticsSectionSuffix = article.service.hasUniqueKey() ? "_" + article.service.uniqueKey : "";
				}

				// blog, videogallery and videogalleryLarge layouts override any zone or service
				// suffix set above.
				switch (article.layout){
					case blog:
						analyticsSectionSuffix = "_blog";
						break;
					case videogallery:
					case videogalleryLarge:
						analyticsSectionSuffix = "_multimedia";
						break;
					default:
						break;
				}
			}
			bundle.putString("analytics_sender", mRepubblicaAnalyticsSection + analyticsSectionSuffix);

			// The generic value depends only on layout and applies on every screen, not just the
			// home page. For example, a rubriche article sends analytics_generic "rubriche".
			String analyticsGenericSuffix = "";
			switch(article.layout){
				case blog:
					analyticsGenericSuffix = "blog";
					break;

				case rubriche:
					analyticsGenericSuffix = "rubriche";
					break;

				case opinioni:
					analyticsGenericSuffix = "opinioni";
					break;

				default:
					break;
			}

			// The key is left out for other layouts, so the detail screen keeps whatever
			// getAnalyticsParameters gives for a missing key.
			if(!TextUtils.isEmpty(analyticsGenericSuffix))
				bundle.putString("analytics_generic", analyticsGenericSuffix);
			
			done = true;
			activityIntent.putExtras(bundle);
			
			startActivity(activityIntent);
		}
		// True only if one of the branches that assign done ran; see the note on this method for
		// the branches that leave it false.
		return done;
	}

	/**
	 * Hook reported to the overflow list as articleList.isHomepage; the base returns false.
	 */
	public boolean isHomePage() {
		return false;
	}

	/**
	 * Hook used by the overflow branch to force the premium flag; the base returns false.
	 */
	public boolean isPremium() {
		return false;
	}

	/**
	 * Returns the platform status bar height in pixels, or 0 when the system dimension is not
	 * found.
	 */
	public static int getStatusBarHeight(Activity activity) {
        int result = 0;
        // getIdentifier returns 0 for an unknown resource, which is why only a positive id is used
        // to read the size.
        final int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = activity.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }
	
	
}
