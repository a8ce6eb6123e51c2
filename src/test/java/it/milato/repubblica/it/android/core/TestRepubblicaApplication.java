package it.milato.repubblica.it.android.core;

import android.os.SystemClock;

import it.milato.repubblica.it.android.receivers.RepubblicaCustomReceiver;

import standin.AndroidHost;
import standin.StandInServer;

/**
 * The application as the tests start it (Robolectric picks a Test-prefixed application class):
 * each test starts the app as a new process would, with the stand-in server already up, so the
 * app's own start (its update announcements request, its stored configuration) runs as on a
 * device. Robolectric keeps the classes of one sandbox across tests, so the singletons a new
 * process would not have are dropped first.
 */
public class TestRepubblicaApplication extends RepubblicaApplication {

    @Override
    public void onCreate() {
        AndroidHost.newProcess(
                "it.milato.repubblica.it.android.spice.connection.CachingOkClient.instance",
                "it.milato.repubblica.it.android.spice.factories.RepubblicaRetrofitFactory.instance",
                "it.milato.repubblica.it.android.db.OrmHelper.instance",
                "it.milato.repubblica.it.android.db.RoboSpiceOrmLiteHelper.instance",
                "it.zenvolio.library.providers.SynPicassoProvider.SINGLETON",
                "it.zenvolio.library.helpers.SynActivityLocationHelper.mInstance",
                "it.milato.repubblica.it.android.receivers.RepubblicaCustomReceiver.mSpiceManagerUncached");
        RepubblicaCustomReceiver.notResponding = false;
        StandInServer.shared().requests.clear();
        StandInServer.shared().changed.clear();
        // a device's clock tells the time of day (Robolectric's starts at the epoch): the app's
        // Android dates (today's matches, the news-flash day) are taken from it
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        super.onCreate();
    }

    /**
     * Robolectric ends each test's process here: its screen stops before the next test's start
     * holds Robolectric's application lock, which the screen's request threads may still ask for.
     */
    @Override
    public void onTerminate() {
        AndroidHost.endProcess();
        super.onTerminate();
    }
}
