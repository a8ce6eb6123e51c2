/*
 * Shows one news detail screen. It reads what to show from the launching intent, either a
 * serialized Article with its URL or an ACTION_VIEW URI from a push or deep link, and then routes
 * to a live screen, a paywall web page, an interstitial ad or the content itself. Content is
 * fetched through RoboSpice: a listener is attached to a pending request keyed by a URL hash, and
 * the request is started only from the listener's onRequestNotFound. Each result replaces the
 * fragment in content_frame and calls setArticlesAreReady, which in turn starts the related-story
 * request. Top reads, related stories, recommendations and ad placeholders are posted on the Otto
 * bus. A bound audio service uses this activity as its PlayerControlsFace to keep the toggle, seek
 * bar and menu icon in step.
 */
package it.milato.repubblica.it.android.activities;

import android.app.ActionBar;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.PendingRequestListener;
import com.parse.ParseAnalytics;
import com.squareup.otto.Produce;
import com.squareup.otto.Subscribe;
import com.webtrekk.android.tracking.Webtrekk;

import de.akquinet.android.androlog.Log;

import it.milato.repubblica.it.android.R;
import it.milato.repubblica.it.android.core.AnswersUtils;
import it.milato.repubblica.it.android.core.Functions;
import it.milato.repubblica.it.android.core.RepubblicaApplication;
import it.milato.repubblica.it.android.core.RequestHint;
import it.milato.repubblica.it.android.core.SharedPreferencesManager;
import it.milato.repubblica.it.android.core.WebTrekkUtils;
import it.milato.repubblica.it.android.db.OrmHelper;
import it.milato.repubblica.it.android.events.AdvBigRectangleQueriedEvent;
import it.milato.repubblica.it.android.events.AdvMastHeadArticleQueriedEvent;
import it.milato.repubblica.it.android.events.RelatedStoryListChangedEvent;
import it.milato.repubblica.it.android.events.TagClickedEvent;
import it.milato.repubblica.it.android.events.TopReadArticlesChangedEvent;
import it.milato.repubblica.it.android.fragments.DetailArticleFragment;
import it.milato.repubblica.it.android.fragments.DetailUltimoraFragment;
import it.milato.repubblica.it.android.fragments.GalleryFragment;
import it.milato.repubblica.it.android.fragments.LiveTextualFragment;
import it.milato.repubblica.it.android.fragments.NoConnectionFragment;
import it.milato.repubblica.it.android.fragments.VideoFragment;
import it.milato.repubblica.it.android.fragments.details.DetailAdvInterstitialWebFragment;
import it.milato.repubblica.it.android.fragments.details.DetailWebPaywallFragment;
import it.milato.repubblica.it.android.fragments.details.DetailWebUrlFragment;
import it.milato.repubblica.it.android.fragments.listeners.DetailInteractionListener;
import it.milato.repubblica.it.android.models.RetrofitUrl;
import it.milato.repubblica.it.android.models.config.Config;
import it.milato.repubblica.it.android.models.config.Container;
import it.milato.repubblica.it.android.models.config.Service;
import it.milato.repubblica.it.android.models.config.TaboolaConfig;
import it.milato.repubblica.it.android.models.detail.Detail;
import it.milato.repubblica.it.android.models.detail.DetailType;
import it.milato.repubblica.it.android.models.detail.Media;
import it.milato.repubblica.it.android.models.detail.RelatedStory;
import it.milato.repubblica.it.android.models.detail.RelatedStoryContainer;
import it.milato.repubblica.it.android.models.detail.SavedDetail;
import it.milato.repubblica.it.android.models.display.Article;
import it.milato.repubblica.it.android.models.display.ArticleMap;
import it.milato.repubblica.it.android.models.display.Homepage;
import it.milato.repubblica.it.android.models.display.LayoutType;
import it.milato.repubblica.it.android.models.display.RelatedType;
import it.milato.repubblica.it.android.models.fastsearch.Response;
import it.milato.repubblica.it.android.models.ge.ContentType;
import it.milato.repubblica.it.android.models.profile.UserProfile;
import it.milato.repubblica.it.android.models.taboola.TaboolaManager;
import it.milato.repubblica.it.android.models.taboola.model.TaboolaArticle;
import it.milato.repubblica.it.android.models.taboola.model.TaboolaResponse;
import it.milato.repubblica.it.android.services.audio.BasePlayerItem;
import it.milato.repubblica.it.android.services.audio.PlayerControlsFace;
import it.milato.repubblica.it.android.services.audio.StreamPlayerService;
import it.milato.repubblica.it.android.spice.CacheValidatingPendingRequestListener;
import it.milato.repubblica.it.android.spice.EnqueingPendingRequestListener;
import it.milato.repubblica.it.android.spice.RequestHandle;
import it.milato.repubblica.it.android.spice.exceptions.DetailNotJsonException;
import it.milato.repubblica.it.android.spice.requests.ArticleMapTopReadsRequest;
import it.milato.repubblica.it.android.spice.requests.ArticleVideoDetailRequest;
import it.milato.repubblica.it.android.spice.requests.DetailRequest;
import it.milato.repubblica.it.android.spice.requests.FastSearchRequest;
import it.milato.repubblica.it.android.spice.requests.RelatedStoryContainerRequest;
import it.zenvolio.library.core.SynUtility;
import it.zenvolio.library.providers.SynBusProvider;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import retrofit.RetrofitError;

/**
 * Implements DetailInteractionListener so hosted fragments can ask for another detail,
 * DetailAdvInterstitialListener so the interstitial can hand control back through
 * onInterstitialEnd, and PlayerControlsFace so the bound audio service can report play, pause,
 * stop and loading.
 */
