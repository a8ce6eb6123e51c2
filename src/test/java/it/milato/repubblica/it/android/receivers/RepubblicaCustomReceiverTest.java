/*
 * Sends push payloads as RECEIVE broadcasts to this app's package and checks the notification the
 * receiver posts. The tests read its expanded view's text, its picture, the activity its tap
 * opens, and what its Read later, Share and Close buttons do. A news push for an article also
 * requests the article's content.json and offers Read later, a subscription link push offers Share
 * and opens the subscription page, and a plain page push shows only Close. With notifications
 * switched off, or with broken JSON, nothing is posted. The posted notification is read by the
 * receiver's fixed id, and the picture check reads the receiver singleton.
 */
package it.milato.repubblica.it.android.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import it.milato.repubblica.it.android.activities.DetailActivity;
import it.milato.repubblica.it.android.activities.ProfiloWebActivity;
import it.milato.repubblica.it.android.activities.RepubblicaFirstLevelDrawerActivity;
import it.milato.repubblica.it.android.core.RepubblicaApplication;
import it.milato.repubblica.it.android.db.OrmHelper;
import it.milato.repubblica.it.android.models.detail.SavedDetail;
import it.milato.repubblica.it.android.utilities.NotificationManagerUtils;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.AndroidHost;
import standin.Screen;
import standin.StandInServer;

/** Pushes as Parse's push service hands them to the app: a RECEIVE broadcast carrying com.parse.Data. */
@RunWith(RobolectricTestRunner.class)
public class RepubblicaCustomReceiverTest {

    private static final String ARTICLE = "www.publisher.example/2016/05/03/news/push-article/";
    /**
     * Its fields sit at the top level, while the subscription payload nests them under data; the
     * receiver must read both shapes.
     */
    private static final String NEWS = "{\"title\":\"Treni, sciopero venerdì\",\"alert\":\"Possibili cancellazioni su tutta la rete\","
            + "\"uri\":\"http://" + ARTICLE + "\",\"img\":\"http://img.publisher.example/push_treni.png\",\"o\":\"wv\",\"category\":\"news\"}";

    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    private void send(String data) throws Exception {
        AndroidHost.bindDeclaredServices();
        // setPackage limits delivery to this app's receivers, and the payload travels as a string
        // extra.
        app.sendBroadcast(new Intent("com.parse.push.intent.RECEIVE").setPackage(app.getPackageName()).putExtra("com.parse.Data", data));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View shownAfter(String data) throws Exception {
        send(data);
        // Waits up to five seconds, since the notification may be posted after work leaves the
        // broadcast.
        AndroidHost.idleUntil(() -> shadowOf(notifications).size() > 0, 5000);
        return expanded();
    }

    /** The posted notification's expanded view, as the notification shade shows it. */
    private View expanded() {
        // The expanded RemoteViews are inflated into a throwaway FrameLayout; each call rebuilds
        // from the current notification, so later updates such as the picture show up.
        return shadowOf(notifications).getNotification(RepubblicaCustomReceiver.mNotificationId).bigContentView.apply(app, new FrameLayout(app));
    }

    /** The push's picture has reached the notification and the receiver (for Read later); Picasso hands it over after a delay, so time passes. */
    private static boolean pictureLoaded() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return RepubblicaCustomReceiver.getInstance().notificationIcon != null;
    }

    private static boolean requested(String path) {
        // The request list is turned into one string so a path matches as a substring of any
        // recorded request.
        return StandInServer.shared().requests.toString().contains(path);
    }

