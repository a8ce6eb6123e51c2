package it.milato.repubblica.it.android.core;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Base64;

import com.facebook.FacebookSdk;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.krux.androidsdk.aggregator.KruxEventAggregator;
import com.krux.androidsdk.aggregator.KruxSegments;
import com.parse.Parse;
import com.squareup.pollexor.Thumbor;
import com.webtrekk.android.tracking.Webtrekk;

import de.akquinet.android.androlog.Log;

import it.milato.repubblica.it.android.models.config.Container;
import it.milato.repubblica.it.android.models.display.Article;
import it.milato.repubblica.it.android.models.drawermenu.DrawerMenuSection;
import it.milato.repubblica.it.android.models.profile.UserProfile;
import it.milato.repubblica.it.android.models.taboola.TaboolaManager;
import it.milato.repubblica.it.android.models.updates.RemoteUpdatesTask;
import it.milato.repubblica.it.android.models.updates.Update;
import it.milato.repubblica.it.android.models.updates.UpdatesResponse;
import it.milato.repubblica.it.android.spice.connection.CachingOkClient;
import it.milato.repubblica.it.android.spice.factories.RepubblicaRetrofitFactory;
import it.milato.repubblica.it.android.utilities.GoogleCloudMessagingHelper;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The application: starts the libraries and the tracking, and keeps what every screen shares
 * (configuration, user profile, drawer menu, update announcements, device data).
 */
public class RepubblicaApplication extends NielsenUtils.NielsenApplication {

    public static final int TYPE_NOT_CONNECTED = 0;
    public static final int TYPE_MOBILE = 1;
    public static final int TYPE_WIFI = 2;

    private static final String DEVICE_ID = "device_id";

    private static RepubblicaApplication instance;
    private static boolean parseStarted = false;

    public static CachingOkClient cachingOkClient;
    public static RepubblicaRetrofitFactory repubblicaRetrofitFactory;
    public static String userAgent;

    /**
     * Advertising id, empty until (and unless) Play services give it.
     */
    private static String idfa = "";

    /**
     * Made once for this installation and kept in the preferences.
     */
    public String deviceId;
    public String deviceIdHash;

    /**
     * One of TYPE_WIFI, TYPE_MOBILE, TYPE_NOT_CONNECTED, as last checked.
     */
    public int connectionStatus;

    public interface UpdatesListener {
        void onUpdatesListener(Update update);
    }

    private Container mContainer;
    private UserProfile mUserProfile;
    private boolean mRequestedUserProfile = false;
    private boolean mRegistrationDone = false;
    private Map<Integer, DrawerMenuSection> mDrawerMenuSectionMap;
    private Thumbor mThumbor;
    private String mTaboolaSessionTocken = TaboolaManager.INIT;
    private String mKruxSegments;
    private boolean mKruxStarted = false;
    private final NielsenUtils mNielsenUtils = new NielsenUtils();
    private final AtomicInteger mNextGeneratedViewId = new AtomicInteger(1);

    /**
     * Updates for this app announced by the remote list; null until it arrives.
     */
    private ArrayList<Update> mUpdates;
    private UpdatesListener mUpdatesListener;

    private boolean mAppIsForeground = false;
    private boolean mApplicationStarted = false;
    private boolean mApplicationStartTracked = false;

    public static RepubblicaApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        cachingOkClient = CachingOkClient.getInstance(this);
        repubblicaRetrofitFactory = RepubblicaRetrofitFactory.getInstance(cachingOkClient);
        userAgent = Functions.getUserAgent(this);