public class DetailActivity extends RepubblicaBaseDrawerActivity implements
        DetailInteractionListener, DetailAdvInterstitialWebFragment.DetailAdvInterstitialListener, PlayerControlsFace {
    /**
     * Argomenti extra possibili da utilizzare durante la creazione di questa Activity tramite {@link android.content.Intent}.
     */
    public static final String
            ARG_FROM_PUSH = "from_push",
            ARG_SOURCE = "source";

    /**
     * Argomenti di Bundle da utilizzare per la costruzione per un dettaglio di questa Activity.
     *
     * <p>Utilizzare DETAIL_Article per passare l'oggetto {@link Article} preso dal {@link Homepage}.</p>
     * <p>Utilizzare DETAIL_URL per passare l'url del JSON in formato stringa {@link String}.</p>
     */
    public static final String
            DETAIL_Article = "detail_article",
            DETAIL_URL     = "detail_url";

    /**
     * Url sintatico utilizzato per capire se l'articolo trattato appartiene alla casistica degli articoli live.
     * Questa parte di stringa viene utilizzata per la risoluzione dell'universal link.
     */
    private static final String SPORT_REGEX = "www.repubblica.it/sport/dirette/";

    public static final Integer SHARE_INTENT_ID = 101;

    /**
     * Created at the start of onCreate and passed to the share dialog's registerCallback;
     * onActivityResult forwards every result to it, which is how share success, cancel and error
     * reach the callbacks built in share.
     */
    CallbackManager callbackManager;

    /**
     * Article handed over in the intent or picked from a related or top-read list; null when the
     * screen was opened from a bare URL. Its isPremium flag drives the paywall, ad and tracking
     * choices.
     */
    @Nullable
    private Article mDetailArticle;
    /**
     * Parsed form of the detail URL. Most loading paths start from it, and loadContentFragment
     * reads null here as "work from mDetailArticle alone".
     */
    @Nullable
    private RetrofitUrl mDetailUrl;
    /**
     * Last Detail delivered to DetailRequestListener. It is set before setArticlesAreReady, so
     * enqueOtherAsyncRequests can start the related-story request for that detail.
     */
    @Nullable
    private Detail mDetail;
    /**
     * Recommendations stored when they arrive, before the detail listener is attached; passed to
     * DetailArticleFragment when the article fragment is built. Null when none were requested or
     * the response was null.
     */
    @Nullable
    private TaboolaResponse mTaboolaRecommends;
    @Nullable
    private String mAdvUrl;

    /**
     * Service found in the container under the key i_piu_letti; while it is null the top reads
     * request is never enqueued.
     */
    @Nullable
    private Service mTopReadService;

    /**
     * Created empty in onCreate and replaced by a new copy each time a top reads map arrives, so a
     * fragment built earlier keeps the list object it was given.
     */
    @NotNull
    private ArrayList<Article> mTopReadArticles;
    /**
     * Replaced by a fresh copy for each related-story response; DetailArticleFragment receives
     * whatever list is current when it is built.
     */
    @NotNull
    private ArrayList<RelatedStory> mRelatedStories;

    /**
     * Raw URL as received. The video and web checks, the tracking getters, the refresh action and
     * the not-JSON fallback all read this string rather than mDetailUrl. It starts empty, but
     * getStringExtra can set it to null when DETAIL_URL is absent.
     */
    private String mDetailParameterUrl = ""; //url del dettaglio richiesto
    /**
     * Collects ARG_FROM_PUSH and ARG_SOURCE from the intent and is passed to the detail, paywall
     * and web fragments. onCreate replaces it with a new Bundle; onNewIntent adds to the existing
     * one without clearing it.
     */
    private Bundle detailsExtra        = new Bundle();
    /**
     * Becomes true only in onInterstitialEnd; until then enqueArticlesRequests shows the
     * interstitial in place of the content.
     */
    private boolean advLoaded;
    /**
     * Gate for enqueArticlesRequests. It is false when restoring a state that holds last_url and
     * after each onPause, and onNewIntent sets it true again.
     */
    private boolean loadArticles       = true;

    /**
     * Kept so that onPause can cancel a related-story request still in flight.
     */
    @Nullable
    private RequestHandle<RelatedStoryContainer>mRelatedStoryRequest;
    /**
     * The top reads listener marks this handle ready under RequestHint.OTHER_ARTICLES once a map
     * arrives.
     */
    @Nullable
    private RequestHandle<ArticleMap>           mTopReadsRequest;
    /**
     * Read from the vaschettaRplusflag extra. It selects the paywall path when no Article was
     * passed, and it selects the back button drawable in populateActionBar.
     */
    private boolean mIsPremium;

    /**
     * Set while the ACTION_VIEW intent is classified. onResume reports an app start with one code
     * for a push and another for a deep link.
     */
    private boolean mIsFromPush;
    private boolean mIsDeepLinking;

    /**
     * Explicit value for getAnswersContentType; while it is null, the type is derived from the
     * loaded detail.
     */
    private AnswersUtils.AnswersContentType answersContentType;

    /**
     * Inflated audio_player view while the player is on screen, null otherwise. While it is null,
     * getAudioPlayButton and getAudioSeekbar return null.
     */
    private View                               audioPlayerLayout;
    /**
     * Binder set by StreamConnectionListener. It is null before the connection and after a
     * disconnect, and in those states getPlayer returns null.
     */
    private StreamPlayerService.LocalBinder    audioPlayer;
    private boolean                            serviceBound        = false;
    /**
     * Set from outside through setHasAudioContent; controls whether the audio menu item is visible
     * at all.
     */
    private Boolean                            hasAudioContent     = false;
    /**
     * Follows the audio menu toggle and picks its icon; onPlayerStop clears it.
     */
    private Boolean                            audioContentIsPlaying = false;
    private StreamConnectionListener           audioConnectionListener;
    /**
     * Limits the explanatory overlay to one showing per activity instance, even though
     * onCreateOptionsMenu runs again after each invalidateOptionsMenu.
     */
    private Boolean                            shownAudioOverlay = false;
    /**
     * Its title and href become the BasePlayerItem handed to the player when playback starts from
     * the menu.
     */
    private Media                              audioContent;
    /**
     * A no-argument Handler binds to the looper of the thread that constructs the activity; both
     * timer methods post and remove the same runnable on it.
     */
    private Handler                    updateAudiooTimerHandler = new Handler();
    /**
     * Polls the player every 500 ms while both the seek bar and the player exist, and moves the
     * seek bar only during playback. Once either is missing the runnable does not post itself
     * again, so the loop ends on its own.
     */
    private Runnable updateAudioTimerTask = new Runnable()
    {
        public void run()
        {
            if (getAudioSeekbar()!=null && getPlayer()!=null)
            {
                if ((getPlayer().isPlaying())) {
                    getAudioSeekbar().setProgress(getPlayer().getCurrentPosition());
                }
                updateAudiooTimerHandler.postDelayed(this, 500);
            }
        }
    };

    /**
     * Removing a runnable that is not queued has no effect, so callers need not know whether the
     * loop is running.
     */
    private void stopTimer(){
        updateAudiooTimerHandler.removeCallbacks(updateAudioTimerTask); //first stop (even if we don't know if is running)
    }

    /**
     * Restarts the polling loop from scratch. The stop comes first so that two chains of the same
     * runnable never run side by side; the first tick follows after 100 ms and later ones every
     * 500 ms. Does nothing while the service is not connected.
     */
    private void startTimerIfNeeded(){
        if (getPlayer() != null) {
            stopTimer();
            //restart
            updateAudiooTimerHandler.postDelayed(updateAudioTimerTask, 100); //100 ms interval
        }
    }

    public void setAnswersContentType(@Nullable AnswersUtils.AnswersContentType answersContentType) {
        this.answersContentType = answersContentType;
    }

    public void setHasAudioContent(boolean hasAudioContent) { this.hasAudioContent = hasAudioContent; }
    public void setAudioContentIsPlaying(boolean audioContentIsPlaying) { this.audioContentIsPlaying = audioContentIsPlaying; }
    public void setAudioContent(Media audioContent) {this.audioContent = audioContent;}

    /**
     * Chooses in order: the value set through setAnswersContentType, then the loaded Detail's type
     * converted by AnswersUtils, then OTHER when neither exists, as for a page loaded only as web
     * content.
     */
    public AnswersUtils.AnswersContentType getAnswersContentType() {
        return answersContentType != null ? answersContentType : mDetail != null && mDetail.getType() != null
                ? AnswersUtils.convertFromContentType(mDetail.getType()) : AnswersUtils.AnswersContentType.OTHER;
    }

    /**
     * Metodo di override necessario per la gestire l'{@link Intent} da applicazione esterna.
     * @param intent Intent di applicazione esterna.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent makes later getIntent calls, such as those in checkIfIsLive and
        // showLiveDetails, see the new intent.
        setIntent(intent);
        // Reopens the gate that onPause closed, so enqueArticlesRequests below can load again.
        loadArticles = true;
        Webtrekk.setContext(getApplicationContext());
        // Both flags are cleared before the new intent is read, so a classification from the
        // previous intent does not carry over.
        mIsDeepLinking = false;
        mIsFromPush = false;
        if(intent!=null)
            mIsPremium = intent.getBooleanExtra("vaschettaRplusflag", false);
        // Reloading happens only for ACTION_VIEW intents, and only when mDetailUrl is set. The URL
        // is reparsed from the new intent's data when that data is present.
        if (intent != null && Intent.ACTION_VIEW.equals(intent.getAction()) && intent.getData() != null) {
            mDetailParameterUrl = intent.getData().toString();
            mDetailUrl = Functions.fromDetailUrlToRetrofitUrl(mDetailParameterUrl);
            // Cleared so that loadContentFragment, the paywall check and getShareUrl work from the
            // new URL, not from the article shown before.
            mDetailArticle = null;
        }
        if (intent != null && intent.getAction()!=null && intent.getAction().equals(Intent.ACTION_VIEW) && mDetailUrl != null) {
            //Arriva da un link esterno all'app (come PUSH o altro)
            if (intent.hasExtra("o")) {
                // A push also cancels the notification with id 1 and tells the fragments through
                // ARG_FROM_PUSH.
                detailsExtra.putBoolean(DetailActivity.ARG_FROM_PUSH, true);
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.cancel(1);
                mIsFromPush = true;
            } else {
                mIsDeepLinking = true;
            }
            // The reload happens only inside this branch; an intent of any other kind leaves the
            // current content as it is.
            enqueArticlesRequests();
        }
        populateActionBar();
    }

    /**
     * Metodo di override utilizzato per l'inizializzazione dei parametri della classe.
     * @param savedInstanceState Bundle con parametri da instanziare se presenti.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        callbackManager = CallbackManager.Factory.create();
        // A saved state holding last_url means the screen is being recreated. loadArticles is
        // cleared before super.onCreate runs, so enqueArticlesRequests will not start a fresh
        // load.
        if (savedInstanceState != null && savedInstanceState.containsKey("last_url")) {
            loadArticles = false;
        }

        super.onCreate(savedInstanceState);
        getActionBar().show();

        // Creating the lists here satisfies the @NotNull fields before any listener or fragment
        // reads them.
        mTopReadArticles = new ArrayList<>();
        mRelatedStories = new ArrayList<>();
        detailsExtra = new Bundle();
        // The title stays empty until content supplies one through onChangeActivityTitle.
        getActionBar().setTitle("");

        Intent intent = getIntent();
        String action = null;
        if (intent != null) {
            action = intent.getAction();
            // An explicit Article wins over the intent action. When DETAIL_Article is present, the
            // URL comes from DETAIL_URL and any intent data is ignored.
            if (intent.hasExtra(DETAIL_Article)) {
                mDetailArticle = (Article) intent.getSerializableExtra(DETAIL_Article);
                mDetailParameterUrl = intent.getStringExtra(DETAIL_URL);
                mDetailUrl = Functions.fromDetailUrlToRetrofitUrl(mDetailParameterUrl);
            } else if (action != null && action.equals(Intent.ACTION_VIEW)) {
                //Push
                ParseAnalytics.trackAppOpenedInBackground(intent);
                Uri mUri = intent.getData();
                if (mUri != null) {
                    mDetailUrl = Functions.fromDetailUrlToRetrofitUrl(mUri.toString());
                    if(getIntent().getExtras() != null && getIntent().getExtras().containsKey("s")){
                        String source = getIntent().getStringExtra("s");
                        detailsExtra.putString(DetailActivity.ARG_SOURCE, source);
                        mUri = mUri.buildUpon().appendQueryParameter("source", source).build();
                    }
                    mDetailParameterUrl = mUri.toString();
                }
            }
        }

        mIsDeepLinking = false;
        mIsFromPush = false;
        //Arriva da un link esterno all'app (come PUSH o altro)
        if (intent != null && action != null && action.equals(Intent.ACTION_VIEW) && mDetailUrl != null) {
            if (intent.hasExtra("o")) {
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.cancel(1);
                detailsExtra.putBoolean(DetailActivity.ARG_FROM_PUSH, true);
                mIsFromPush = true;
            } else {
                mIsDeepLinking = true;
            }
        }

        if(intent!=null)
            mIsPremium = intent.getBooleanExtra("vaschettaRplusflag", false);
        populateActionBar();
        // Kept in a field because unbindService must receive the same instance that was used for
        // binding.
        audioConnectionListener = new DetailActivity.StreamConnectionListener();
        // serviceBound records whether binding succeeded, so unbinding is attempted only in that
        // case.
        serviceBound = bindService(new Intent(this, StreamPlayerService.class), audioConnectionListener, Context.BIND_AUTO_CREATE);
    }

    /**
     * Tests the current intent data for the SPORT_REGEX text with String.contains, which is a
     * literal substring match and not a pattern. Intents that carry only an Article have no data,
     * so they are never treated as live.
     */
    private boolean checkIfIsLive(){
        Uri mUri = getIntent().getData();
        return (mUri != null && mUri.toString().contains(SPORT_REGEX));
    }

    /**
     * Takes the last path segment as the live id, after trimming one trailing slash and turning
     * the custom scheme prefix into https. Example: …/sport/dirette/abc/ loses its final slash,
     * and the text after the last slash gives the id abc. The live id goes to DirettaActivity, and
     * this activity finishes, so back skips it.
     */
    private void showLiveDetails(){
        Uri mUri = getIntent().getData();
        if (mUri != null) {
            String uriToCheck = mUri.toString();
            //può finire con uno slash
            if(uriToCheck.endsWith("/"))
                uriToCheck = uriToCheck.substring(0, uriToCheck.length() -1);
            if(uriToCheck.startsWith("repubblica://"))
                uriToCheck = uriToCheck.replace("repubblica://", "https://");

            if (mUri != null) {
                String liveId = uriToCheck.substring(uriToCheck.lastIndexOf("/") + 1, uriToCheck.length());
                // Rimuovo lo slash dalla stringa se è presente
                liveId.replace("/", "");
                //open DirettaActivity
                Intent direttaIntent = new Intent(this, DirettaActivity.class);
                direttaIntent.putExtra("DirettaActivity.direttaId", liveId);
                startActivity(direttaIntent);
                finish();
            }
        }
    }

    /**
     * Metodo ausiliario per il posizionamento della ActionBar e dato il caso anche della miniatura presa dal Service.
     */
    private void populateActionBar() {
        // Premium content gets the back button with the ic_r_box_logo drawable and other content
        // gets the default one; showOptionsMenu follows. Called after each intent change and
        // content load, so the bar follows mIsPremium.
        if(mIsPremium)
            setCustomActionBarBackButton(R.drawable.ic_r_box_logo);
        else
            setCustomActionBarBackButton();
        showOptionsMenu();
    }

    /**
     * Richiede una callback quando un progetto completa la sua richiesta del Container.
     */
    @Override
    protected void onContainerRequestComplete() {
        super.onContainerRequestComplete();

        // The lookup waits until now because the service comes from mContainer, which the base
        // class has just filled.
        mTopReadService = Functions.getServiceByUniqueKey(mContainer, "i_piu_letti");
        enqueTopReadsRequest();
    }

    /**
     * Richiede un avvenuto caricamento degli articoli.
     * @param showLoading Indica se mostrare il caricamento.
     */
    @Override
    protected void loadArticles(boolean showLoading) {
        super.loadArticles(showLoading);
        //a differenza degli altri fragment il metodo {@link RepubblicaBaseFragment::setArticlesAreReady} qui è chiamabile prima
        //anche di aver ricevuto la risposta del server in modo che sia possibile utilizzare l'ArticleMap dalle risposte.
        setArticlesAreReady();

    }

    /**
     * Metodo di callback che viene richiamato quando il Container ha completato la richiesta.
     */
    @Override
    protected void enqueArticlesRequests() {
        // Decides what to show, in priority order. A live URL leaves for DirettaActivity. A
        // premium Article loads for an authorized user or opens the paywall page at its
        // contentUrl. With no Article but mIsPremium, the same check uses mDetailUrl. Everything
        // else shows the interstitial once and then the content. Nothing happens while
        // loadArticles is false.
        if(checkIfIsLive()) {
            showLiveDetails();
        } else {
            if(loadArticles) {
                if(mDetailArticle != null) {
                    // A premium Article with an empty contentUrl and no authorized user falls
                    // through to the interstitial path like a normal article.
                    if(mDetailArticle.isPremium) {
                        // Utente loggato esegue il caricamento
                        UserProfile userProfile = RepubblicaApplication.getInstance().getUserProfile();
                        if(userProfile != null && userProfile.authorization) {
                            loadContentFragment(mContainer);
                            return;
                        } else if(!TextUtils.isEmpty(mDetailArticle.contentUrl)) {
                            // Se non loggato ricarico la pagina web
                            replaceContentWithHistory(DetailWebPaywallFragment.newInstance(mDetailArticle.contentUrl));
                            return;
                        }
                    }
                } else if(mIsPremium) {
                    UserProfile userProfile = RepubblicaApplication.getInstance().getUserProfile();
                    if(userProfile != null && userProfile.authorization) {
                        loadContentFragment(mContainer);
                        return;
                    } else if (!TextUtils.isEmpty(mDetailUrl.baseUrl.toString())) {
                        // The paywall page is the base URL plus /content.json: a base of x/y opens
                        // x/y/content.json.
                        replaceContentWithHistory(DetailWebPaywallFragment.newInstance(mDetailUrl.baseUrl.toString() + "/content.json", detailsExtra));
                        return;
                    }
                }
                // After onInterstitialEnd has run once for this activity, later reloads go
                // straight to the content.
                if(advLoaded) {
                    loadContentFragment(mContainer);
                } else {
                    enqueAdvInterstitialRequest();
                }
            }
        }
    }

    @Override
    protected void enqueOtherAsyncRequests() {
        super.enqueOtherAsyncRequests();

        // Reached through setArticlesAreReady; it starts the related-story request for the most
        // recently loaded detail, if there is one.
        if (mDetail != null) {
            enqueRelatedStoryRequest(mDetail);
        }
    }

    /**
     * Metodo ausiliario per l'abilitazione dell'intermediario, qualsiasi richiesta ad un DetailActivity
     * passerà prima da questo controllo.
     */
    private void enqueAdvInterstitialRequest() {
        // The interstitial fragment is added over content_frame, not swapped in, after the loading
        // view and the action bar are cleared. It hands control back through onInterstitialEnd,
        // which loads the content.
        hideLoading();
        clearActionBar();
        Fragment mAdvFragment = DetailAdvInterstitialWebFragment.newInstance();
        getSupportFragmentManager().beginTransaction().add(R.id.content_frame, mAdvFragment).commit();
    }

    /**
     * Metodo ausiliario per la creazione della richiesta di "{@link it.milato.repubblica.it.android.models.detail.Detail}"
     * @param url Encapsulato di un URL secondo standard Retrofit.
     * @param article Oggetto "{@link Article}" della lista principale, server per avere più parametri per il fragment.
     */
    private void enqueDetailRequest(@NotNull RetrofitUrl url, @Nullable Article article) {
        // When the container has a TaboolaConfig, the detail listener is attached only inside
        // onRecommendationsReceived, so mTaboolaRecommends is already set when the detail fragment
        // is built. Without a config it is attached at once, and photo articles skip
        // recommendations. The key is url.hashCode(); if no request with that key is pending,
        // DetailRequestListener.onRequestNotFound starts one.
        TaboolaManager taboolaManager = null;
        if (mContainer != null && mContainer.TaboolaConfig != null) {
            TaboolaConfig taboolaConfig = mContainer.TaboolaConfig;
            taboolaManager = new TaboolaManager(this, taboolaConfig, new TaboolaManager.TaboolaListener() {
                @Override
                public void onRecommendationsReceived(TaboolaResponse taboolaResponse) {
                    // Stored even when null, so an earlier response cannot reach the next
                    // fragment; only a non-null response is posted on the bus.
                    mTaboolaRecommends = taboolaResponse;
                    if(taboolaResponse!=null)
                    SynBusProvider.getBus().post(mTaboolaRecommends);

                    try {
                        // The detail listener is attached with whatever response arrived,
                        // including null, so the detail still loads.
                        mSpiceManagerUncached.addListenerIfPending(Detail.class, url.hashCode(),
                                    new DetailRequestListener(url, article));
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        if (article != null) {
            // When no Taboola configuration exists, the detail listener is attached at once.
            if (!article.relatedType.equals(RelatedType.photo) && taboolaManager!=null) {
                taboolaManager.setSourceType(TaboolaManager.SourceType.TEXT);
                taboolaManager.setPosition(TaboolaManager.Position.BELOW_ARTICLE);
                taboolaManager.getRecommendationsTask(article, TaboolaManager.RaccomandationType.VIDEO);
            } else {
                try {
                    mSpiceManagerUncached.addListenerIfPending(Detail.class, url.hashCode(),
                            new DetailRequestListener(url, article));
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            if(taboolaManager!=null) {
                taboolaManager.setSourceType(TaboolaManager.SourceType.TEXT);
                taboolaManager.setPosition(TaboolaManager.Position.BELOW_ARTICLE);
                // Without an Article, recommendations are requested for the base URL string
                // instead.
                taboolaManager.getRecommendationsTask(mDetailUrl.baseUrl.toString(), TaboolaManager.RaccomandationType.VIDEO);
            } else {
                try {
                    mSpiceManagerUncached.addListenerIfPending(Detail.class, url.hashCode(),
                            new DetailRequestListener(url, article));
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Metodo ausiliario per la creazione della richiesta di "{@link it.milato.repubblica.it.android.models.display.Article} video"
     *
     * @param url Url del video.
     */
    private void enqueVideoRequest(@NotNull String url) {
        // Delegates with no original object, so the resulting video Article carries none.
        enqueVideoRequest(url, null);
    }
    /**
     * Uses the second-to-last path segment as the video code: x/y/123/z.html splits into four
     * parts and gives 123, while a URL with two parts or fewer gives an empty code. The request is
     * attached only when the fast search URL parses and its parameter map is non-empty; the
     * listener starts it if none with the same hash is pending.
     */
    private void enqueVideoRequest(@NotNull String url, Serializable originalObject) {
        String code = "";
        String[] parts = url.split("/");
        if(parts.length > 2) {
            code = parts[parts.length-2];
        }
        String videoUrl = "http://video.repubblica.it/php/services/fast_search.php?id=" + code;

        RetrofitUrl retrofitUrl = RetrofitUrl.parseFrom(videoUrl);
        Map<String, String> mapParameters = Functions.getUrlParameters(videoUrl);
        if (retrofitUrl != null && !mapParameters.isEmpty()) {
            mSpiceManager.addListenerIfPending(
                    Response.class, Functions.generateUrlHashCode(retrofitUrl, mapParameters),
                    new FastSearchRequestListener(retrofitUrl, mapParameters, originalObject));
        }
    }

    /**
     * Metodo ausiliario per la creazione della richiesta dei "Top Reads".
     */
    private void enqueTopReadsRequest() {
        // Needs both the service found in onContainerRequestComplete and its section feed URL;
        // without either, no top reads load. It goes through the cached path with the
        // OTHER_ARTICLES hint and no query parameters.
        if (mTopReadService != null) {
            RetrofitUrl url = mTopReadService.getSectionFeedUrl();
            if (url != null) {
                mTopReadsRequest = Functions.fromRetrofitUrl(new ArticleMapTopReadsRequest(mTopReadService, url, true), ArticleMap.class, url, Collections.<String, String>emptyMap());
                enqueCachedRequest(RequestHint.OTHER_ARTICLES, mTopReadsRequest, new ArticleMapTopReadsRequestListener(this.mTopReadsRequest));
            }
        }
    }

    /**
     * Metodo ausiliario per creare la richiesta di "{@link it.milato.repubblica.it.android.models.detail.RelatedStory}".
     * @param detail Detail già in possesso.
     */
    private void enqueRelatedStoryRequest(@NotNull Detail detail) {
        // Related stories are fetched from the detail's storyHref with file content.json, uncached
        // and with the INDEPENDENT_NO_LOADING hint. The listener keeps the detail, so the event it
        // posts names the detail the stories belong to.
        RetrofitUrl url = new RetrofitUrl(detail.storyHref, "content.json");
        mRelatedStoryRequest = Functions.fromRetrofitUrl(new RelatedStoryContainerRequest(url), RelatedStoryContainer.class, url, Collections.<String, String>emptyMap());
        enqueUncachedRequest(RequestHint.INDEPENDENT_NO_LOADING, mRelatedStoryRequest, new RelatedStoryRequestListener(detail, mRelatedStoryRequest));

    }

    private void enqueAdvMastHead(@NotNull Config config, @NotNull DetailType type) {
        enqueAdvMastHead(config, type, null);
    }
    /**
     * Builds an empty Article whose contentUrl is the ad URL for the detail type (and content URL,
     * when given) with layout advMastHead, stores it in the shared mAdvMasthead field, and posts
     * it one second later. The runnable reads the field when it runs, so a second call within that
     * second makes both posts carry the newer placeholder.
     */
    private void enqueAdvMastHead(@NotNull Config config, @NotNull DetailType type, @Nullable String urlOfContent) {
        String urlAdv = Functions.getAdvMastHeadUrlFromType(config, type, urlOfContent);
        mAdvMasthead = Article.getEmptyArticle();
        mAdvMasthead.contentUrl = urlAdv;
        mAdvMasthead.layout = LayoutType.advMastHead;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                SynBusProvider.getBus().post(new AdvMastHeadArticleQueriedEvent(mAdvMasthead));
            }
        }, 1000);
    }

    private void enqueAdvBigRectangle(@NotNull Config config, @NotNull DetailType type) {
        enqueAdvBigRectangle(config, type, null);
    }
    /**
     * Same pattern as the masthead, for the big rectangle placeholder with layout advBigRectangle
     * and the field mAdvBigRectangle.
     */
    private void enqueAdvBigRectangle(@NotNull Config config, @NotNull DetailType type, @Nullable String urlOfContent) {
        String urlAdv = Functions.getAdvBigrectangleUrlFromType(config, type, urlOfContent);
        mAdvBigRectangle = Article.getEmptyArticle();
        mAdvBigRectangle.contentUrl = urlAdv;
        mAdvBigRectangle.layout = LayoutType.advBigRectangle;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                SynBusProvider.getBus().post(new AdvBigRectangleQueriedEvent(mAdvBigRectangle));
            }
        }, 1000);
    }

    @Override
    public void onInterstitialEnd() {
        // The flag is set before loading, so any later enqueArticlesRequests goes straight to the
        // content.
        advLoaded = true;
        loadContentFragment(mContainer);
    }

    /**
     * Metodo ausiliario per il caricamento dei parametri nel coponente interno Fragment.
     * @param container La classe Container.
     */
    private void loadContentFragment(@NotNull Container container) {
        // With a URL, video URLs queue video ads and the fast search lookup, web-content URLs open
        // in DetailWebUrlFragment, and anything else goes through enqueDetailRequest. With an
        // Article and no URL, video and extra related types open directly, and otherwise only the
        // ultimora layout opens a fragment. The cannot-open toast appears only when both are null.
        boolean handled = false;
        if (mDetailUrl != null) {
            if (Functions.isVideoUrl(mDetailParameterUrl)) {
                enqueAdvMastHead(container.config, DetailType.VIDEO);
                enqueAdvBigRectangle(container.config, DetailType.VIDEO);
                //Con il link non posso sapere l'id dell'articolo e quindi mi salvo il link con cui arrivo al WS
                enqueVideoRequest(mDetailParameterUrl);
            } else if(Functions.isWebContent(mDetailParameterUrl)){
                replaceContentWithHistory(DetailWebUrlFragment.newInstance(mDetailParameterUrl));
                setArticlesAreReady();
            } else if (mDetailUrl != null) {
                enqueDetailRequest(mDetailUrl, mDetailArticle);
            }
        }

        if (mDetailArticle != null) {
            if (mDetailUrl == null) {
                switch (mDetailArticle.relatedType){
                    case video:
                        replaceContentWithHistory(VideoFragment.newInstance(mDetailArticle, mTopReadArticles));
                        // The old placeholders are cleared before the video ads are rebuilt for
                        // this article.
                        mAdvBigRectangle = null;
                        mAdvMasthead = null;
                        enqueAdvMastHead(container.config, DetailType.VIDEO);
                        enqueAdvBigRectangle(container.config, DetailType.VIDEO);
                        setArticlesAreReady();
                        handled = true;
                        break;
                    case extra:
                        replaceContentWithHistory(DetailWebUrlFragment.newInstance(mDetailArticle.contentUrl));
                        // Web extras get no ad placeholders at all; both fields stay null.
                        mAdvBigRectangle = null;
                        mAdvMasthead = null;
                        setArticlesAreReady();
                        handled = true;
                        break;
                    default:
                        break;
                }

                // Only the ultimora layout is handled here; any other layout leaves the current
                // content unchanged.
                if(!handled) {
                    switch (mDetailArticle.layout) {
                        case ultimora:
                            replaceContentWithHistory(DetailUltimoraFragment.newInstance(mDetailArticle));
                            setArticlesAreReady();
                            break;
                        default:
                            break;
                    }
                }
            }
        } else {
            if (mDetailUrl == null) {
                hideLoading();
                Toast.makeText(this, R.string.error_cantopendetail, Toast.LENGTH_SHORT).show();
            }
        }

        populateActionBar();
    }

    /**
     * Inflates the player into audio_player_container and wires its controls. The toggle pauses or
     * resumes the service and then syncs the view. The seek bar seeks only when fromUser is true,
     * so the timer's own setProgress calls are never sent back to the player.
     */
    private void addAudioPlayer() {
        audioPlayerLayout = getLayoutInflater().inflate(R.layout.audio_player, null);
        ViewGroup container = (ViewGroup)findViewById(R.id.audio_player_container);
        container.addView(audioPlayerLayout);
        if (getAudioPlayButton()!=null)
            getAudioPlayButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getAudioPlayButton().isChecked()) {
                        getPlayer().unPausePlayer();
                    } else {
                        getPlayer().pausePlayer();
                    }
                    updatePlayerViewState();
                }
            });
        if (getAudioSeekbar()!=null)
        getAudioSeekbar().setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (getPlayer()!=null && fromUser)
                {
                    getPlayer().setCurrentPosition(progress);
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }
    /**
     * Nulling the layout makes the getters return null. The seek bar loop then ends at its next
     * tick, and the menu handler can add a new player later.
     */
    private void removeAudioPlayer() {
        ViewGroup container = (ViewGroup)findViewById(R.id.audio_player_container);
        container.removeView(audioPlayerLayout);
        audioPlayerLayout = null;
    }

    /**
     * FAST: metodo effettuato quando il TagWall richiama il click su un tag.
     * @param event Evento Otto dotato di tag.
     */
    @Subscribe
    public void tagClicked(TagClickedEvent event) {
        // A tag tap anywhere on the bus opens the matching screen through
        // Functions.openActivityFromTagClick.
        Functions.openActivityFromTagClick(this, event.tag);
    }

    @Override
    protected boolean showUpdateDialog() {
        // Live URLs skip the update dialog and leave the rest to the base class.
        if(checkIfIsLive()) //Per le dirette non devo mostrare il dialog
            return false;
        else
            return super.showUpdateDialog();
    }


    /**
     * Metodo chiamato al onResume iniziale.
     */
    @Override
    public void onResume() {
        // App-start tracking runs before super.onResume, with separate codes for deep link and
        // push; both flags were set in onCreate or onNewIntent.
        if(mIsDeepLinking) {
            // Intent con deeplinking facciamo lo start tracking
            RepubblicaApplication.getInstance().trackApplicationStart(getApplicationContext(), 2);
        }
        if(mIsFromPush) {
            RepubblicaApplication.getInstance().trackApplicationStart(getApplicationContext(), 1);
        }
        super.onResume();

        // Registered only while resumed, to match the unregister in onPause, so the @Subscribe and
        // @Produce methods here are live only in that window.
        SynBusProvider.getBus().register(this);
    }

    @Override
    public void onPause() {
        SynBusProvider.getBus().unregister(this);
        // Cancels the related-story request and closes the loadArticles gate, so any later
        // enqueArticlesRequests call without a new intent does nothing.
        if(mRelatedStoryRequest!=null)
            cancelUncachedRequest(this.mRelatedStoryRequest);
        loadArticles = false;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Unbinding here covers a destroy that was not preceded by a back press.
        unbindAudioService();
        super.onDestroy();
    }

    /**
     * Unbinds the player only when binding succeeded; a failure to unbind is ignored.
     */
    private void unbindAudioService() {
        try {
            if (serviceBound) {
                unbindService(audioConnectionListener);
                // Cleared so that, of the calls from onBackPressed and onDestroy, only the first
                // actually unbinds.
                serviceBound = false;
            }
        }catch(Exception e){

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_detail, menu);
        MenuItem audioContentMenuItem = menu.findItem(R.id.menu_detail_audio_item);
        // The audio item is shown only when there is audio content. It is then pinned to the
        // action bar, and its icon mirrors audioContentIsPlaying.
        audioContentMenuItem.setVisible(hasAudioContent);
        if (hasAudioContent) {
            audioContentMenuItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
            audioContentMenuItem.setIcon(audioContentIsPlaying ? R.drawable.audio_close : R.drawable.audio);

            // The overlay is shown one second later, at most once per instance, and only while
            // SharedPreferencesManager allows it; each showing updates the stored count.
            if (SharedPreferencesManager.checkShowAudioOverlay(this)&& !shownAudioOverlay) {
                shownAudioOverlay = true;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        SharedPreferencesManager.updateShowAudioOverlayCount(DetailActivity.this);
                        showAudioOverlay();
                    }
                }, 1000);
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs before each menu display, so the profile and subscription titles follow the current
        // login state; a null profile is passed on as it is.
        UserProfile userProfile = RepubblicaApplication.getInstance().getUserProfile();

        MenuItem item = menu.findItem(R.id.menu_detail_profile);
        item.setTitle(Functions.getLoginTitleId(userProfile));

        item = menu.findItem(R.id.menu_detail_subscription);
        item.setTitle(Functions.getSubscriptioTitleId(userProfile));

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        Bundle bundle = new Bundle();
        switch (item.getItemId()) {
            //Chiude il dettaglio
            case android.R.id.home:
                // A screen opened from a push also opens home before it finishes.
                if (Functions.checkIfFromPush(this.getIntent())) {
                    Functions.backToHome(this);
                }
                finish();
                break;
            case R.id.menu_detail_refresh_item:
                // Refresh reloads through onDetailInteraction with the raw URL.
                onDetailInteraction(mDetailParameterUrl);
                break;
            case R.id.menu_detail_save:
                saveDetail();
                break;
            case R.id.menu_detail_audio_item:
                // Example: the first tap on a page with audio sets the flag true, adds the player
                // and plays audioContent. A second tap sets it false, removes the player and stops
                // playback. Without audio content, any existing player is removed.
                audioContentIsPlaying = !audioContentIsPlaying;
                item.setIcon(audioContentIsPlaying ? R.drawable.audio_close : R.drawable.audio);
                if (hasAudioContent && audioPlayerLayout == null) {
                    addAudioPlayer();
                    BasePlayerItem playerItem = new BasePlayerItem();
                    playerItem.setTitle(audioContent.title);
                    playerItem.setSource(audioContent.href);
                    getPlayer().playPlayer(playerItem);
                }
                if (!hasAudioContent || !audioContentIsPlaying) {
                    if (audioPlayerLayout!=null) {
                        removeAudioPlayer();
                        getPlayer().stopPlayer();
                    }
                }
                break;
            case R.id.menu_detail_profile:
                //Richiamo l'activity del profilo
                Intent intent = new Intent(this, ProfiloActivity.class);
                startActivity(intent);
                break;
            case R.id.menu_detail_login:
            case R.id.menu_detail_subscription:
                //Richiamo l'activity del profilo web
                intent = new Intent(this, ProfiloWebActivity.class);

                // Both items open ProfiloWebActivity and differ only in the landing_url extra.
                if(item.getItemId() == R.id.menu_detail_subscription) {
                    bundle.putString("landing_url", "INFO_SUBSCRIPTION_PAGE");
                } else {
                    bundle.putString("landing_url", "PERSONAL_DATA_PAGE");
                }

                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case R.id.menu_detail_share:
            case R.id.menu_detail_share_item:
                share();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }


    /**
     * Builds a still image of the screen. The decor view is captured, and getStatusBarHeight's
     * value is cut from its top: on a 1920 px screen with a 75 px status bar, the bitmap starts at
     * y 75 and is 1845 px high. A placeholder is pushed right by the audio item's screen x. The
     * action bar is hidden without animation, and a tap on the overlay or on the dont-show-again
     * button hides it.
     */
    private void showAudioOverlay() {
        View anchor = findViewById(R.id.menu_detail_audio_item);
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        int anchorX = location[0];
        int anchorY = location[1];
        // obtain an instance of the root view
        View rootView = getWindow().getDecorView().getRootView();
        rootView.setDrawingCacheEnabled(true);
        Bitmap background = Bitmap.createBitmap(rootView.getDrawingCache());
        background = Bitmap.createBitmap(background, 0, getStatusBarHeight(this),background.getWidth(), background.getHeight() - getStatusBarHeight(this) );
        rootView.setDrawingCacheEnabled(false);

        View layoutView = LayoutInflater.from(this).inflate(R.layout.overlay_audio_content_explenation, null);
        ImageView screenshot = (ImageView)layoutView.findViewById(R.id.pageScreenshot);
        screenshot.setImageBitmap(background);
        View mPopView = layoutView.findViewById(R.id.dontShowAgainButton);
        mPopView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferencesManager.dontShowAudioOverlay(getApplicationContext());
                hideAudioOverlay();
            }
        });
        View audioPlaceholder = layoutView.findViewById(R.id.audioPlaceholder);
        // Creating a new RelativeLayout Params object
        RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        relativeParams.setMargins(anchorX, 0, 0, 0);
        relativeParams.addRule(RelativeLayout.CENTER_VERTICAL);
        audioPlaceholder.setLayoutParams(relativeParams);

        disableShowHideAnimation(getActionBar());

        getActionBar().hide();
        RelativeLayout overlay = (RelativeLayout)findViewById(R.id.overlay);
        overlay.setVisibility(View.VISIBLE);
        overlay.addView(layoutView);
        overlay.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideAudioOverlay();
            }
        });
    }

    /**
     * Undoes showAudioOverlay: shows the action bar again, hides the overlay and drops its child
     * views so a later showing starts empty.
     */
    private void hideAudioOverlay() {
        getActionBar().show();
        RelativeLayout overlay = (RelativeLayout)findViewById(R.id.overlay);
        overlay.setVisibility(View.GONE);
        overlay.removeAllViews();
    }

    /**
     * With a URL, a premium article shares the mobile form of the base URL and anything else
     * shares the base URL. With only an Article, it shares uniqueUrl, unless uniqueUrl is empty,
     * articleId is set and a referrer URL exists; then it builds a slug from the epithet. Example:
     * "Ciao, mondo 2!" becomes "Ciao mondo ", then "ciao-mondo-", giving referrer/ciao-mondo-/id.
     */
    public String getShareUrl() {
        String shareUrl =  "";
        if(mDetailUrl != null) {
            if(mDetailArticle !=null && mDetailArticle.isPremium) {
                shareUrl = Functions.convertWebToMobileUrl(mDetailUrl.baseUrl);
            } else {
                shareUrl = mDetailUrl.baseUrl;
            }
        } else if(mDetailArticle != null) {
            // Ricavo dall'occhiello un componente dell'url con sole lettere e trattini
            if(TextUtils.isEmpty(mDetailArticle.uniqueUrl) && !TextUtils.isEmpty(mDetailArticle.articleId)) {
                if(!TextUtils.isEmpty(mDetailArticle.service.getReferrerUrl())) {
                    String urlComponent = Html.fromHtml(mDetailArticle.epithet).toString()
                            .replaceAll("[^a-zA-Z\\s]", "")
                            .replace(" ", "-")
                            .toLowerCase();
                    return mDetailArticle.service.getReferrerUrl() + "/" + urlComponent + "/" + mDetailArticle.articleId;
                }
            } else {
                return mDetailArticle.uniqueUrl;
            }
        }
        return shareUrl;
    }

    /**
     * Hands the URL to SynUtility.sharePlainText. When Facebook is chosen, a ShareDialog is shown
     * and its outcome returns through callbackManager; a share is logged to Answers only on
     * success.
     */
    private void share() {
        String  shareUrl = getShareUrl();
        Log.e("Share", shareUrl);
        if (!TextUtils.isEmpty(shareUrl)) {
            SynUtility.sharePlainText(this, shareUrl, new SynUtility.ShareWithFacebookListener() {
                @Override
                public void shareWithFacebook(String url) {
                    ShareLinkContent content = new ShareLinkContent.Builder()
                            .setContentUrl(Uri.parse(url))
                            .build();
                    final ShareDialog shareDialog = new ShareDialog(DetailActivity.this);
                    shareDialog.show(content, ShareDialog.Mode.AUTOMATIC);

                    shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
                        @Override
                        public void onSuccess(Sharer.Result result) {
                            AnswersUtils.logShare(AnswersUtils.ShareMethod.Facebook, mDetail != null ? mDetail.title : "", getAnswersContentType(), getShareUrl());
                        }

                        @Override
                        public void onCancel() {
                            Log.e("CANCEL", "cancel");
                        }

                        @Override
                        public void onError(FacebookException error) {
                            Log.e("Error", error.getMessage());
                        }
                    });
                }
            });
        } else {
            Log.w(this, "Trying to share but Url was null.");
        }
    }

    @Override
    public void onDetailInteraction(String url) {
        // mDetailUrl is replaced first, even for a video URL; mDetailParameterUrl changes only on
        // the video path.
        mDetailUrl = Functions.fromDetailUrlToRetrofitUrl(url);

        if(Functions.isVideoUrl(url)){
            mDetailParameterUrl = url;
            enqueVideoRequest(url);
        } else if (mDetailUrl != null) {
            enqueDetailRequest(mDetailUrl, null);
        } else {
            Toast.makeText(this, R.string.error_cantopendetail, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onChangeActivityTitle(String newTitle)
    {
        // The title is also stored in activityTitle, which trackSaveArticle reads.
        activityTitle = newTitle;
        setCustomActionBarTitoloCentraleSezioniLeft(newTitle);
    }

    /**
     * Makes the article current, using its contentUrl as both the raw and the parsed URL, then
     * calls refreshArticlesNoLoadingNoContainer.
     */
    private void reloadWith(Article article){
        mDetailArticle = article;
        mDetailParameterUrl = article.contentUrl;
        mDetailUrl = Functions.fromDetailUrlToRetrofitUrl(mDetailParameterUrl);
        refreshArticlesNoLoadingNoContainer();
    }

    @Override
    public void onDetailInteraction(Article article) {
        // A top-read item reloads in place. A recommendation of ORGANIC origin is reported as
        // clicked and opened as a video through fast search; the TaboolaArticle is kept so that
        // video ads get queued. A recommendation of any other origin opens in a browser. Anything
        // else is treated as a related item and chosen by relatedType. Each case records its
        // sender for tracking.
        if (article.layout == LayoutType.topReads) {
            reloadWith(article);
            mRepubblicaAnalyticsSender = "top_read";
        } else if( article.layout == LayoutType.taboola && article.originalObject!=null){
            mRepubblicaAnalyticsSender = "taboola";
            TaboolaArticle taboolaArticle = (TaboolaArticle)article.originalObject;
            if (taboolaArticle.getOrigin().equals(TaboolaArticle.OriginType.ORGANIC)) {
                TaboolaManager.notifyClickTask(taboolaArticle.getUrl());
                mDetailUrl = Functions.fromDetailUrlToRetrofitUrl(article.contentUrl);
                mDetailParameterUrl = article.contentUrl;
                enqueVideoRequest(mDetailParameterUrl, article.originalObject);
            } else {
                //Apro l'url nel browser
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(taboolaArticle.getUrl()));
                // Without a default browser the intent is still started with no component set, so
                // the system resolves it.
                ComponentName componentName = RepubblicaApplication.getDefaultBrowser(this, taboolaArticle.getUrl());
                if (componentName != null) {
                    browserIntent.setComponent(componentName);
                } else {
                    Log.e("BROWSER", "no browser found");
                }
                startActivity(browserIntent);
            }
        } else {
            mRepubblicaAnalyticsSender = "related";
            switch (article.relatedType) {
                case video:
                    // Video and extra items open at once without a new detail request; article and
                    // photo items go through a full reload.
                    replaceContentWithHistory(VideoFragment.newInstance(article, mTopReadArticles));
                    setArticlesAreReady();
                    break;
                case extra:
                    replaceContentWithHistory(DetailWebUrlFragment.newInstance(article.contentUrl));
                    setArticlesAreReady();
                    break;
                case article:
                case photo:
                    reloadWith(article);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Metodo sovrascritto del BACK.
     * Se il fragment presente è un DetailWebFragment allora richiama il metodo interno "{@link DetailWebUrlFragment#goBackIfPossible};"
     * per vedere se è possibile tornare indietro ad una o più pagine.
     */
    @Override
    public void onBackPressed() {
        // Playback stops and the service is unbound before any navigation, even when a web
        // fragment only steps back one page.
        if(getPlayer()!=null && getPlayer().isPlaying())
        {
            getPlayer().stopPlayer();
        }
        unbindAudioService();
        FragmentManager manager = getSupportFragmentManager();
        // Web and paywall fragments get the first chance. When goBackIfPossible returns false,
        // their history is used up and the activity goes back normally.
        if(manager.findFragmentById(R.id.content_frame) instanceof DetailWebUrlFragment) {
            DetailWebUrlFragment w = (DetailWebUrlFragment)manager.findFragmentById(R.id.content_frame);
            hideLoading();
            if(!w.goBackIfPossible()) {
                super.onBackPressed();
            }
        } else if(manager.findFragmentById(R.id.content_frame) instanceof DetailWebPaywallFragment) {
            DetailWebPaywallFragment w = (DetailWebPaywallFragment)manager.findFragmentById(R.id.content_frame);
            hideLoading();
            if(!w.goBackIfPossible()) {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void finish() {
        // Every finish stops playback, including the delayed finish after a failed detail load and
        // the redirect to a live screen.
        if(getPlayer()!=null)
            getPlayer().stopPlayer();
        super.finish();
    }

    /**
     * Metodo che gestisce il salvataggio nel DB del dettaglio corrente.
     */
    private void saveDetail() {
        // Saving works only for an article fragment with a known URL; the stored key is base URL,
        // slash, file path, so x/y with content.json gives x/y/content.json. Every other case
        // shows the cannot-save toast.
        boolean saved = false;
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        if (fragment instanceof DetailArticleFragment) {
            DetailArticleFragment detailArticleFragment = (DetailArticleFragment)fragment;
            byte[] imageByte = detailArticleFragment.getImageByte();
            if (mDetailUrl != null) {
                String url = mDetailUrl.baseUrl + "/" +  mDetailUrl.filePath;
                OrmHelper ormInstance = OrmHelper.getInstance(this);
                ormInstance.addSavedArticle(SavedDetail.newInstance(imageByte, detailArticleFragment.mDetail, url));
                // Traccio il salvataggio del dettaglio
                trackSaveArticle();
                saved = true;
                Toast.makeText(this,R.string.activity_detail_articolosalvato, Toast.LENGTH_SHORT).show();
            }
        }
        if (!saved) {
            Toast.makeText(this, R.string.error_cantsave_detail, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Richiede un cambiamento di stato per questa specifica istanza della Homepage.
     * La sua implementazione fa in modo che la richiesta di {@link it.milato.repubblica.it.android.models.display.ArticleMap} vada a buon fine.
     */
    @Override
    protected void setArticlesAreReady() {
        // Sets the ready flag directly and starts the dependent requests. It runs after each
        // content change, so each change may enqueue its own related-story request.
        mArticlesAreReady = true;
        // Faccio partire le richieste che dipendono dagli articoli.
        enqueOtherAsyncRequests();
    }

    /**
     * Richiede un cambiamento di stato alle istanze di {@link android.app.Activity}.
     * La sua implementazione cambia il fragment corrente per mettere quello per la "connessione persa".
     */
    @Override
    public void connectionLost() {
        super.connectionLost();
        hideLoading();
        FragmentManager fm = getSupportFragmentManager();
        // The fragment is looked up by its tag, so repeated calls do not stack new
        // NoConnectionFragments.
        NoConnectionFragment fragment = (NoConnectionFragment)fm.findFragmentByTag(NoConnectionFragment.TAG);
        if(fragment==null)
            replaceContent(NoConnectionFragment.newInstance(), NoConnectionFragment.TAG);
    }

    /**
     * @return la sorgente (cartaceo o digitale) da utilizzare per il tracking.
     */
    public WebTrekkUtils.Source getSourceFortracking() {
        // Only the current Article's flag counts here; mIsPremium alone does not make the source
        // CARTACEO.
        return  (mDetailArticle != null && mDetailArticle.isPremium)?WebTrekkUtils.Source.CARTACEO:WebTrekkUtils.Source.DIGITALE;
    }

    /**
     * Metodo ausiliario per il recupero dell'id da utilizzare durante il tracciamento.
     * @return una stringa con l'id proveniente dall'url dell'articolo.
     */
    public String getArticleIdForTracking() {
        // Prefers the raw URL. Since it starts as an empty string, the Article branch runs only
        // after it was set to null; that branch takes uniqueUrl for videos and contentUrl
        // otherwise.
        return mDetailParameterUrl != null ? WebTrekkUtils.getArticleId(mDetailParameterUrl) :
                (mDetailArticle != null ? (RelatedType.video.equals(mDetailArticle.relatedType)? WebTrekkUtils.getArticleId(mDetailArticle.uniqueUrl): WebTrekkUtils.getArticleId(mDetailArticle.contentUrl)) : "");

    }
    public String getArticleUrlForTracking() {
        // This getter also has a side effect: a premium Article sets mIsPremium, which then also
        // affects populateActionBar and isPremiumContent. Premium URLs are turned into web form
        // and then into mobile form.
        if (mDetailArticle != null && mDetailArticle.isPremium)
            mIsPremium = true;
        return mDetailParameterUrl != null ? (mIsPremium ? Functions.convertWebToMobileUrl(Functions.convertRepubblicaUrlToWeb(mDetailParameterUrl)) :
                Functions.convertRepubblicaUrlToWeb(mDetailParameterUrl)) :
                (mDetailArticle != null ? (RelatedType.video.equals(mDetailArticle.relatedType)?
                        Functions.convertRepubblicaUrlToWeb(mDetailArticle.uniqueUrl): (mDetailArticle.isPremium ? Functions.convertWebToMobileUrl(Functions.convertRepubblicaUrlToWeb(mDetailArticle.contentUrl)): Functions.convertRepubblicaUrlToWeb(mDetailArticle.contentUrl))) : "");
    }

    /**
     * Metodo ausiliario per il recupero dell'id da utilizzare durante il tracciamento.
     * @return una stringa con l'id proveniente dall'url dell'articolo.
     */
    public String getArticleIdForTracking(String url) {
        return url != null ? WebTrekkUtils.getArticleId(url) : "";
    }

    /**
     * Metodo di tracciamento della pagina corrente per Webtrekk.
     */
    private void trackSaveArticle() {
        // Uses the title stored by onChangeActivityTitle and the sender last stored by
        // onDetailInteraction.
        String actionName = WebTrekkUtils.getSalvataggioArticolo(this, getSourceFortracking(), activityTitle, getArticleIdForTracking());
        WebTrekkUtils.trackAction(this, actionName, WebTrekkUtils.getParametersWitnCK10AsLogged(this, mRepubblicaAnalyticsSender));
    }

    @Produce
    public TopReadArticlesChangedEvent topReadProvider(){
        return new TopReadArticlesChangedEvent(mTopReadArticles);
    }

    public boolean isPremiumContent() {
        // True for either source of the flag, the intent extra or the current Article.
        return mIsPremium || (mDetailArticle != null && mDetailArticle.isPremium);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This forwarding is what delivers share dialog results to the callback registered in
        // share.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    private class RelatedStoryRequestListener extends EnqueingPendingRequestListener<RelatedStoryContainer> {

        @Nullable private Detail mDetail;

        public RelatedStoryRequestListener(@Nullable Detail detail, @NotNull RequestHandle<RelatedStoryContainer> requestHandle) {
            // Built on the uncached manager with the handle that was enqueued, so the base
            // listener tracks this exact request.
            super(mSpiceManagerUncached, requestHandle);

            // Shadows the activity's mDetail and keeps the detail this request was made for, even
            // if another detail loads meanwhile.
            this.mDetail = detail;
        }

        /**
         * Riporta l'errore ricevuto dalla request di "RelatedStory".
         * @param spiceException Errore di SpiceManager.
         */
        @Override
        public void onRequestFailure(SpiceException spiceException) {
            Log.e(this, "Request Error.", spiceException);
        }

        /**
         * Callback dell'avvenuto scaricamento dei Related Story.
         * @param result Oggetto {@link RelatedStoryContainer} nel caso fosse valido.
         */
        @Override
        public void onRequestSuccess(RelatedStoryContainer result) {
            if (result != null) {
                // The stories are copied into a new list before posting, so a later response does
                // not change the list an earlier event carried.
                mRelatedStories = new ArrayList<>(result.getRelatedStories());
                SynBusProvider.getBus().post(new RelatedStoryListChangedEvent(mDetail, mRelatedStories));
            } else {
                Log.e(this, "The request returned a null object");
            }
        }
    }

    public class ArticleMapTopReadsRequestListener extends CacheValidatingPendingRequestListener<ArticleMap> {

        public ArticleMapTopReadsRequestListener(@NotNull RequestHandle<ArticleMap> requestHandle) {
            // Validates responses through the caching HTTP client, as part of the cached request
            // path used for top reads.
            super(mSpiceManager, RepubblicaApplication.cachingOkClient, requestHandle);
        }

        @Override
        public void onRequestFailureWithValidation(SpiceException spiceException) {
            Log.e(this, "Request Error.", spiceException);
        }

        @Override
        public void onRequestSuccessWithValidation(@Nullable ArticleMap articleMap) {
            if (articleMap != null) {
                // Only the TopReads entry of the map is used; a map without it still marks the
                // request ready.
                List<Article> articles = articleMap.map.get(Homepage.TopReads);
                if(articles != null) {
                    mTopReadArticles = new ArrayList<>(articles);
                    SynBusProvider.getBus().post(new TopReadArticlesChangedEvent(mTopReadArticles));
                }
                // Readiness is signalled only for a non-null map; a null result is logged and the
                // request stays pending.
                setRequestIsReady(RequestHint.OTHER_ARTICLES, mTopReadsRequest);
            } else {
                Log.e(this, "The request returned a null object");
            }
        }
    }

    /**
     * First step of the two-step video load: fast search turns the code into a Response, and
     * ArticleVideoDetailRequestListener then turns that into an Article. The original object
     * travels through both steps unchanged.
     */
    public class FastSearchRequestListener implements PendingRequestListener<Response> {

        @NotNull private final RetrofitUrl mRetrofitUrl;
        @NotNull private final Map<String, String> mMapParameters;
        @Nullable private final Serializable mOriginalObject;

        public FastSearchRequestListener (@NotNull RetrofitUrl retrofitUrl, @NotNull Map<String, String> mapParameters, Serializable originalObject) {
            mRetrofitUrl = retrofitUrl;
            mMapParameters = mapParameters;
            mOriginalObject = originalObject;
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            Log.e(this, "Request Error.", spiceException);
            // A fast search failure only shows a toast; the current content and loading state are
            // left as they are.
            Toast.makeText(DetailActivity.this, R.string.error_cantdownload_feed, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onRequestSuccess(@Nullable Response response) {
            if (response != null) {
                // The video-detail request key includes the response, so each video has its own
                // pending request.
                mSpiceManagerUncached.addListenerIfPending(
                        Article.class, "model.articleMap.videodetail." + response.hashCode(),
                        new ArticleVideoDetailRequestListener(response, mOriginalObject));
            }
        }

        @Override
        public void onRequestNotFound() {
            FastSearchRequest request = new FastSearchRequest(mRetrofitUrl, mMapParameters);
            // Restarts the search on the cached manager with the same hash key the enqueue used,
            // so a later addListenerIfPending call with that key can join this request while it is
            // still pending.
            mSpiceManager.execute(request, Functions.generateUrlHashCode(mRetrofitUrl, mMapParameters), -1L, new FastSearchRequestListener(mRetrofitUrl, mMapParameters, mOriginalObject));
        }
    }

    public class ArticleVideoDetailRequestListener implements PendingRequestListener<Article> {
        @NotNull private final Response mResponses;
        @Nullable private final Serializable mOriginalObject;

        public ArticleVideoDetailRequestListener (@NotNull Response responses, @Nullable Serializable originalObject) {
            mResponses = responses;
            mOriginalObject = originalObject;
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            hideLoading();
            Toast.makeText(DetailActivity.this, R.string.error_cantopendetail, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onRequestSuccess(@Nullable Article article) {
            if (article != null) {
                // The original object is copied onto the Article before the type check, so
                // VideoFragment receives it too.
                article.originalObject = mOriginalObject;
                if(article.originalObject instanceof TaboolaArticle) {
                    // Video ads are queued here only when the original object is a TaboolaArticle.
                    enqueAdvMastHead(mContainer.config, DetailType.VIDEO);
                    enqueAdvBigRectangle(mContainer.config, DetailType.VIDEO);
                }
                replaceContentWithHistory(VideoFragment.newInstance(article, mTopReadArticles));
                setArticlesAreReady();
            } else {
                Log.e(this, "The request returned a null object");
                hideLoading();
                Toast.makeText(DetailActivity.this, R.string.error_cantopendetail, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onRequestNotFound() {

            ArticleVideoDetailRequest request = new ArticleVideoDetailRequest(mResponses);
            // Uses the same key prefix and response hash as FastSearchRequestListener, so a join
            // and a fresh start refer to the same request.
            mSpiceManagerUncached.execute(request, "model.articleMap.videodetail." + mResponses.hashCode(), -1L, new ArticleVideoDetailRequestListener(mResponses, mOriginalObject));
        }
    }

    /**
     *
     * <p>{@link DetailRequest} Listener gestito da {@link SpiceManager}.</p>
     */
    private class DetailRequestListener implements PendingRequestListener<Detail> {

        /**
         * Keeps the url and article so that onRequestNotFound can start the request and hand the
         * same pair to the new listener.
         */
        @Nullable private Article article = null;
        @NotNull private RetrofitUrl url;

        public DetailRequestListener(@NotNull RetrofitUrl url, @Nullable Article article) {
            this.article = article;
            this.url = url;
        }

        /**
         * Richiamato se la request di {@link Detail} fallisce, quindi l'esito è negativo.
         * @param spiceException Oggetto {@link SpiceException} di SpiceManager.
         */
        @Override
        public void onRequestFailure(SpiceException spiceException) {
            // Two failures become a web page. A non-network RetrofitError with status 404 opens
            // the failing URL in DetailWebUrlFragment with the section as title. A
            // DetailNotJsonException opens the raw URL in web form. Everything else, including an
            // exception thrown while the error is inspected, shows the toast and finishes after
            // one second.
            try {
                boolean handled = false;
                if (spiceException.getCause() instanceof RetrofitError) {
                    RetrofitError error = (RetrofitError) spiceException.getCause();

                    if (error.getKind() != RetrofitError.Kind.NETWORK) {
                        if (error.getResponse().getStatus() == 404) {
                            if(mDetailArticle!=null)
                                setCustomActionBarTitoloCentraleSezioniLeft(Functions.capitalizeFirstLetter(mDetailArticle.service.section));
                            replaceContentWithHistory(DetailWebUrlFragment.newInstance(error.getUrl(), detailsExtra));
                            setArticlesAreReady();
                            handled = true;
                        }
                    }
                } else if (spiceException.getCause() instanceof DetailNotJsonException) {
                    String webUrl = mDetailParameterUrl.replace("repubblica://", "http://").replace("/content.json", "");

                    replaceContentWithHistory(DetailWebUrlFragment.newInstance(webUrl, detailsExtra));
                    setArticlesAreReady();
                    handled = true;
                }

                if (!handled) {
                    Log.e(this, "The request returned a null object");
                    hideLoading();
                    Toast.makeText(DetailActivity.this, R.string.error_cantopendetail, Toast.LENGTH_SHORT).show();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(DetailActivity.this !=null)
                                finish();
                        }
                    }, 1000);
                }
            } catch(Exception e) {
                Log.e(this, "The request returned a null object");
                hideLoading();
                Toast.makeText(DetailActivity.this, R.string.error_cantopendetail, Toast.LENGTH_SHORT).show();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(DetailActivity.this !=null)
                            finish();
                    }
                }, 1000);
            }
        }

        /**
         * Richiamato se la request di {@link Detail} va a buon fine, quindi l'esito è positivo.
         * @param detail Oggetto {@link Detail} che si è salvato a parte.
         */
        @Override
        public void onRequestSuccess(Detail detail) {
            Log.i(this, "onRequestSuccess");
            // mDetail is assigned even when the result is null.
            mDetail = detail;

            if (detail != null) {
                // Premium status comes from the Article when there is one, otherwise from
                // mIsPremium; premium content gets no ad placeholders.
                boolean isPremium;
                if(mDetailArticle != null) {
                    isPremium = mDetailArticle.isPremium;
                } else {
                    isPremium = mIsPremium;
                }

                if( detail.getType() == ContentType.articolo || detail.getType() == ContentType.def ) {
                    DetailArticleFragment fragment;
                    if(!isPremium)
                        enqueAdvMastHead(mContainer.config, DetailType.ARTICOLO, mDetailParameterUrl);
                    if(!isPremium)
                        enqueAdvBigRectangle(mContainer.config, DetailType.ARTICOLO, mDetailParameterUrl);
                    // Built with the top reads, related stories, recommendations and extras that
                    // are current at this moment.
                    fragment = DetailArticleFragment.newInstance(detail, isPremium, mTopReadArticles, mRelatedStories, mTaboolaRecommends, detailsExtra);
                    replaceContentWithHistory(fragment);
                } else if( detail.getType() == ContentType.foto ) {
                    if(!isPremium)
                        enqueAdvMastHead(mContainer.config, DetailType.FOTO);
                    if(!isPremium)
                        enqueAdvBigRectangle(mContainer.config, DetailType.FOTO);
                    GalleryFragment fragment = GalleryFragment.newInstance(detail, mTopReadArticles);
                    replaceContentWithHistory(fragment);
                } else if( detail.getType() == ContentType.diretta ) {
                    if(!isPremium)
                        enqueAdvMastHead(mContainer.config, DetailType.DIRETTA, mDetailParameterUrl);
                    if(!isPremium)
                        enqueAdvBigRectangle(mContainer.config, DetailType.DIRETTA, mDetailParameterUrl);
                    LiveTextualFragment fragment = LiveTextualFragment.newInstance(detail, mTopReadArticles);
                    replaceContentWithHistory(fragment);
                }

                // Runs for every non-null detail, including a type that matches none of the
                // branches and so changes no fragment.
                setArticlesAreReady();
            } else {
                Log.e(this, "The request returned a null object");
                hideLoading();
                Toast.makeText(DetailActivity.this, R.string.error_cantopendetail, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onRequestNotFound() {
            DetailRequest detailSpicerequest = new DetailRequest(url);
            mSpiceManagerUncached.execute(detailSpicerequest, url.hashCode(), -1L, new DetailRequestListener(url, article));
        }
    }

    /**
     * Metodo ausiliario per il player audio.
     * @return restituisce il componente principale in stile android "AudioPlayButton".
     */

    public ToggleButton getAudioPlayButton() {
        // Looked up on each call from the inflated layout; null while no player view is shown.
        return audioPlayerLayout!=null ?
        (ToggleButton)audioPlayerLayout.findViewById(R.id.play_btn) : null;
    }

    /**
     * Metodo ausiliario per il player audio.
     * @return restituisce il componente principale in stile android "AudioSeekbar".
     */
    public SeekBar getAudioSeekbar() {
        // Same lookup pattern for the seek bar; null while no player view is shown.
        return audioPlayerLayout != null ?
                (SeekBar) audioPlayerLayout.findViewById(R.id.playbackProgress) : null;
    }

    /**
     * Metodo ausiliario per il riferimento dell'oggetto restituito da audioPlayer.getService()
     * @return StreamPlayerService.
     */
    private StreamPlayerService getPlayer() {
        // Null before the service connects and after it disconnects, so every caller checks it or
        // works inside a try.
        return audioPlayer==null ? null : audioPlayer.getService();
    }

    /**
     * Implementazione di {@link it.milato.repubblica.it.android.services.audio.PlayerControlsFace}.
     */
    @Override
    public void onPlay() {
        // Called by the service once playback starts. It syncs the range and position and checks
        // the toggle, and it catches any exception thrown while doing so.
        try {
            updatePlayerView();
            if (getAudioPlayButton()!=null)
                getAudioPlayButton().setChecked(true);
            updatePlayerViewState();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Metodo di aggiornamento del PlayerView.
     */
    public void updatePlayerView() {
        // Setting the maximum to the duration lets the positions from getCurrentPosition go
        // straight into progress.
        if (getPlayer()!=null && getAudioSeekbar()!=null) {
            getAudioSeekbar().setMax(getPlayer().getDuration());
            getAudioSeekbar().setProgress(getPlayer().getCurrentPosition());
        }
    }

    /**
     * Metodo ausiliario di aggiornamento del PlayeView anche a stato attivo.
     */
    private void updatePlayerViewState() {
        // Acts only while the player is playing or paused: the toggle shows checked when playback
        // is not paused. An IllegalStateException from the player queries is ignored.
        if(audioPlayer!=null)
            try {
                if ((getPlayer().isPlaying() || getPlayer().isPausing())) {
                    if (getAudioPlayButton() != null) {
                        getAudioPlayButton().setChecked(!getPlayer().isPausing());
                        updatePlayerView();
                    }
                }
                getPlayer().isPlaying();
            }catch(IllegalStateException e){

            }
    }

    @Override
    public void onPlayerPaused() {
        if (getAudioPlayButton()!=null)
            getAudioPlayButton().setChecked(false);
        // Stopping the loop freezes the seek bar until onPlayerLoading restarts it.
        updatePlayerViewState();
        stopTimer();
    }

    @Override
    public void onPlayerStop() {
        removeAudioPlayer();
        audioContentIsPlaying = false;
        // invalidateOptionsMenu rebuilds the menu, so the audio icon resets now that
        // audioContentIsPlaying is false.
        invalidateOptionsMenu();
        updatePlayerViewState();
        stopTimer();
    }

    @Override
    public void onPlayerLoading() {
        // The only caller of startTimerIfNeeded, so seek bar polling starts when the player begins
        // loading.
        startTimerIfNeeded();
    }

    @Override
    public BasePlayerItem getPlayerItem() {
        // Returns no item; the item is instead given to playPlayer when the menu starts playback.
        return null;
    }

    /**
     * Per catturare l'intera {@link View} a runtime compreso della parte scrollata è necessario "disegnarlo" attraverso
     * un supporto {@link Bitmap}.
     * @param view Vista passata ad un metodo di catattura statico per ottenere uno screenshot della View voluta.
     * @return Oggetto {@link Bitmap} come rappresentazione del {@link View} catturato.
     */
    public static Bitmap getBitmapFromView(View view) {
        // Measures with UNSPECIFIED so the view takes its full wanted size, including any part
        // beyond the screen. It then lays the view out at that size and draws it into an ARGB_8888
        // bitmap of the same size; the layout call moves the view's bounds to the origin.
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(),Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.draw(canvas);
        return returnedBitmap;
    }

    /**
     * First calls setShowHideAnimationEnabled(false) by reflection on the concrete class. If that
     * fails, it reads the wrapped mActionBar field from the superclass and sets
     * mShowHideAnimationEnabled to false and mCurrentShowAnim to null directly.
     */
    public static void disableShowHideAnimation(ActionBar actionBar) {
        try {
            actionBar.getClass()
                    .getDeclaredMethod("setShowHideAnimationEnabled", boolean.class)
                    .invoke(actionBar, false);
        } catch (Exception e) {
            try {
                Field mActionBarField = actionBar.getClass()
                        .getSuperclass().getDeclaredField("mActionBar");
                mActionBarField.setAccessible(true);
                Object icsActionBar = mActionBarField.get(actionBar);
                Field mShowHideAnimationEnabledField = icsActionBar.getClass().getDeclaredField("mShowHideAnimationEnabled");
                mShowHideAnimationEnabledField.setAccessible(true);
                mShowHideAnimationEnabledField.set(icsActionBar, false);

                Field mCurrentShowAnimField = icsActionBar.getClass().getDeclaredField("mCurrentShowAnim");
                mCurrentShowAnimField.setAccessible(true);
                mCurrentShowAnimField.set(icsActionBar, null);
            } catch (Exception e1) {
                // nothing to do, which means this method will do absolutely nothing
            }
        }
    }

    private class StreamConnectionListener implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Binding completes asynchronously, so the binder arrives here some time after
            // onCreate. The activity then registers as the player face and enables the toggle if a
            // player view exists.
            audioPlayer = (StreamPlayerService.LocalBinder)service;
            getPlayer().setPlayerFace(DetailActivity.this);
            if (getAudioPlayButton()!=null)
                getAudioPlayButton().setEnabled(true);
            updatePlayerViewState();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // After a disconnect getPlayer returns null; the timer loop ends at its next tick and
            // the toggle is disabled.
            audioPlayer = null;
            if (getAudioPlayButton()!=null)
                getAudioPlayButton().setEnabled(false);
        }
    }
}
