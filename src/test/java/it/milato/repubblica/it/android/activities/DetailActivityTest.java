package it.milato.repubblica.it.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.facebook.FacebookActivity;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import it.milato.repubblica.it.android.R;
import it.milato.repubblica.it.android.fragments.DetailArticleFragment;
import it.milato.repubblica.it.android.fragments.LiveTextualFragment;
import it.milato.repubblica.it.android.fragments.details.DetailWebUrlFragment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.AndroidHost;
import standin.Screen;
import standin.StandInServer;
import standin.Taboola;
import standin.Taps;

@RunWith(RobolectricTestRunner.class)
public class DetailActivityTest {

    /**
     * Title of the home row and of the article it opens; the article's text starts with it.
     */
    static final String ARTICLE = "Il governo approva la manovra";
    /**
     * Address prefix of the served articles; the browser and share tests append an article slug to
     * it.
     */
    static final String ARTICLES = "http://www.publisher.example/2016/05/01/news/";

    /** Launches the app, taps the home row with the given title and starts the detail it asks for. */
    public static FragmentActivity openFromHome(String title) throws Exception {
        Activity home = Taps.launch();
        List<String> rows = RepubblicaFirstLevelDrawerActivityTest.rowsOnceShown(home, title);
        int position = 0;
        // Takes the first row that starts with the title; if no row matches, get throws
        // IndexOutOfBoundsException.
        while (!rows.get(position).startsWith(title)) {
            position++;
        }
        ListView list = Screen.find(home, "list");
        // Any child view can be passed, because the click listener is given the found position and
        // its adapter id.
        list.performItemClick(list.getChildAt(0), position, list.getAdapter().getItemId(position));
        // The home activity only records the intent it asked for; the host starts it and returns
        // the detail activity.
        return (FragmentActivity) AndroidHost.start(shadowOf(home).getNextStartedActivity()).get();
    }

