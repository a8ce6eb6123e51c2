/*
 * Base for section data retrievers whose host is a RepubblicaBaseDrawerActivity. It holds the
 * activity, its intent, a cached and an uncached SpiceManager, the args and a listener, and offers
 * hooks that do nothing or return null or false until a subclass overrides them.
 * enqueArticlesRequests and onContainerRequestComplete only store the Container. trackSectionOpen
 * sends section-open analytics once per instance, first resolving the section path through
 * KruxManager when the service has a referrer URL.
 */
package it.milato.repubblica.it.android.activities.FirstLevelResolvers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.octo.android.robospice.SpiceManager;

import it.milato.repubblica.it.android.R;
import it.milato.repubblica.it.android.activities.RepubblicaBaseDrawerActivity;
import it.milato.repubblica.it.android.activities.RepubblicaFirstLevelDrawerActivity;
import it.milato.repubblica.it.android.core.AnswersUtils;
import it.milato.repubblica.it.android.core.KruxUtils;
import it.milato.repubblica.it.android.core.RepubblicaApplication;
import it.milato.repubblica.it.android.core.WebTrekkUtils;
import it.milato.repubblica.it.android.events.ArticleClickedEvent;
import it.milato.repubblica.it.android.models.config.Container;
import it.milato.repubblica.it.android.models.config.Service;
import it.milato.repubblica.it.android.models.display.Homepage;
import it.milato.repubblica.it.android.models.krux.KruxManager;
import it.milato.repubblica.it.android.models.krux.model.KruxResponse;

import java.util.List;
import java.util.Set;

public class BaseDataRetriever {
    protected Activity activity;  // for convenience
    protected Intent intent;
    /**
     * Returned by getOptionMenu; R.menu.menu_empty unless a subclass assigns another menu
     * resource.
     */
    protected int optionMenu = R.menu.menu_empty;
    protected SpiceManager mSpiceManager;
    protected SpiceManager mSpiceManagerUncached;
    protected Context context;
    protected Bundle args;
    protected DataRetrieverListenerInterface listener;
    protected Container mContainer;

    /**
     * One-shot flag: trackSectionOpenTask clears it after its first run, so later calls on this
     * instance send nothing.
     */
    protected boolean trackSectionOpen = true;
    /**
     * Passed to every KruxUtils.trackEvent call and returned by isPremium(); false unless a
     * subclass changes it.
     */
    protected boolean isPremium = false;

    protected KruxResponse kruxResponse;

    BaseDataRetriever(Context context, Activity activity, DataRetrieverListenerInterface listener, SpiceManager spiceManager, SpiceManager mSpiceManagerUncached, Bundle args) {
        this.activity = activity;
        this.intent = activity.getIntent();
        this.listener = listener;
        this.mSpiceManager = spiceManager;
        this.mSpiceManagerUncached = mSpiceManagerUncached;
        this.context = context;
        this.args = args;
        // The try lets construction go on if this cast or the icon call fails, but the unguarded
        // cast on the next statement still requires that activity type.
        try {
            ((RepubblicaBaseDrawerActivity) this.activity).setCustomActionBarBackButton(R.drawable.ic_launcher);
        } catch (Exception e) { }
        ((RepubblicaBaseDrawerActivity) activity).mSectionArticleListMap.clear();
    }

    public Intent getIntent() {
        return intent;
    }

    public int getOptionMenu() {
        return optionMenu;
    }

    /**
     * The base version queues nothing; it only records the container and the two managers for
     * subclasses to use.
     */
    public void enqueArticlesRequests(Container container, SpiceManager spiceManager, SpiceManager mSpiceManagerUncached) {
        this.mContainer = container;
        this.mSpiceManager = spiceManager;
        this.mSpiceManagerUncached = mSpiceManagerUncached;
    }

    public void enqueOtherAsyncRequests() { }

    public void onContainerRequestComplete(Container container) {
        this.mContainer = container;
    }

    public void onResume() { }
    public void onPause() { }

    /**
     * Null here, so trackSectionOpen sends nothing unless a subclass supplies a service.
     */
    public Service getService() { return null; }

    public void trackSectionOpen() {
        if (getService() != null) {
            trackSectionOpenTask();
        }
    }

