/*
 * Loads a remote configuration container, then the articles, then any further requests, in three
 * stages that loadArticles walks through using three readiness flags. A login and a registration
 * request go first when no user profile is stored. Two SpiceManagers are created in onCreate,
 * started in onStart and told to stop in onStop: the cached one serves the container and article
 * requests, and the uncached one serves login, registration and the container retry. Every request
 * first tries to attach to a pending one by class and cache key, and the listener's
 * onRequestNotFound runs it when none is pending. The container feeds the drawer menu sections,
 * and article lists are merged into mSectionArticleListMap with ad placeholders, then flattened
 * into the list shown by the home fragment.
 */
package it.milato.repubblica.it.android.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.PendingRequestListener;

import de.akquinet.android.androlog.Log;

import it.milato.repubblica.it.android.Environment;
import it.milato.repubblica.it.android.R;
import it.milato.repubblica.it.android.core.AnswersUtils;
import it.milato.repubblica.it.android.core.Functions;
import it.milato.repubblica.it.android.core.RepubblicaApplication;
import it.milato.repubblica.it.android.core.RepubblicaContext;
import it.milato.repubblica.it.android.core.RequestHint;
import it.milato.repubblica.it.android.core.WebTrekkUtils;
import it.milato.repubblica.it.android.events.TextSizeChangedEventValue;
import it.milato.repubblica.it.android.fragments.HomeFragment;
import it.milato.repubblica.it.android.fragments.listeners.LoginCallBackListner;
import it.milato.repubblica.it.android.models.RetrofitUrl;
import it.milato.repubblica.it.android.models.config.Container;
import it.milato.repubblica.it.android.models.config.DestinationType;
import it.milato.repubblica.it.android.models.config.MenuItem;
import it.milato.repubblica.it.android.models.config.Service;
import it.milato.repubblica.it.android.models.config.ServiceAdv;
import it.milato.repubblica.it.android.models.display.Article;
import it.milato.repubblica.it.android.models.display.ArticleList;
import it.milato.repubblica.it.android.models.display.Homepage;
import it.milato.repubblica.it.android.models.display.LayoutType;
import it.milato.repubblica.it.android.models.drawermenu.DrawerMenuItem;
import it.milato.repubblica.it.android.models.drawermenu.DrawerMenuItemBuilder;
import it.milato.repubblica.it.android.models.drawermenu.DrawerMenuSection;
import it.milato.repubblica.it.android.models.profile.RegisterResponse;
import it.milato.repubblica.it.android.models.profile.UserProfile;
import it.milato.repubblica.it.android.parsers.Parse;
import it.milato.repubblica.it.android.spice.RequestHandle;
import it.milato.repubblica.it.android.spice.requests.ContainerRequest;
import it.milato.repubblica.it.android.spice.requests.meteo.LoginRequest;
import it.milato.repubblica.it.android.spice.requests.meteo.RegistrazioneRequest;
import it.milato.repubblica.it.android.spice.services.RepubblicaRetrofitSpiceService;
import it.milato.repubblica.it.android.spice.services.RepubblicaUncachedSpiceService;
import it.milato.repubblica.it.android.utilities.Constants;
import it.milato.repubblica.it.android.utilities.DrawerMenuComparator;
import it.milato.repubblica.it.android.utilities.Overflows;
import it.zenvolio.library.providers.SynBusProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class RepubblicaBaseContainerActivity extends RepubblicaBaseActivity
{

	/**
	 * Each refresh method sets this to true; only onCreate sets it to false.
	 */
	protected boolean mUserAskedRefresh;
	/**
	 * Set by ContainerRequestListener on success. createMenuItems and enqueAdvRequest dereference
	 * it, so they only work after the container stage has finished.
	 */
	protected Container mContainer;

	protected RetrofitUrl mConfigUrl;

	protected SpiceManager mSpiceManager;

	protected SpiceManager mSpiceManagerUncached;

	/**
	 * Holds only requests enqueued with the OTHER_ARTICLES hint. setRequestIsReady removes entries
	 * and loadArticles re-attaches the ones left. The key uses the raw RequestHandle type, so
	 * handles of any result type share this map.
	 */
	protected Map<RequestHandle, PendingRequestListener< ? >> mOtherEnquedRequests;

	/**
	 * Handles in mOtherEnquedRequests that were enqueued on the uncached manager.
	 */
	private final Set<RequestHandle> mUncachedOtherRequests = new HashSet<>();

	/**
	 * Stage flags checked in order by loadArticles: container first, then articles, then the other
	 * requests.
	 */
	protected boolean mArticlesAreReady;

	protected boolean mOtherRequestsAreReady;

	protected boolean mContainerIsReady;

	/**
	 * Filled through putAll, so lists from separate requests accumulate, and a later list for the
	 * same Homepage replaces the earlier one. The ad helpers may replace the whole map.
	 */
	@NotNull
	public Map<Homepage, List<Article>> mSectionArticleListMap;

	/**
	 * When true, the next updateHomeFragment builds and replaces the fragment instead of
	 * refreshing it; the replace sets it back to false.
	 */
	protected boolean isNewFragment = true;

	/**
	 * Read from the launching intent. When null, createMenuItems selects the item whose key is
	 * "home".
	 */
	protected String mSelectedItemKey;
	protected DrawerMenuItem mSelectedItem;
	protected Map<Integer, DrawerMenuSection> mMenuSections;
	public static final String DRAWER_ITEM_SELECTED_KEY = "drawer_item_key";
	/**
	 * Kept between dialog openings so the seek bar starts at the last chosen value; it is cast to
	 * int when applied.
	 */
	private float mLastSeekBarProgress = 0;

	public void setIsNewFragment(){
		this.isNewFragment = true;
	}

	public static final String ADV_MASTHEAD = "masthead";

	public static final String ADV_BIGRECTANGLE = "bigrectangle";

	/**
	 * Ad placeholders; onNewIntent and refreshArticles clear them so the next load rebuilds them.
	 */
	protected Article mAdvMasthead = null;
	protected Article mAdvBigRectangle = null;

	/**
	 * Called by saveMenuAndLoad only when the drawer menu was stored for the first time or has
	 * changed.
	 */
	protected abstract void onMenuItemReady();

	/**
	 * ContainerRequestListener calls this hook after setting mContainerIsReady and before starting
	 * the article requests.
	 */
	protected void onContainerRequestComplete()
	{
		if(mContainer != null) {
			RepubblicaApplication.getInstance().setContainer(
					mContainer
			);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		mAdvBigRectangle = null;
		mAdvMasthead = null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		Log.i(this, ".onCreate");
		super.onCreate(savedInstanceState);
		// The managers are only created here; requests cannot run through them until onStart
		// starts them.
		mSpiceManager = new SpiceManager(RepubblicaRetrofitSpiceService.class);
		mSpiceManagerUncached = new SpiceManager(RepubblicaUncachedSpiceService.class);

		mConfigUrl = RetrofitUrl.parseFrom("https://mobileconfig.publisher.example/app/app_v7_2_android_config.json");
		mSelectedItemKey = getIntent().getStringExtra(DRAWER_ITEM_SELECTED_KEY);

		// mOtherRequestsAreReady is not set here and starts false from its field default.
		mContainerIsReady = false;
		mArticlesAreReady = false;
		mUserAskedRefresh = false;
		mOtherEnquedRequests = new HashMap<>();

		mSectionArticleListMap = new HashMap<>();
	}

	/**
	 * Hook for stage two. Nothing here sets mArticlesAreReady, so loadArticles keeps coming back
	 * to this stage until an override calls setArticlesAreReady.
	 */
	protected void enqueArticlesRequests()
	{

	}

	protected void enqueOtherAsyncRequests()
	{

	}

	/**
	 * Ends stage two: clears the loading indicator and moves straight on to stage three.
	 */
	protected void setArticlesAreReady()
	{
		mArticlesAreReady = true;
		hideLoading();
		enqueOtherAsyncRequests();
	}

	protected void setRequestsAreReady(RequestHint pHint, List<RequestHandle<?>> requestHandles){
		for (RequestHandle< ? > requestHandle : requestHandles) {
			setRequestIsReady(pHint, requestHandle);
		}
	}

	/**
	 * Only handles enqueued with OTHER_ARTICLES are in the map; for any other handle the lookup
	 * returns null and the stage flag stays as it is. Example: with two handles registered,
	 * finishing the first leaves size 1 and the flag false, and finishing the second empties the
	 * map and sets it true. INDEPENDENT_WITH_LOADING hides the indicator that enqueCachedRequest
	 * or enqueUncachedRequest showed; the other hints do nothing here.
	 */
	protected void setRequestIsReady(RequestHint pHint, RequestHandle< ? > requestHandle){
		PendingRequestListener< ? > listener = mOtherEnquedRequests.get(requestHandle);
		if (listener != null) {
			mOtherEnquedRequests.remove(requestHandle);
			mUncachedOtherRequests.remove(requestHandle);
			mOtherRequestsAreReady =  mOtherEnquedRequests.isEmpty();
		}
		switch (pHint) {
			case INDEPENDENT_WITH_LOADING: {
				hideLoading();
				break;
			}
		}
	}

	protected void setOtherAsyncRequestsAreReady()
	{
		mOtherRequestsAreReady = true;
	}

	/**
	 * Attaches to a pending request with the same class and cache key; when none is pending the
	 * library calls the listener's onRequestNotFound, which has to execute the request itself.
	 * OTHER_ARTICLES also records the pair so stage three can track it, and
	 * INDEPENDENT_WITH_LOADING shows the loading indicator first.
	 */
	public <T> void enqueCachedRequest(RequestHint pHint, RequestHandle<T> requestHandle, PendingRequestListener<T> listener)
	{
		switch (pHint) {
			case OTHER_ARTICLES: {
				mOtherEnquedRequests.put(requestHandle, listener);
				mSpiceManager.addListenerIfPending(requestHandle.clazz, requestHandle.cacheKey, listener);
				break;
			}
			case INDEPENDENT_WITH_LOADING: {
				showLoading();
				mSpiceManager.addListenerIfPending(requestHandle.clazz, requestHandle.cacheKey, listener);
				break;
			}
			case INDEPENDENT_NO_LOADING: {
				mSpiceManager.addListenerIfPending(requestHandle.clazz, requestHandle.cacheKey, listener);
				break;
			}
		}
	}

	/**
	 * Same hint handling as enqueCachedRequest, but against the uncached manager.
	 */
	protected <T> void enqueUncachedRequest(RequestHint pHint,RequestHandle<T> requestHandle, PendingRequestListener<T> listener)
	{
		switch (pHint) {
			case OTHER_ARTICLES: {
				mOtherEnquedRequests.put(requestHandle, listener);
				mUncachedOtherRequests.add(requestHandle);
				mSpiceManagerUncached.addListenerIfPending(requestHandle.clazz, requestHandle.cacheKey, listener);
				break;
			}
			case INDEPENDENT_WITH_LOADING: {
				showLoading();
				mSpiceManagerUncached.addListenerIfPending(requestHandle.clazz, requestHandle.cacheKey, listener);
				break;
			}
			case INDEPENDENT_NO_LOADING: {
				mSpiceManagerUncached.addListenerIfPending(requestHandle.clazz, requestHandle.cacheKey, listener);
				break;
			}

		}
	}

	/**
	 * Cancels by the same class and cache key used to enqueue.
	 */
	protected <T> void cancelUncachedRequest(RequestHandle<T> requestHandle)
	{
		mSpiceManagerUncached.cancel(requestHandle.clazz, requestHandle.cacheKey);
	}

	/**
	 * When offline, only connectionLost runs and every flag is left alone. When online, all three
	 * flags are reset, so loading starts again from the container stage, which may log in first.
	 */
	protected void refreshArticles()
	{
		mUserAskedRefresh = true;
		mAdvBigRectangle = null;
		mAdvMasthead = null;
		if (!RepubblicaApplication.isInternetConnectionAvailable()){
			connectionLost();
		} else {
			connectionResume();
			resetState();
			loadArticles(true);
		}
	}

	/**
	 * Keeps the loaded container and restarts from the articles stage.
	 */
	protected void refreshArticlesNoLoadingNoContainer()
	{
		mUserAskedRefresh = true;
		resetStateNoContainer();
		loadArticles(true);
	}

	/**
	 * Resets only stage three. loadArticles then either re-attaches the stored listeners or calls
	 * enqueOtherAsyncRequests, with no loading indicator.
	 */
	protected void refreshOtherAsyncNoLoadingNoContainer()
	{
		mUserAskedRefresh = true;
		resetStateNoContainerNoArticles();
		loadArticles(false);
	}

	private void resetState()
	{
		mContainerIsReady = false;
		mArticlesAreReady = false;
		mOtherRequestsAreReady = false;
	}

	private void resetStateNoContainer()
	{
		mArticlesAreReady = false;
		mOtherRequestsAreReady = false;
	}

	private void resetStateNoContainerNoArticles()
	{
		mOtherRequestsAreReady = false;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d(this, ".onResume");
		loadArticles(true);
	}

	/**
	 * Advances exactly one stage per call, the first one not yet ready. The later stages move on
	 * through their listeners, not through this method.
	 */
	protected void loadArticles(boolean showLoading)
	{
		if (!mContainerIsReady) {
			Log.d(this, ".doLoginIfNeeded");

			if(showLoading)
				showLoading();

			// Passing true makes the login path continue into the container request, and the
			// container stage in turn starts the article requests.
			doLoginIfNeeded(true, null);

		} else if (!mArticlesAreReady) {
			Log.d(this, ".enqueArticlesRequests");
			if(showLoading)
				showLoading();
			enqueArticlesRequests();
		} else if (!mOtherRequestsAreReady) {
			// Re-attaches every stored listener through the manager it was enqueued on, so results of requests
			// still pending (for example across a stop and start) reach this activity again. When
			// a request is no longer pending, that listener's onRequestNotFound runs instead.
			if (!mOtherEnquedRequests.isEmpty()) {
				Log.i(this, "Other enqued requests count: " + mOtherEnquedRequests.size());
				for (Map.Entry<RequestHandle, PendingRequestListener< ? >> integerPendingRequestListenerEntry : mOtherEnquedRequests.entrySet()) {
					Log.v(this, "Enqueuing " + integerPendingRequestListenerEntry.getKey().urlString);
					(mUncachedOtherRequests.contains(integerPendingRequestListenerEntry.getKey()) ? mSpiceManagerUncached : mSpiceManager).addListenerIfPending(integerPendingRequestListenerEntry.getKey().clazz, integerPendingRequestListenerEntry.getKey().cacheKey, integerPendingRequestListenerEntry.getValue());
				}
			} else {
				Log.i(this, ".enqueOtherAsyncRequests");
				enqueOtherAsyncRequests();
			}
		}
	}

	@Override
	public void onStart()
	{
		super.onStart();
		Log.i(this, ".onStart");
		// The isStarted checks keep a manager from being started twice when onStart runs again
		// after onStop.
		if (!mSpiceManager.isStarted()) {
			mSpiceManager.start(this);
		}
		if (!mSpiceManagerUncached.isStarted()) {
			mSpiceManagerUncached.start(this);
		}
	}

	@Override
	public void onStop()
	{
		Log.i(this, ".onStop");
		// shouldStop runs before super.onStop. Listeners are re-attached later through
		// addListenerIfPending when loadArticles runs again.
		if (mSpiceManager.isStarted()) {
			mSpiceManager.shouldStop();
		}
		if (mSpiceManagerUncached.isStarted()) {
			mSpiceManagerUncached.shouldStop();
		}
		super.onStop();
	}

	/**
	 * Stores the menu both in this activity and in the application, and then notifies the
	 * subclass.
	 */
	protected void saveMenuAndLoad(Map<Integer, DrawerMenuSection> menuSections) {
		mMenuSections = menuSections;
		((RepubblicaApplication) getApplication()).setDrawerMenuSectionMap(mMenuSections);
		onMenuItemReady();
	}

	/**
	 *
	 * @param refreshContainer	refresh container
	 */
	public void doLoginIfNeeded(boolean refreshContainer, @Nullable LoginCallBackListner listner)
	{
		// With no stored profile, a login runs and its listener continues to the container when
		// refreshContainer is true. With a profile, the container is requested directly, or
		// nothing happens when refreshContainer is false. The callback is only passed on the login
		// path.
		if (RepubblicaApplication.getInstance().getUserProfile() == null) {
			final RetrofitUrl url = RetrofitUrl.parseFrom("https://login.publisher.example/apngateway/login");
			// A null parse result skips the login, and in that case the container request is not
			// started either.
			if (url != null) {
				enqueLoginRequest(url, refreshContainer, listner);
			}
		} else {
			if (refreshContainer) {
				enqueContainerRequest(mConfigUrl);
			}
		}
	}

	public void forceLogin(boolean refreshContainer, LoginCallBackListner listner)
	{
		// Logs in whatever profile is stored. The login listener hides the indicator when
		// refreshContainer is false; otherwise it continues to the container stage.
		showLoading();

		final RetrofitUrl url = RetrofitUrl.parseFrom("https://login.publisher.example/apngateway/login");
		if (url != null) {
			enqueLoginRequest(url, refreshContainer, listner);
		}
	}

	public void enqueLoginRequest(@NotNull RetrofitUrl url, boolean refreshContainer, @Nullable LoginCallBackListner listner)
	{
		// The cache key is the URL's hashCode. A registration request is enqueued on every login
		// attempt and runs alongside it.
		mSpiceManagerUncached.addListenerIfPending(UserProfile.class, url.hashCode(), new LoginRequestListener(url, refreshContainer, listner));
		enqueRegistrazioneRequest();
	}

	public void enqueRegistrazioneRequest(){
		final RetrofitUrl url = RetrofitUrl.parseFrom("https://login.publisher.example/apngateway/registrazione");
		// The registration result only sets an application flag when the status is 200; failures
		// are ignored.
		mSpiceManagerUncached.addListenerIfPending(RegisterResponse.class, url.hashCode(), new RegistrazioneRequestListener(url)) ;
	}

	public void enqueContainerRequest(RetrofitUrl url)
	{
		// When offline no request is made and only connectionLost runs, so mContainerIsReady stays
		// false.
		if(RepubblicaApplication.isInternetConnectionAvailable()){
			connectionResume();

			// The cache key url.hashCode() is the same key that the listener's onRequestNotFound
			// uses when it executes the request.
			mSpiceManager.addListenerIfPending(Container.class, url.hashCode(), new ContainerRequestListener(url));
		} else {
			connectionLost();
		}
	}

	/**
	 * Metodo per creare lista degli menù
	 * @return Map di id sezioni e dati
	 */
	private Map<Integer, DrawerMenuSection> createMenuItems() {
		// Builds the items in three passes. First the local editions, keyed by uniqueKey with the
		// vaschetta_el destination. Then the services, skipping the plus service when
		// Environment.MANAGE_REPUBBLICA_PLUS is off; a service with the same key as an edition
		// replaces it in the items map. Last, the menu sections that reference items by key.
		Map<Integer, DrawerMenuSection> menuSections = new HashMap<>();
		Map<String, DrawerMenuItem> items = new HashMap<>();
		DrawerMenuItemBuilder builder = new DrawerMenuItemBuilder();

		for (Service local : mContainer.getEdizioniLocali()) {
			items.put(local.uniqueKey, builder
							.service(local)
							.isSelected(local.uniqueKey.equals(mSelectedItemKey))
							.menuDestinationType(DestinationType.vaschetta_el)
							.createMenuItem()
			);
		}

		for (Service services : mContainer.getServices()) {

			// Filtro Repubblica Plus
			if (
				!Environment.MANAGE_REPUBBLICA_PLUS &&
				services.uniqueKey.equalsIgnoreCase("repubblica_plus")
			)
				continue;

			builder.service(services)
					.isSelected(services.uniqueKey.equals(mSelectedItemKey))
					.menuDestinationType(services.destinationType);

			if (services.menuItemPicture != null) {
				builder.menuImage(services.menuItemPicture);
			}

			items.put(services.uniqueKey, builder.createMenuItem());

		}

		// Each menu takes its items in its own key order, and unknown keys are dropped. A menu
		// whose items list is null produces no section. Example: a menu with keys [home, x,
		// sport], where x is unknown, and a null selected key gives [home, sport], with home
		// marked selected and kept in mSelectedItem.
		for (MenuItem menu : mContainer.getMenu()) {
			List<DrawerMenuItem> itemList = new ArrayList<>();
			if (menu.items != null)
			{
				for (int i = 0; i < menu.items.size(); i++) {
					DrawerMenuItem item = items.get(menu.items.get(i));
					if (item != null) {
						// Items are shared instances, so when a key appears in two menus the later
						// menu's id ends up in sectionId.
						item.sectionId = menu.id;
						if (mSelectedItemKey == null) {
							if (item.service.uniqueKey.equals("home")) {
								item.isSelected = true;
								mSelectedItem = item;
							}
						} else if (item.isSelected) {
							mSelectedItem = item;
						}
						itemList.add(item);
					}
				}
				menuSections.put(menu.id, new DrawerMenuSection(menu.id, menu.name, itemList));
			}
		}
		return menuSections;
	}

	/**
	 * Visits sections in ascending id order, rewrites isSelected on every item so only those
	 * matching the key stay true, and returns the last match, or null when no key matches.
	 * mMenuSections must already be set.
	 */
	DrawerMenuItem getSelectedDrawerItem(String drawerMenuItemKey) {
		DrawerMenuItem selected = null;
		List<Integer> ids = new ArrayList<>(mMenuSections.keySet());
		Collections.sort(ids);
		for (Integer sectionId : ids) {
			DrawerMenuSection section = mMenuSections.get(sectionId);
			for (int i = 0; i < section.items.size(); i++) {
				DrawerMenuItem item = section.items.get(i);
				if (item.service.uniqueKey.equals(drawerMenuItemKey)) {
					selected = item;
				}
				item.isSelected = item.service.uniqueKey.equals(drawerMenuItemKey);
				mMenuSections.get(sectionId).items.set(i, item);
			}
		}
		return selected;
	}

	@NotNull
	protected List<Homepage> getArticleOrder() {
		return  Constants.ORDER_FOR_BASE_DRAWER_ACTIVITY;
	}

	@NotNull
	protected Set<Homepage> getOverflowSet() {
		return  Overflows.OVERFLOW_FOR_BASE_DRAWER_ACTIVITY;
	}

	protected int getMaxItemsBeforeOverflow() {
		// Used by addArticlesAddAdvAndLoadList as the item limit passed to Parse.processOverflow.
		return 3;
	}

	/**
	 * Receives the configuration container and carries out the container stage: it stores the
	 * container, builds the drawer menu, sets the stage flag and starts the article requests.
	 */
	public class ContainerRequestListener implements PendingRequestListener<Container>
	{

		private final RetrofitUrl mConfigUrl;
		/**
		 * False on the first attempt; true only on the single retry made through the uncached
		 * manager.
		 */
		private boolean retrying = false;

		public ContainerRequestListener(RetrofitUrl configUrl)
		{
			mConfigUrl = configUrl;
		}
		public ContainerRequestListener(RetrofitUrl configUrl, boolean retrying)
		{
			mConfigUrl = configUrl;
			this.retrying = retrying;
		}

		@Override
		public void onRequestFailure(SpiceException spiceException)
		{
			// Falls back to the container the application already holds and goes through the
			// normal success path. Without one, the loading indicator is hidden and
			// mContainerIsReady stays false, so the next loadArticles asks again.
			Container containerLoaded = RepubblicaApplication.getInstance().getContainer();
			if (containerLoaded != null){
				onRequestSuccess(containerLoaded);
			} else {
				hideLoading();
				Log.e(this, "Request Error.", spiceException);
			}
		}

		@Override
		public void onRequestSuccess(@Nullable Container container)
		{
			// A null result also falls back to the container held by the application.
			if(container == null){
				//try to use preloaded container
				container = RepubblicaApplication.getInstance().getContainer();
			}
			if (container != null) {
				mContainer = container;
				RepubblicaApplication.getInstance().setContainer(container);
				Map<Integer, DrawerMenuSection> menuSections = createMenuItems();
				// saveMenuAndLoad, and with it onMenuItemReady, only runs when no menu was stored
				// yet or the newly built one differs from the stored one.
				if(((RepubblicaApplication)getApplication()).getDrawerMenuSectionMap() != null){
					if(!DrawerMenuComparator.checkIfDrawerMenuAreEqual(menuSections, ((RepubblicaApplication)getApplication()).getDrawerMenuSectionMap())){
						saveMenuAndLoad(menuSections);
					}
				}else {
					saveMenuAndLoad(menuSections);
				}
				// The flag must be set before enqueArticlesRequests so that a later loadArticles
				// call moves on to the articles stage and not the container stage.
				mContainerIsReady = true;
				onContainerRequestComplete();
				enqueArticlesRequests();
			} else {
				// Retries once through the uncached manager with key hashCode() + 1, so it does
				// not share a cache key with the cached request. If the retry also gets nothing, a
				// toast is shown and no more attempts are made.
				if (! retrying) {
					ContainerRequest containerRequest = new ContainerRequest(mConfigUrl);
					mSpiceManagerUncached.execute(
							containerRequest,
							mConfigUrl.hashCode() + 1,
							-1L,
							new ContainerRequestListener(mConfigUrl, true)
					);
				}else {
					Log.e(this, "Container was null.");
					Toast.makeText(RepubblicaBaseContainerActivity.this, R.string.error_cantdownload_conf, Toast.LENGTH_SHORT).show();
				}
			}
		}

		@Override
		public void onRequestNotFound()
		{
			long expiry = -1L;

			ContainerRequest containerRequest = new ContainerRequest(mConfigUrl);
			// Executes a fresh request under the same key with a new first-attempt listener, so
			// retrying starts as false.
			mSpiceManager.execute(containerRequest, mConfigUrl.hashCode(), expiry, new ContainerRequestListener(mConfigUrl));
		}
	}

	/**
	 * Handles the login result and then continues to the container stage or stops, depending on
	 * refreshContainer.
	 */
	public class LoginRequestListener implements PendingRequestListener<UserProfile>
	{

		@NotNull
		private final RetrofitUrl mloginUrl;
		private final boolean refreshContainer;
		@Nullable private LoginCallBackListner listener;

		public LoginRequestListener(@NotNull RetrofitUrl configUrl, boolean refreshContainer, @Nullable LoginCallBackListner listner)
		{
			mloginUrl = configUrl;
			this.refreshContainer = refreshContainer;
			this.listener = listner;
		}

		@Override
		public void onRequestFailure(SpiceException spiceException)
		{
			// Clears the profile but still goes on to the container when refreshContainer is true,
			// so the app keeps loading without a login. Exceptions thrown by these steps or by the
			// callback are swallowed.
			RepubblicaApplication.getInstance().setUserProfile(null);
			Log.e(this, "Request Error.", spiceException);
			try {
				if (refreshContainer) {
					enqueContainerRequest(mConfigUrl);
				} else {
					hideLoading();
				}
				if (listener != null)
					listener.onLoginFailed();
			} catch (Exception ex){
				// ignored
			}
		}

		@Override
		public void onRequestSuccess(@Nullable UserProfile userProfile)
		{
			// The profile is stored even when it is null. A non-null profile with a non-null
			// profile field counts as a login for tracking; anything else is tracked as a logout.
			RepubblicaApplication.getInstance().setUserProfile(userProfile);
			if(userProfile != null && userProfile.profile != null){
				WebTrekkUtils.trackAction(RepubblicaBaseContainerActivity.this, WebTrekkUtils.login(RepubblicaBaseContainerActivity.this), WebTrekkUtils.getParametersWitnCK10AsLogged(RepubblicaBaseContainerActivity.this, null));
				// The login event is only logged when Functions.checkIfUserProfileChanged reports
				// the profile as changed.
				if(Functions.checkIfUserProfileChanged(userProfile)){
					AnswersUtils.logLogin();
				}
			} else {
				WebTrekkUtils.trackAction(RepubblicaBaseContainerActivity.this, WebTrekkUtils.logout(RepubblicaBaseContainerActivity.this), WebTrekkUtils.getParametersWitnCK10AsLogged(RepubblicaBaseContainerActivity.this, null));
			}
			Functions.sendInfoToParse(userProfile);
			if (refreshContainer) {
				enqueContainerRequest(mConfigUrl);
			} else {
				hideLoading();
			}
			if(listener != null)
				listener.onLoginSuccess();

			// Only drawer activities have a menu fragment whose login button title has to be
			// refreshed.
			if(RepubblicaBaseContainerActivity.this instanceof RepubblicaBaseDrawerActivity){
				RepubblicaBaseDrawerActivity me = (RepubblicaBaseDrawerActivity) RepubblicaBaseContainerActivity.this;
				me.mMenuFragment.changeLoginButtonTitle();
			}
		}

		@Override
		public void onRequestNotFound()
		{
			long expiry = -1L;

			// Builds the login parameters from the helper and runs the request on the uncached
			// manager under url.hashCode(), with a new listener that carries the same settings.
			LoginRequest loginRequest = new LoginRequest(mloginUrl, Functions.getLoginMapParams(RepubblicaBaseContainerActivity.this));
			mSpiceManagerUncached.execute(loginRequest, mloginUrl.hashCode(), expiry, new LoginRequestListener(mloginUrl, refreshContainer, listener));


		}
	}

	/**
	 * Handles the registration result; it only ever sets the application flag.
	 */
	public class RegistrazioneRequestListener implements PendingRequestListener<RegisterResponse>
	{

		@NotNull private final RetrofitUrl mloginUrl;

		public RegistrazioneRequestListener(@NotNull RetrofitUrl configUrl)
		{
			mloginUrl = configUrl;
		}

		@Override
		public void onRequestFailure(SpiceException spiceException)
		{

		}

		@Override
		public void onRequestSuccess(@Nullable RegisterResponse registerResponse)
		{
			// Only status 200 marks the registration as done; a null response or any other status
			// leaves it unset.
			if((registerResponse != null) && (registerResponse.status == 200)){
				RepubblicaApplication.getInstance().setRegistrationDone();
			}
		}

		@Override
		public void onRequestNotFound()
		{
			long expiry = -1L;

			// Runs the registration request under the URL's hashCode, passing the URL's baseUrl to
			// the parameter helper.
			RegistrazioneRequest loginRequest = new RegistrazioneRequest(mloginUrl, Functions.getRegisterMapParams(RepubblicaBaseContainerActivity.this, mloginUrl.baseUrl));
			mSpiceManagerUncached.execute(loginRequest, mloginUrl.hashCode(), expiry, new RegistrazioneRequestListener(mloginUrl));

		}
	}

	public RepubblicaContext getRepubblicaContext()
	{
		// mContainer may still be null before the container stage finishes.
		return RepubblicaContext.fromActivity(this, mContainer);
	}

	/**
	 * Removes from the caller's map every section whose list is null, empty, or a single header
	 * article, iterating over a copy so the removals do not disturb the iteration. Example:
	 * {A:[header], B:[], C:[a1, a2]} leaves only C. Any exception is printed and swallowed.
	 */
	protected void addArticlesAndLoadList(@NotNull Map<Homepage, List<Article>> articleMap){
		try {
			Map<Homepage, List<Article>> articleMapTmp = new HashMap<>(articleMap);
			for(Homepage homepage : articleMapTmp.keySet()){
				if (articleMapTmp.get(homepage) != null) {
					if (articleMapTmp.get(homepage).size() == 0) {
						articleMap.remove(homepage);
					}
					if (articleMapTmp.get(homepage).size() == 1 && articleMapTmp.get(homepage).get(0).isHeader){
						articleMap.remove(homepage);
					}
				} else{
					articleMap.remove(homepage);
				}
			}

			// This call already renders the list, so the following parseAndLoadList renders it a
			// second time.
			addArticlesAddAdvAndLoadList(articleMap, null, false);
			parseAndLoadList();
		} catch (Exception e){
			e.printStackTrace();
		}
	}

	protected void addArticlesAndLoadListWithAdv(@NotNull Map<Homepage, List<Article>> articleMap, @Nullable Service service){
		addArticlesAddAdvAndLoadList(articleMap, service, true);
	}

	protected void addArticlesAndLoadListWithoutAdv(@NotNull Map<Homepage, List<Article>> articleMap, @Nullable Service service){
		addArticlesAddAdvAndLoadList(articleMap, service, false);
	}

	/**
	 * Aggiunge articoli, overflow se presi in considerazione
	 * @param articleMap 		Map con articoli in ordine casuale
	 * @param service 			Service da cui leggere le adv come parametro
	 */
	private void addArticlesAddAdvAndLoadList(@NotNull Map<Homepage, List<Article>> articleMap, @Nullable Service service, boolean withAdv){
		// When any incoming section belongs to the overflow set, Parse.processOverflow reshapes
		// the map with a limit of getMaxItemsBeforeOverflow(); otherwise the lists are merged as
		// they are.
		if(!Collections.disjoint(articleMap.keySet(), getOverflowSet()))  {
			mSectionArticleListMap.putAll(Parse.processOverflow(articleMap, getOverflowSet(), getMaxItemsBeforeOverflow()));
		} else {
			mSectionArticleListMap.putAll(articleMap);
		}
		// Ads are only requested when asked for and a service is given; enqueAdvRequest needs
		// mContainer to be set, and every placeholder it inserts renders the list once more.
		if (withAdv && service != null)
			enqueAdvRequest(service, mContainer);

		//Aggiunge e riordina
		parseAndLoadList();
	}

	protected void addAdvBigrectangleToList(@NotNull ServiceAdv serviceAdv, Article article){
		// The whole section map is replaced with the result of the Parse helper, and the list is
		// rendered again.
		mSectionArticleListMap = Parse.processAdvBigRectangle(mSectionArticleListMap, serviceAdv, article);
		parseAndLoadList();
	}

	protected void addAdvMastheadToList(Article article){
		mSectionArticleListMap = Parse.processAdvMastHead(mSectionArticleListMap, article);
		parseAndLoadList();
	}

	protected void parseAndLoadList(){
		// Flattens the sections in getArticleOrder order. When Functions.filterScoreArticles
		// returns an empty list for the result, the fallback from getArticlesListIfEmpty is used
		// instead, provided it is not empty.
		List<Article> articleListToShow = Parse.fromArticleMapToList(mSectionArticleListMap, getArticleOrder());
		List<Article> articleListIfEmpty = getArticlesListIfEmpty();

		if(!Functions.filterScoreArticles(articleListToShow).isEmpty()) {
		} else {
			if (!articleListIfEmpty.isEmpty())
				articleListToShow = articleListIfEmpty;
		}

		Fragment mHomeFragment = getSupportFragmentManager().findFragmentByTag("homeFragment");
		updateHomeFragment(mHomeFragment, articleListToShow);
		// The loading indicator is only hidden once the articles stage is complete, so partial
		// renders during earlier stages leave it showing.
		if(mArticlesAreReady)
			hideLoading();
	}

	protected void updateHomeFragment(Fragment mHomeFragment, List<Article> articleListToShow){
		//se homefragment null oppure newFragment true -> replace
		if(!this.isNewFragment && mHomeFragment != null) {
			// A fragment found by the tag that is not a HomeFragment is left as it is.
			if (mHomeFragment instanceof HomeFragment) {
				((HomeFragment) mHomeFragment).refreshArticles(new ArticleList(articleListToShow));
			}
		} else {
			// Cleared before the replace so that later calls refresh the fragment in place.
			this.isNewFragment = false;
			replaceContent(
					getHomeFragment(
							getRepubblicaContext().where,
							new ArticleList(articleListToShow)
					),
					"homeFragment"
			);
		}
	}

	protected HomeFragment getHomeFragment(RepubblicaContext.Where repubblicaContextWhere, ArticleList articleList){
		return HomeFragment.newInstance(repubblicaContextWhere, articleList);
	}

	protected List<Article> getArticlesListIfEmpty(){
		// The default fallback is empty, which leaves the list from the map unchanged even when it
		// has no scored articles.
		return Collections.emptyList();
	}

	@NotNull
	public List<Article> getArticleListCopy(Homepage pHomepage){
		List<Article> list = new ArrayList<>();
		List<Article> articlesFromKey = mSectionArticleListMap.get(pHomepage);
		if(articlesFromKey != null ){
			list.addAll(articlesFromKey);
		}
		return list;
	}

	@Override
	public boolean onOptionsItemSelected(android.view.MenuItem item) {

		// The text size item breaks out of the switch and still reaches super, while refresh
		// returns true at once.
		switch(item.getItemId()) {
			case R.id.menu_detail_text_dimension:
				openTextDimensionDialog(this);
				break;

			case R.id.menu_home_refresh_item:{
				refreshArticles();
				return true;
			}
		}
		return super.onOptionsItemSelected(item);
	}



	/**
	 * The seek bar keeps its default range. Every change stores the value and posts a
	 * TextSizeChangedEventValue on the bus immediately, so OK only closes the dialog and there is
	 * no way to undo the change.
	 */
	private void openTextDimensionDialog(Context context)
	{
		AlertDialog.Builder alert = new AlertDialog.Builder(context);

		alert.setTitle(context.getString(R.string.menu_text_dimension));
		LinearLayout linear = new LinearLayout(context);

		linear.setOrientation(LinearLayout.VERTICAL);

		SeekBar seek = new SeekBar(context);

		seek.setPadding(50,50,50,0);
		seek.setProgress((int)mLastSeekBarProgress);

		seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				mLastSeekBarProgress = progress;
				SynBusProvider.getBus().post(new TextSizeChangedEventValue(progress));
			}
		});

		linear.addView(seek);


		alert.setView(linear);
		alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int id) {

				dialog.dismiss();

			}
		});

		alert.show();
	}


	public Container getContainer()
	{
		return mContainer;
	}

	/**
	 * Metodo chiamato quando cade la connessione
	 */
	public void connectionLost() {

	}

	/**
	 * Metodo chiamato quando riparte la connessione (ogni qualvolta ci sia una necessita di dati)
	 */
	public void connectionResume() {

	}

	/**
	 * For each ad type, the first service ad of that type (compared without case) gives the URL.
	 * When none is found and the container config has that slot, the generic section URL is used
	 * instead. The masthead is added before the big rectangle. Example: a service with only a
	 * masthead ad and a config that has advBigRectangle gives the masthead from the service and
	 * the big rectangle from advGenericSection, with serviceAdv null.
	 */
	private void enqueAdvRequest(@NotNull Service service, @NotNull Container container) {

		Boolean advMastHeadFound = false;
		String mAdvUrl = "";

		Boolean advBigRectangleFound = false;
		String advBigRectangleUrl = "";

		ServiceAdv serviceAdvBigRectangle = null;

		if (service != null && service.getServiceAdvs().size() > 0) {
			for (ServiceAdv serviceAdv : service.getServiceAdvs()) {
				if(serviceAdv.advType.equalsIgnoreCase(ADV_BIGRECTANGLE)) {
					advBigRectangleFound = true;
					advBigRectangleUrl = Functions.composeAdvString(serviceAdv.advUrl, container.config);
					serviceAdvBigRectangle = serviceAdv;
					break;
				}
			}
		}

		if (!advBigRectangleFound && container.config.advBigRectangle != null) {
			advBigRectangleUrl = Functions.composeAdvString(container.config.advGenericSection, container.config);
			advBigRectangleFound = true;
		}

		if (service != null && service.getServiceAdvs().size() > 0) {
			for (ServiceAdv serviceAdv : service.getServiceAdvs()) {
				if(serviceAdv.advType.equalsIgnoreCase(ADV_MASTHEAD)) {
					advMastHeadFound = true;
					mAdvUrl = Functions.composeAdvString(serviceAdv.advUrl, container.config);
					break;
				}
			}
		}

		if (!advMastHeadFound && container.config.advMastHead != null) {
			mAdvUrl = Functions.composeAdvString(container.config.advGenericSection, container.config);
			advMastHeadFound = true;
		}

		if (advMastHeadFound) {
			enqueAdv(mAdvUrl, ADV_MASTHEAD, null);
		}
		if (advBigRectangleFound) {
			enqueAdv(advBigRectangleUrl, ADV_BIGRECTANGLE, serviceAdvBigRectangle);
		}
	}

	/**
	 * No network call is made here: each ad becomes an empty placeholder article carrying its
	 * layout and the composed URL in contentUrl, is inserted into the section map, and triggers a
	 * render.
	 */
	private void enqueAdv(String urlAdv, String advType, ServiceAdv serviceAdv){

		if (advType.equals(ADV_BIGRECTANGLE)){
			this.mAdvBigRectangle = Article.getEmptyArticle();
			this.mAdvBigRectangle.layout = LayoutType.advBigRectangle;
			this.mAdvBigRectangle.contentUrl = urlAdv;
			addAdvBigrectangleToList(serviceAdv, this.mAdvBigRectangle);
		}

		if (advType.equals(ADV_MASTHEAD)){
			this.mAdvMasthead = Article.getEmptyArticle();
			this.mAdvMasthead.contentUrl = urlAdv;
			this.mAdvMasthead.layout = LayoutType.advMastHead;
			addAdvMastheadToList(this.mAdvMasthead);
		}


	}

}