    /**
     * The interstitial comes first; the ad network has no ad for it. (The ads SDK asks for one in
     * a WebView script that the host does not run, and gives up only after ten seconds; the test
     * gives the ad network's answer through the ad view's own listener, once the most-read list
     * asked for beside the interstitial is in.)
     */
    public static void noInterstitialAd(final Activity detail) throws Exception {
        // Waits until the interstitial frame holds an ad view and the most-read list has been
        // requested at least once, failing after 15 s.
        assertTrue(AndroidHost.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ViewGroup frame = Screen.find(detail, "interstitialFrameLayout");
                return frame != null && frame.getChildCount() > 0 && RepubblicaFirstLevelDrawerActivityTest.requestsFor("ipiuletti/top.json") > 0;
            }
        }, 15000));
        AndroidHost.idle(300);
        ViewGroup frame = Screen.find(detail, "interstitialFrameLayout");
        ((PublisherAdView) frame.getChildAt(0)).getAdListener().onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
    }

    public static Fragment content(FragmentActivity detail) {
        // Null until a fragment is attached to the content frame.
        return detail.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** Opens the article from the home page and waits until its text shows. */
    public static FragmentActivity openArticle(String title) throws Exception {
        final FragmentActivity detail = openFromHome(title);
        noInterstitialAd(detail);
        textOnceShown(detail, title);
        return detail;
    }

    public static String textOnceShown(final FragmentActivity detail, final String text) throws Exception {
        // The result of the wait is ignored: on a timeout the method still returns whatever text
        // is shown, so the caller's assertion prints the real text.
        AndroidHost.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return content(detail) != null && content(detail).getView() != null && Screen.text(content(detail).getView()).contains(text);
            }
        }, 10000);
        // Returns an empty string when there is no fragment or view yet.
        return content(detail) == null || content(detail).getView() == null ? "" : Screen.text(content(detail).getView());
    }

    static List<View> viewsWithId(View root, int id) {
        // Collects every matching view, so an id repeated per paragraph or per embed yields all of
        // them.
        return views(root, view -> view.getId() == id);
    }

    /** The views under the root (the root included) that the test accepts, in layout order. */
    static List<View> views(View root, Predicate<View> test) {
        // Pre-order depth-first walk: for a root with children A (holding A1) and B, all accepted,
        // the result is root, A, A1, B.
        List<View> found = new ArrayList<>();
        if (test.test(root)) {
            found.add(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) root).getChildAt(i), test));
            }
        }
        return found;
    }

    @Test
    public void homeRowOpensTheArticleWithTextPictureEmbedTagsAndRelatedStories() throws Exception {
        FragmentActivity detail = openArticle(ARTICLE);
        // Waits for the last related story, so the whole article, related stories included, is in
        // before the text is read.
        String text = textOnceShown(detail, "Scuola, il nuovo calendario");

        assertTrue(content(detail) instanceof DetailArticleFragment);
        assertTrue(text, text.startsWith(ARTICLE + " | Redazione | ore 08:00 del 01 maggio 2016"
                + " | Via libera del consiglio dei ministri alla legge di bilancio."
                + " | Il consiglio dei ministri ha approvato la manovra."
                + " | Palazzo Chigi, la riunione del consiglio"
                + " | Il testo passa ora alle Camere."
                + " | Borsa, chiusura in rialzo | Scuola, il nuovo calendario"
                + " | GOVERNO | BILANCIO | MARIO ROSSI"));
        assertFalse(text.contains("alert"));
        assertTrue(Screen.text(detail.getActionBar().getCustomView()).endsWith("Politica"));
        WebView embed = (WebView) viewsWithId(content(detail).getView(), R.id.web_view).get(0);
        assertTrue(shadowOf(embed).getLastLoadData().data.startsWith("<blockquote>La conferenza stampa</blockquote>"));
        // The article JSON is fetched exactly once, and the recommendations host is never called
        // while recommendations are off.
        assertEquals(1, RepubblicaFirstLevelDrawerActivityTest.requestsFor("www.publisher.example/2016/05/01/news/articolo-1001/content.json"));
        assertEquals(0, RepubblicaFirstLevelDrawerActivityTest.requestsFor("recs.publisher.example"));
    }

    @Test
    public void tappingARelatedStoryPagesToThatArticle() throws Exception {
        FragmentActivity detail = openArticle(ARTICLE);
        textOnceShown(detail, "Borsa, chiusura in rialzo");

        // The first related container is the first related story, "Borsa, chiusura in rialzo";
        // tapping it replaces the page with that article and its section, Economia.
        View related = viewsWithId(content(detail).getView(), R.id.relatedContainer).get(0);
        related.performClick();

        String text = textOnceShown(detail, "Bene i titoli bancari.");
        assertTrue(text, text.startsWith("Borsa, chiusura in rialzo | Redazione"));
        assertTrue(Screen.text(detail.getActionBar().getCustomView()).endsWith("Economia"));
    }

    @Test
    public void liveTextArticleShowsItsEntriesAndTheMostRead() throws Exception {
        FragmentActivity detail = openFromHome("Serie A, la capolista vince ancora");
        noInterstitialAd(detail);
        // Waits for the last most-read row, so both the live entries and the most-read list are in
        // before the exact comparison.
        String text = textOnceShown(detail, "Il governo approva la manovra");

        assertTrue(content(detail) instanceof LiveTextualFragment);
        // The live entries come newest first: 18:47, then 18:05, then 17:02.
        assertEquals("Serie A, la capolista vince ancora | Redazione sport | ore 18:50 del 01 maggio 2016 | La diretta della partita."
                + " | 18:47 | Fine partita | La capolista vince due a zero."
                + " | 18:05 | Raddoppio | Il secondo gol arriva su rigore."
                + " | 17:02 | Si comincia | Squadre in campo."
                + " | I PIÙ LETTI | Borsa, chiusura in rialzo | Il governo approva la manovra", text);
    }

    @Test
    public void refreshLoadsTheLiveTextAgain() throws Exception {
        FragmentActivity detail = openFromHome("Serie A, la capolista vince ancora");
        noInterstitialAd(detail);
        textOnceShown(detail, "Fine partita");
        AndroidHost.idle(1100); // the server's answers stay fresh for a second
        final String path = "www.publisher.example/2016/05/01/news/articolo-1005/content.json";
        // Requests counted before the refresh, so the wait below needs a new request rather than
        // an earlier one.
        final int before = RepubblicaFirstLevelDrawerActivityTest.requestsFor(path);

        shadowOf(detail).clickMenuItem(R.id.menu_detail_refresh_item);

        assertTrue(AndroidHost.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return RepubblicaFirstLevelDrawerActivityTest.requestsFor(path) > before;
            }
        }, 10000));
        assertTrue(textOnceShown(detail, "Fine partita").contains("Fine partita"));
    }

    @Test
    public void articleWithoutJsonOpensItsWebPageInTheBrowser() throws Exception {
        FragmentActivity detail = openFromHome("Scuola, il nuovo calendario");
        noInterstitialAd(detail);

        Intent browser = nextStartedActivity(detail);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // An article with no JSON opens its address, with its trailing slash, in a browser, while
        // the detail shows a web-address fragment.
        assertEquals(ARTICLES + "articolo-1004/", browser.getDataString());
        assertTrue(content(detail) instanceof DetailWebUrlFragment);
    }

    @Test
    public void missingArticleOpensItsAddressInTheBrowser() throws Exception {
        FragmentActivity detail = openFromHome("Il meteo del fine settimana");
        noInterstitialAd(detail);

        Intent browser = nextStartedActivity(detail);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // A missing article opens its address in the browser too; this address has no trailing
        // slash.
        assertEquals(ARTICLES + "articolo-1006", browser.getDataString());
        assertTrue(content(detail) instanceof DetailWebUrlFragment);
    }

    static Intent nextStartedActivity(final Activity activity) throws Exception {
        // One-element array, because the anonymous Callable can only capture effectively final
        // locals.
        final Intent[] started = new Intent[1];
        AndroidHost.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // getNextStartedActivity consumes the intent, so the first non-null one is kept;
                // the method returns null if none comes within 10 s.
                started[0] = started[0] != null ? started[0] : shadowOf(activity).getNextStartedActivity();
                return started[0] != null;
            }
        }, 10000);
        return started[0];
    }

    @Test
    public void textSizeButtonsAndTheSeekBarDialogResizeTheTextAndTheDialogKeepsItsValue() throws Exception {
        FragmentActivity detail = openArticle(ARTICLE);
        TextView paragraph = (TextView) viewsWithId(content(detail).getView(), R.id.article_tv).get(0);
        TextView title = Screen.find(content(detail).getView(), "title_bold");
        float base = paragraph.getTextSize();
        float titleBase = title.getTextSize();

        Screen.find(content(detail).getView(), "increase_text_size_btn").performClick();
        // Each button press moves the paragraph size by 5: one increase gives base + 5, and two
        // decreases after it give base - 5.
        assertEquals(base + 5, paragraph.getTextSize(), 0.01);
        Screen.find(content(detail).getView(), "decrease_text_size_btn").performClick();
        Screen.find(content(detail).getView(), "decrease_text_size_btn").performClick();
        assertEquals(base - 5, paragraph.getTextSize(), 0.01);

        shadowOf(detail).clickMenuItem(R.id.menu_detail_text_dimension);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        SeekBar seek = (SeekBar) views(dialog.getWindow().getDecorView(), view -> view instanceof SeekBar).get(0);
        seek.setProgress(12);
        // The seek bar sets an offset from the base size rather than adding to the buttons'
        // change: progress 12 gives base + 12, not (base - 5) + 12, for both paragraph and title.
        assertEquals(base + 12, paragraph.getTextSize(), 0.01);
        assertEquals(titleBase + 12, title.getTextSize(), 0.01);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        shadowOf(detail).clickMenuItem(R.id.menu_detail_text_dimension);
        dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        seek = (SeekBar) views(dialog.getWindow().getDecorView(), view -> view instanceof SeekBar).get(0);
        // After OK, the dialog opened again starts from the kept value 12.
        assertEquals(12, seek.getProgress());
    }

    @Test
    public void anArticleOpensWhenTheConfigurationHasNoRecommendationsSection() throws Exception {
        String config = "mobileconfig.publisher.example/app/app_v7_2_android_config.json";
        // Reads the config file that the server serves from its content directory.
        String held = new String(Files.readAllBytes(new File(StandInServer.shared().content, config).toPath()), StandardCharsets.UTF_8);
        // The pattern removes "TaboolaConfig": { up to its first closing brace and the comma after
        // it, so it only fits an object with no nested braces; the changed map serves the edited
        // bytes in place of the file.
        StandInServer.shared().changed.put(config, held.replaceFirst("\"TaboolaConfig\": \\{[^}]*\\},", "").getBytes(StandardCharsets.UTF_8));

        FragmentActivity detail = openArticle(ARTICLE);

        assertTrue(textOnceShown(detail, ARTICLE).startsWith(ARTICLE + " | Redazione"));
    }

    @Test
    public void recommendationsShowWhenTheConfigurationEnablesThem() throws Exception {
        Taboola.enabled = true;
        try {
            FragmentActivity detail = openArticle(ARTICLE);
            String text = textOnceShown(detail, "Serie A, la capolista vince ancora");
            assertTrue(text, text.endsWith(" | MARIO ROSSI | POTREBBE INTERESSARTI ANCHE | Maltempo al nord, allerta in tre regioni | Redazione"
                    + " | Borsa, chiusura in rialzo | Redazione | Serie A, la capolista vince ancora | Redazione"));
        } finally {
            Taboola.enabled = false;
        }
    }

    @Test
    public void shareOffersFacebookAndTheAppsThatTakeTextWithTheArticleAddress() throws Exception {
        // Registers a made-up text/plain send target with the package manager, so the share
        // chooser lists it next to Facebook.
        ResolveInfo messages = new ResolveInfo();
        messages.activityInfo = new ActivityInfo();
        messages.activityInfo.packageName = "com.example.messages";
        messages.activityInfo.name = "com.example.messages.Send";
        messages.nonLocalizedLabel = "Messaggi";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), messages);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET); // install-time, as the manifest asks
        FragmentActivity detail = openArticle(ARTICLE);

        shadowOf(detail).clickMenuItem(R.id.menu_detail_share);
        ShadowAlertDialog chooser = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Condividi", chooser.getTitle().toString());
        // Facebook comes first, then the registered app; item 1 sends ACTION_SEND to that app with
        // the article address, without a trailing slash, as the text.
        assertEquals(Arrays.asList("Facebook", "Messaggi"), labels(chooser.getItems()));
        chooser.clickOnItem(1);
        Intent sent = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.example.messages.Send", sent.getComponent().getClassName());
        assertEquals(ARTICLES + "articolo-1001", sent.getStringExtra(Intent.EXTRA_TEXT));

        shadowOf(detail).clickMenuItem(R.id.menu_detail_share);
        // Item 0 of a new chooser starts FacebookActivity, whose extras carry the same address.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent facebook = shadowOf(detail).getNextStartedActivity();
        assertEquals(FacebookActivity.class.getName(), facebook.getComponent().getClassName());
        assertTrue(String.valueOf(facebook.getExtras()), String.valueOf(facebook.getExtras()).contains(ARTICLES + "articolo-1001"));
    }

    static List<String> labels(CharSequence[] items) {
        // Converts the chooser items to strings, so list equality compares their text.
        List<String> labels = new ArrayList<>();
        for (CharSequence item : items) {
            labels.add(item.toString());
        }
        return labels;
    }
}