    /**
     * Reads section, sender and source from the host, which must be a
     * RepubblicaFirstLevelDrawerActivity, and needs getService() non-null, since only
     * trackSectionOpen checks that. With a referrer URL, tracking waits for KruxManager's path
     * callback. A non-empty section from the response replaces the host's
     * mRepubblicaAnalyticsSection and is sent with WEBCOMPATIBLE scope; otherwise the stored
     * section is sent with APPSPECIFIC scope. Without a referrer URL, the APPSPECIFIC events are
     * sent at once.
     */
    public void trackSectionOpenTask() {
        if (trackSectionOpen) {
            String analyticsSection = ((RepubblicaFirstLevelDrawerActivity) activity).mRepubblicaAnalyticsSection;
            final String analyticsSender = ((RepubblicaFirstLevelDrawerActivity) activity).mRepubblicaAnalyticsSender;
            final WebTrekkUtils.Source source = ((RepubblicaFirstLevelDrawerActivity) activity).source;
            // The final copy lets the anonymous listener send the section read here, even after
            // the callback has overwritten the host's field.
            final String finalAnalyticsSection = analyticsSection;
            if (!TextUtils.isEmpty(getService().getReferrerUrl())) {
                // resolve the section path through Krux before tracking
                KruxManager kruxManager = new KruxManager(context, RepubblicaApplication.getInstance().getContainer().KruxConfig);
                kruxManager.setListener(new KruxManager.KruxListener() {
                    @Override
                    public void onPathReceived(KruxResponse kruxresponse) {
                        // A null response sends no tracking at all.
                        if (kruxresponse != null) {
                            if (!TextUtils.isEmpty(kruxresponse.getSectionForSource())) {
                                ((RepubblicaFirstLevelDrawerActivity) activity).mRepubblicaAnalyticsSection = kruxresponse.getSectionForSource();
                                wtTrackSectionOpen(activity, source, kruxresponse.getSectionTrackingPath(), analyticsSender);
                                // The label is "homepage" when isHomePage() is true and
                                // "homepage_sezione" otherwise; the base isHomePage always returns
                                // false.
                                KruxUtils.trackEvent(KruxUtils.Scope.WEBCOMPATIBLE, kruxresponse.getSectionRawPath(), isHomePage() ? "homepage" : "homepage_sezione", isPremium);
                                AnswersUtils.logListContentView(getService().section, isHomePage() ? "homepage" : "homepage_sezione", kruxresponse.getSectionRawPath());

                            } else {
                                wtTrackSectionOpen(activity, source, finalAnalyticsSection, analyticsSender);
                                KruxUtils.trackEvent(KruxUtils.Scope.APPSPECIFIC, finalAnalyticsSection, isHomePage() ? "homepage" : "homepage_sezione",  isPremium);
                                AnswersUtils.logListContentView(getService().section, isHomePage() ? "homepage" : "homepage_sezione", finalAnalyticsSection);
                            }
                        }
                    }
                });
                if (TextUtils.isEmpty(getService().getReferrerUrl()))
                    Toast.makeText(context, "Empty referrer url for " + getService().section,Toast.LENGTH_LONG).show();
                kruxManager.getKruxUrl(getService().getReferrerUrl());
            } else {
                wtTrackSectionOpen(activity, source, finalAnalyticsSection, analyticsSender);
                KruxUtils.trackEvent(KruxUtils.Scope.APPSPECIFIC, finalAnalyticsSection, isHomePage() ? "homepage" : "homepage_sezione",  isPremium);
                AnswersUtils.logListContentView(getService().section, isHomePage() ? "homepage" : "homepage_sezione", finalAnalyticsSection);
            }

            // Cleared on both branches whether or not the Krux callback has run yet, so later
            // calls on this instance skip all tracking.
            trackSectionOpen = false;
        }
    }

    /**
     * Static, so any activity can use it; sends one WebTrekkUtils action built from source and
     * section, with parameters derived from analyticsSender.
     */
    public static void wtTrackSectionOpen(Activity activity, WebTrekkUtils.Source source, String analyticsSection, String analyticsSender) {
        WebTrekkUtils.trackAction(activity, WebTrekkUtils.getAperturaSezione(activity, source, analyticsSection),
                WebTrekkUtils.getParametersWitnCK10AsLogged(activity, analyticsSender));
    }

    /**
     * These three getters return null in the base class; AperturaRulloDataRetriever, for example,
     * returns 4 here.
     */
    public Integer getMaxItemsBeforeOverflow() {
        return null;
    }
    public Set<Homepage> getOverflowSet() {
        return null;
    }
    public List<Homepage> getArticleOrder() {
        return null;
    }

    //CONFIGURATION UTILITIES

    public Boolean onArticleClick(ArticleClickedEvent event) {return null;}

    public Typeface getTypeFace() {
        return null;
    }

    /**
     * Cancels pending requests on both managers; any exception, including one from a null manager,
     * is swallowed so the caller goes on.
     */
    public void removeAllListeners() {
        try {
            mSpiceManager.cancelAllRequests();
            mSpiceManagerUncached.cancelAllRequests();
        } catch (Exception e) {
        }
    }

    public boolean isHomePage() {return false;}

    public boolean isPremium() {return isPremium;}
}