        // What an older version of the app stored is dropped before anything is read.
        SharedPreferencesManager.deleteContainerIfNeeded(this);
        SharedPreferencesManager.deleteUserAccountIfNeeded(this);
        mContainer = SharedPreferencesManager.getContainer(this);
        mUserProfile = SharedPreferencesManager.getUserProfile(this);
        mDrawerMenuSectionMap = SharedPreferencesManager.getDrawerMenu(this);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        deviceId = preferences.getString(DEVICE_ID, null);
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
            preferences.edit().putString(DEVICE_ID, deviceId).apply();
        }
        deviceIdHash = getHash(deviceId);
        connectionStatus = Functions.getConnectivityStatus(this);

        // Push registration reads the Parse installation before the first configuration arrives,
        // so Parse starts here: with the keys of the stored configuration, else with those of the
        // manifest (com.parse.APPLICATION_ID, com.parse.CLIENT_KEY). parse-android 1.10.0 has no
        // server setting, so the configuration's ParseServer is not used. Parse can be started
        // only once in a process.
        if (!parseStarted) {
            if (mContainer != null && !TextUtils.isEmpty(mContainer.getParseAppId()) && !TextUtils.isEmpty(mContainer.getParseClientKey())) {
                Parse.initialize(this, mContainer.getParseAppId(), mContainer.getParseClientKey());
            } else {
                Parse.initialize(this);
            }
            parseStarted = true;
        }
        FacebookSdk.sdkInitialize(getApplicationContext());
        Webtrekk.setContext(this);
        startConfiguredTracking();

        new GoogleCloudMessagingHelper(this, new GoogleCloudMessagingHelper.GCMHelperListener() {
            @Override
            public void registered() {
                Log.i("GCM", "registered");
            }

            @Override
            public void unregistered() {
                Log.i("GCM", "unregistered");
            }

            @Override
            public void failed() {
                Log.e("GCM", "registration failed");
            }
        }).performAction(GoogleCloudMessagingHelper.Action.REGISTER);

        RemoteUpdatesTask remoteUpdatesTask = new RemoteUpdatesTask();
        remoteUpdatesTask.setListener(new RemoteUpdatesTask.RemoteUpdatesListener() {
            @Override
            public void onReceive(UpdatesResponse updates) {
                mUpdates = updates.getAvailableUpdates();
                // A screen in the foreground shows the announcement now; otherwise the next one
                // to resume does.
                Update update = getUpdateToShowInDialog();
                if (mAppIsForeground && mUpdatesListener != null && update != null) {
                    mUpdatesListener.onUpdatesListener(update);
                }
            }
        });
        remoteUpdatesTask.getRemoteUpdates(this);

        // Play services answer only off the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    idfa = AdvertisingIdClient.getAdvertisingIdInfo(RepubblicaApplication.this).getId();
                } catch (Exception e) {
                    Log.e("IDFA", "advertising id not available: " + e);
                }
            }
        }).start();
    }

    /**
     * Starts the tracking whose keys come with the configuration, once: at the start with the
     * stored configuration, or when the first one arrives.
     */
    private void startConfiguredTracking() {
        if (mContainer == null) {
            return;
        }
        if (!mKruxStarted && mContainer.KruxConfig != null && !TextUtils.isEmpty(mContainer.KruxConfig.getKey())) {
            KruxEventAggregator.initialize(this, mContainer.KruxConfig.getKey(), new KruxSegments() {
                @Override
                public void getSegments(String segments) {
                    mKruxSegments = segments;
                }
            }, false);
            mKruxStarted = true;
        }
        if (!mNielsenUtils.checkIsInitialized()) {
            mNielsenUtils.nielsenSdkInit();
        }
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Every screen of the app is hidden: the next one shown opens the app again.
        if (level == TRIM_MEMORY_UI_HIDDEN) {
            mAppIsForeground = false;
            mApplicationStartTracked = false;
        }
    }

    public void setAppIsForeground() {
        mAppIsForeground = true;
    }

    /**
     * Tracks the opening of the app once for each stay in the foreground: the first of the process
     * as a start, the later ones as a resume.
     *
     * @param mode 0 from the launcher, 1 from a push notification, 2 from a link
     */
    public void trackApplicationStart(Context context, int mode) {
        if (mApplicationStartTracked) {
            return;
        }
        mApplicationStartTracked = true;

        Map<String, String> parameters;
        if (mode == 1) {
            parameters = WebTrekkUtils.getParametersWitnCK7FromPush();
        } else if (mode == 2) {
            parameters = WebTrekkUtils.getParametersWitnCK7FromDeepLinking();
        } else {
            parameters = WebTrekkUtils.getEmptyParameters();
        }

        if (mApplicationStarted) {
            WebTrekkUtils.trackAction(context, WebTrekkUtils.getResumeApplication(context), parameters);
            KruxUtils.trackAppResume(mode == 1);
        } else {
            mApplicationStarted = true;
            WebTrekkUtils.trackAction(context, WebTrekkUtils.getStartApplication(context), parameters);
            KruxUtils.trackAppOpen(mode == 1);
        }
    }

    /**
     * The configuration in use: the last one downloaded, kept across starts; null before the
     * first download.
     */
    public Container getContainer() {
        return mContainer;
    }

    public void setContainer(Container container) {
        mContainer = container;
        mThumbor = null;
        SharedPreferencesManager.saveContainer(this, container);
        startConfiguredTracking();
    }

    public UserProfile getUserProfile() {
        return mUserProfile;
    }

    /**
     * Stores the profile of the last login, null when it failed; either way the login of this
     * session has been requested.
     */
    public void setUserProfile(UserProfile userProfile) {
        mUserProfile = userProfile;
        mRequestedUserProfile = true;
        SharedPreferencesManager.saveUserProfile(this, userProfile);
    }

    public boolean getRequestedUserProfile() {
        return mRequestedUserProfile;
    }

    /**
     * Device registration for push succeeded in this session.
     */
    public void setRegistrationDone() {
        mRegistrationDone = true;
    }

    public boolean checkRegistrationDone() {
        return mRegistrationDone;
    }

    public Map<Integer, DrawerMenuSection> getDrawerMenuSectionMap() {
        return mDrawerMenuSectionMap;
    }

    public void setDrawerMenuSectionMap(Map<Integer, DrawerMenuSection> drawerMenuSectionMap) {
        mDrawerMenuSectionMap = drawerMenuSectionMap;
        SharedPreferencesManager.saveDrawerMenu(this, drawerMenuSectionMap);
    }

    /**
     * Image URL builder of the configured Thumbor server (signed when its key decrypts); null
     * while the configuration has none.
     */
    public Thumbor getThumborProvider() {
        if (mThumbor == null && mContainer != null && mContainer.ThumborConfig != null) {
            String key = mContainer.ThumborConfig.getApiKey();
            mThumbor = TextUtils.isEmpty(key) ? Thumbor.create(mContainer.ThumborConfig.getBaseUrl())
                    : Thumbor.create(mContainer.ThumborConfig.getBaseUrl(), key);
        }
        return mThumbor;
    }

    /**
     * A view id not used by any other generated view (1 to 0x00FFFFFF, below the resource ids).
     */
    public int generateViewId() {
        while (true) {
            int result = mNextGeneratedViewId.get();
            int next = result + 1;
            if (next > 0x00FFFFFF) {
                next = 1;
            }
            if (mNextGeneratedViewId.compareAndSet(result, next)) {
                return result;
            }
        }
    }

    public void setUpdatesListener(UpdatesListener updatesListener) {
        mUpdatesListener = updatesListener;
    }

    /**
     * The first announced update still to be shown (within its exposure limits) that is not shown
     * as an article; null if none.
     */
    public Update getUpdateToShowInDialog() {
        if (mUpdates == null) {
            return null;
        }
        for (Update update : SharedPreferencesManager.getActiveUpdates(this, mUpdates)) {
            if (!update.showAsArticle()) {
                return update;
            }
        }
        return null;
    }

    /**
     * The announced updates that carry an article, as rows for the home page; null before the
     * remote list arrives.
     */
    public ArrayList<Article> getArticlesUpdates() {
        if (mUpdates == null) {
            return null;
        }
        return SharedPreferencesManager.getArticlesUpdates(this, mUpdates);
    }

    public String getTaboolaSessionTocken() {
        return mTaboolaSessionTocken;
    }

    public void setTaboolaSessionTocken(String taboolaSessionTocken) {
        mTaboolaSessionTocken = taboolaSessionTocken;
    }

    /**
     * Audience segments given by Krux, for ad targeting; null until it answers.
     */
    public String getKruxSegments() {
        return mKruxSegments;
    }

    public void appStartMeteringVideo(NielsenUtils.VideoItem videoItem) {
        mNielsenUtils.appStartMeteringVideo(videoItem);
    }

    public void appStopMeteringVideo() {
        mNielsenUtils.appStopMeteringVideo();
    }

    public void appEndMeteringVideo() {
        mNielsenUtils.appEndMeteringVideo();
    }

    public void appSendPlaybackEvent(NielsenUtils.VideoItem videoItem) {
        mNielsenUtils.appSendPlaybackEvent(videoItem);
    }

    public void setPlaybackPosition(int seconds) {
        mNielsenUtils.setPlaybackPosition(seconds);
    }

    public static boolean isInternetConnectionAvailable() {
        instance.connectionStatus = Functions.getConnectivityStatus(instance);
        return instance.connectionStatus != TYPE_NOT_CONNECTED;
    }

    public static String getIdfa() {
        return idfa;
    }

    /**
     * SHA-256 of the text, in Base64.
     */
    public static String getHash(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes("UTF-8"));
            return Base64.encodeToString(digest, Base64.NO_WRAP);
        } catch (Exception e) {
            // SHA-256 and UTF-8 are always there.
            return "";
        }
    }

    public static String getAndroidVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * The browser that opens the URL: the first app other than this one (which also handles the
     * site's links) that can view it; null if there is none.
     */
    public static ComponentName getDefaultBrowser(Context context, String url) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        for (ResolveInfo resolveInfo : context.getPackageManager().queryIntentActivities(browserIntent, 0)) {
            if (!resolveInfo.activityInfo.packageName.equals(context.getPackageName())) {
                return new ComponentName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
            }
        }
        return null;
    }
}