    @Test
    public void aNewsPushShowsTheArticleNotificationWhoseTapOpensTheArticle() throws Exception {
        View shown = shownAfter(NEWS);

        // The expanded view's texts in order: title, alert, then the three buttons.
        assertEquals("Treni, sciopero venerdì | Possibili cancellazioni su tutta la rete | Condividi | Leggi dopo | Chiudi", Screen.text(shown));
        assertTrue(requested(ARTICLE + "content.json"));
        assertTrue(AndroidHost.idleUntil(() -> pictureLoaded(), 5000));
        // Checked on a freshly rebuilt view, since the one from shownAfter was built before the
        // picture arrived.
        assertEquals(56, Screen.<ImageView>find(expanded(), "notification_iv").getDrawable().getIntrinsicWidth());

        shadowOf(notifications).getNotification(RepubblicaCustomReceiver.mNotificationId).contentIntent.send();
        Intent tap = AndroidHost.resolve(shadowOf(app).getNextStartedActivity());
        assertEquals(DetailActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("repubblica://" + ARTICLE, tap.getDataString());
        Activity detail = AndroidHost.start(tap).get();
        // Starting the detail from the tap must clear the notification.
        assertEquals(0, shadowOf(notifications).size());
        AndroidHost.idleUntil(() -> RepubblicaApplication.getInstance().getContainer() != null, 15000);

        // a detail opened from a push goes back to the home page
        shadowOf(detail).clickMenuItem(android.R.id.home);
        assertEquals(RepubblicaFirstLevelDrawerActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theNotificationButtonsSaveTheArticleShareItsLinkAndClose() throws Exception {
        View shown = shownAfter(NEWS);
        assertTrue(AndroidHost.idleUntil(() -> pictureLoaded(), 15000));

        Screen.find(shown, "later_btn").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The saved title differs from the push title, showing Read later stored the fetched
        // article and not just the push data.
        SavedDetail saved = OrmHelper.getInstance(app).getSavedDetailByUrl("http://" + ARTICLE + "content.json");
        assertEquals("Treni, sciopero nazionale di otto ore venerdì", saved.detail.title);
        assertTrue(saved.imageBytes.length > 0);
        assertEquals("Articolo salvato", ShadowToast.getTextOfLatestToast());

        Screen.find(shown, "share_btn").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent share = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared link is the article's http address without the trailing slash.
        assertEquals("http://www.publisher.example/2016/05/03/news/push-article", share.getStringExtra(Intent.EXTRA_TEXT));

        Screen.find(shown, "close_btn").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void aSubscriptionLinkPushOffersNoReadLaterAndOpensTheSubscriptionPage() throws Exception {
        View shown = shownAfter("{\"data\":{\"title\":\"Abbonati\",\"alert\":\"Tutti gli articoli a un euro\","
                + "\"uri\":\"http://www.publisher.example/abbonamenti/\",\"o\":\"pi\",\"category\":\"link\"}}");

        // A link push gets Share and Close but no Read later.
        assertEquals("Abbonati | Tutti gli articoli a un euro | Condividi | Chiudi", Screen.text(shown));
        shadowOf(notifications).getNotification(RepubblicaCustomReceiver.mNotificationId).contentIntent.send();
        Intent tap = shadowOf(app).getNextStartedActivity();
        assertEquals(ProfiloWebActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("INFO_SUBSCRIPTION_PAGE", tap.getStringExtra(ProfiloWebActivity.LANDING_PAGE_KEY));
    }

    @Test
    public void aPushForAPageThatIsNoArticleShowsItsPicture() throws Exception {
        View shown = shownAfter("{\"title\":\"Allerta meteo\",\"alert\":\"Neve in arrivo al nord\","
                + "\"uri\":\"http://www.publisher.example/meteo/\",\"img\":\"http://img.publisher.example/push_treni.png\",\"o\":\"pi\"}");

        // Only Close is offered, yet the picture still loads.
        assertEquals("Allerta meteo | Neve in arrivo al nord | Chiudi", Screen.text(shown));
        assertTrue(AndroidHost.idleUntil(() -> Screen.<ImageView>find(expanded(), "notification_iv").getDrawable().getIntrinsicWidth() == 56, 5000));
    }

    @Test
    public void pushesAreDroppedWhenSwitchedOffInSettingsOrWhenTheirJsonIsBad() throws Exception {
        NotificationManagerUtils.setNotificationDisabled(app);
        send(NEWS);
        assertEquals(0, shadowOf(notifications).size());
        // No request for the article either, so a disabled push is dropped before any fetch.
        assertFalse(requested(ARTICLE));

        NotificationManagerUtils.setNotificationEnabled(app);
        // Truncated JSON must post nothing once notifications are switched back on.
        send("{\"title\":\"Treni\",\"alert\":");
        assertEquals(0, shadowOf(notifications).size());
    }
}
