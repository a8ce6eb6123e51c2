/*
 * Turns incoming Parse push broadcasts into a custom notification with share, read-later and close
 * buttons. onReceive parses the JSON payload into a PushNotification carrying a launch Intent,
 * then asks RoboSpice for the article detail behind the push URI. Depending on the result it
 * builds a rich or regular notification through RemoteViews and fills in the image with Picasso.
 * Button taps go back to the nested SwitchButtonListener as broadcasts. State is shared across
 * calls: a static instance, a one-second debounce flag and a static SpiceManager. createRichPush
 * must run before loadImageForNotification, because the latter reuses the views and notification
 * it stores.
 */
package it.milato.repubblica.it.android.receivers;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.PendingRequestListener;
import com.parse.ParseAnalytics;
import com.parse.ParsePushBroadcastReceiver;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import it.milato.repubblica.it.android.R;
import it.milato.repubblica.it.android.activities.ProfiloWebActivity;
import it.milato.repubblica.it.android.core.Functions;
import it.milato.repubblica.it.android.db.OrmHelper;
import it.milato.repubblica.it.android.models.RetrofitUrl;
import it.milato.repubblica.it.android.models.detail.Detail;
import it.milato.repubblica.it.android.models.detail.SavedDetail;
import it.milato.repubblica.it.android.spice.exceptions.DetailNotJsonException;
import it.milato.repubblica.it.android.spice.requests.DetailRequest;
import it.milato.repubblica.it.android.spice.services.RepubblicaUncachedSpiceService;
import it.milato.repubblica.it.android.utilities.NotificationManagerUtils;
import it.zenvolio.library.providers.SynPicassoProvider;

import java.io.ByteArrayOutputStream;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

import retrofit.RetrofitError;

/**
 * Estende il PushBroadcastReceiver implementato da parse.
 * Gestisce:
 * - showNotification di base
 * - showNotification customizzata
 * - eventuale onClick sui bottoni
 */

public class RepubblicaCustomReceiver extends ParsePushBroadcastReceiver
{

    /**
     * A single fixed id means each new push replaces the one already shown, and the close button
     * always cancels whatever is showing.
     */
    final public static int mNotificationId = 1;
    /**
     * Set to the receiver that handled the latest push; saveDetail reads its notificationIcon
     * through getInstance.
     */
    private static RepubblicaCustomReceiver instance = null;
    /**
     * Bitmap downloaded for the latest push by the DetailRequestListener target; stored with the
     * article when read-later is pressed.
     */
    public Bitmap notificationIcon;
    /**
     * Static debounce flag; while it is true, incoming pushes are not parsed. It is cleared one
     * second after being set.
     */
    public static boolean notResponding = false;
    /**
     * True when the push option is the external paywall; passed in the share intent so the shared
     * URL is converted.
     */
    public boolean isPremium = false;
    /**
     * Collapsed and expanded layouts of the last notification built; loadImageForNotification
     * loads the image into these same objects.
     */
    private RemoteViews mContentView, mExpandedContentView;
	NotificationCompat.Builder mBuilder;
    /**
     * Last notification posted; Picasso re-posts it under mNotificationId once the image has
     * loaded.
     */
    Notification notification;
    /**
     * Shared by all receiver instances; created and started lazily in createNewPushNotification.
     */
    static SpiceManager mSpiceManagerUncached;

    // Keys for the JSON pushNotification
    private static final String ALERT_KEY = "alert";
    private static final String TITLE_KEY = "title";
    private static final String URI_KEY = "uri";
    private static final String DATA_KEY = "data";
    public static final String IMG_KEY = "img";
    public static final String OPTION_KEY = "o";
    public static final String SOURCE_KEY = "s";
    public static final String CATEGORY_KEY = "category";

    public static final String OPTION_WEBVIEW = "wv";
    public static final String OPTION_INTERNAL_PAYWALL = "pi";
    public static final String OPTION_EXTERNAL_PAYWALL = "p";
    /**
     * Default when the payload has no option; it matches neither paywall value, so no paywall
     * handling applies.
     */
    private static final String OPTION_NONE = "option_none";
    public static final String SOURCE_NONE = "source_none";

    public static final String CATEGORY_NEWS = "news";
    public static final String CATEGORY_LINK = "link";

    /**
     * Extra keys written into the button PendingIntents and read back by SwitchButtonListener.
     */
    private static final String NOTIFICATION_EVENT_TYPE = "notification_event_type";
    private static final String NOTIFICATION_DETAIL = "notification_detail";
    private static final String NOTIFICATION_URL = "notification_url";

    private static final String NOTIFICATION_ISPREMIUM = "notification_isPremium";

    /**
     * Returns null until a push has been handled in this process.
     */
    public static RepubblicaCustomReceiver getInstance ()
    {
        return instance;
    }

    public RepubblicaCustomReceiver ()
    {
        super();
    }

    /**
     * Both branches are empty and super is not called, so this callback shows nothing;
     * notifications are built from onReceive instead.
     */
    @Override
    protected void onPushReceive (Context pContext, Intent pIntent)
    {
        // Non sono sicuro che questo metodo abbia un senso...così si skippano anche x i deeplink

        if (!NotificationManagerUtils.checkIfNotificationIsDisabled(pContext))
        {

        }
	}

    /**
     * Only when notifications are enabled is the broadcast passed to Parse and then parsed here;
     * otherwise it is dropped before either step.
     */
    @Override
    public void onReceive(final Context context, final Intent intent)
    {
        if (!NotificationManagerUtils.checkIfNotificationIsDisabled(context))
        {
            super.onReceive(context, intent);
            onPushReceived(context, intent);
        }
    }

    /**
     * Parses the payload and starts the notification. Analytics are tracked even when the push is
     * skipped by the debounce.
     */
    private void onPushReceived(Context context, Intent intent)
    {
        instance = this;
        // A push arriving within one second of the last parsed one is skipped, though it still
        // reaches the analytics call below.
        if (!notResponding)
        {
            notResponding = true;
            Handler notRespondingInterval = new Handler();
            notRespondingInterval.postDelayed(new Runnable()
            {
                @Override
                public void run ()
                {
                    notResponding = false;
                }
            }, 1000); // Aspetto 1 secondo prima di far partire una nuova onPushReceived.
            // Defaults are empty strings for the text fields, OPTION_NONE for the option and a
            // null source, so absent optional keys still leave usable values.
            String noImgUrl, noTitle, noAlert, noUri, noOpt, noSource, img, title, alert, uri, opt, source, category = null;
            noImgUrl = noTitle = noAlert = noUri = uri = alert = title = "";
            noOpt = OPTION_NONE;
            noSource = null;
            try
            {
                /**
                 * La risposta che arriva con una push notification è fatta in questo modo (magari non è scritta bene...è solo per capire):
                 * - Ha un object "data"
                 * - Che contiene un messaggio "alert" (contenuto della notifica), e un uri (.../latest... oppure un deeplink, e la option.
                 * - In opzione c'è la option ("wv", "pi", "p") e la source ("s": "s")
                 */
                JSONObject data = new JSONObject(intent.getExtras().getString("com.parse.Data"));
                Log.e("JSON", data.toString());

                // Some payloads wrap their fields in a nested "data" object; when present, every
                // lookup below reads from that inner object.
                if (data.has(DATA_KEY))
                {
                    data = data.getJSONObject(DATA_KEY);
                }
                if (data.has(OPTION_KEY))
                {
                    noOpt = data.getString(OPTION_KEY);
                }
                if (data.has(SOURCE_KEY))
                {
                    noSource = data.getString(SOURCE_KEY);
                }
                if (data.has(IMG_KEY))
                {
                    noImgUrl = data.getString(IMG_KEY);
                }
                if (data.has(CATEGORY_KEY))
                {
                    category = data.getString(CATEGORY_KEY);
                }

                /**
                 * Va a ciccare qui se non ci sono null perchè la notifica push dovrebbe avere un title e un alert
                 */
                noTitle = data.getString(TITLE_KEY);
                // getString throws when a key is absent, so a payload missing title or alert goes
                // to the catch and no notification is shown.
                noAlert = data.getString(ALERT_KEY);
                if (data.has(URI_KEY))
                {
                    // Spaces inside the URI are removed before any scheme rewriting.
                    noUri = data.getString(URI_KEY).replace(" ", "");
                }
                if (!TextUtils.isEmpty(noUri) && (noUri.contains("android-app://") || noUri.contains("repubblica://")))
                {
                    noUri = noUri.replace("android-app://it.milato.repubblica.it.android/repubblica/", "repubblica://");
                }

                uri = noUri.replace("http://", "repubblica://");
                title = noTitle;
                alert = noAlert;
                opt = noOpt;
                source = noSource;
                img = noImgUrl;

                Bundle mExtra = new Bundle();
                mExtra.putString(OPTION_KEY, opt);
                if (source != null)
                {
                    mExtra.putString(SOURCE_KEY, source);
                }
                // Only option "p" sets isPremium; option "pi" instead sends the tap to the paywall
                // activity through createIntentFromPush.
                isPremium = opt.equals(OPTION_EXTERNAL_PAYWALL);
                mExtra.putBoolean("vaschettaRplusflag", isPremium);
                Intent mIntent = createIntentFromPush(context, uri, mExtra, opt.equals(OPTION_INTERNAL_PAYWALL));
                PushNotification mItem = new PushNotification(title, alert, mIntent, img, category);
                createNewPushNotification(context, mItem);
            }
            catch (Exception e)
            {
                // Any failure while parsing or building, such as missing extras or bad JSON, is
                // logged, and no notification is posted.
                Log.e("JSON", "Unable to show push notification", e);
            }

        }

        // Runs for every push handled here, whether or not it was debounced.
        ParseAnalytics.trackAppOpenedInBackground(intent);

    }

    /**
     * The tap intent's data string is converted to a RetrofitUrl. When that gives a URL, the
     * detail is fetched and the notification is built in the listener. Otherwise a notification
     * without an article is built right away.
     */
    private void createNewPushNotification (Context context, PushNotification item)
    {
        RetrofitUrl mDetailUrl = Functions.fromDetailUrlToRetrofitUrl(item.getIntent().getDataString());
        if (mSpiceManagerUncached == null)
        {
            mSpiceManagerUncached = new SpiceManager(
                    RepubblicaUncachedSpiceService.class);
        }
        // The SpiceManager is created and started once and shared by all later pushes.
        if (!mSpiceManagerUncached.isStarted())
        {
            mSpiceManagerUncached.start(context);
        }

        if (mDetailUrl != null)
        {
            enqueArticlesRequests(context, item, mDetailUrl);
        }
        else
        {
            // createRichPush must come first, since it creates the views and notification that
            // loadImageForNotification fills. With a null target, notificationIcon is not updated.
            createRichPush(context, item, null, null);
            loadImageForNotification(context, item.getImage(), null);
        }
    }

    /**
     * Joins a pending detail request keyed by url.hashCode(). If none is pending, RoboSpice calls
     * onRequestNotFound, which starts one.
     */
    protected void enqueArticlesRequests (final Context context, final PushNotification item, RetrofitUrl url)
    {
        mSpiceManagerUncached.addListenerIfPending(Detail.class, url.hashCode(),
                new DetailRequestListener(context, item, url));
    }


    /**
     * Handles one push's detail request and decides between a rich notification and a regular one.
     */
    private class DetailRequestListener implements PendingRequestListener<Detail>
    {
        private Context context;
        private PushNotification item;
        @NotNull
        private RetrofitUrl url;
        /**
         * Copies the downloaded bitmap into the outer receiver's notificationIcon, or null on
         * failure, for saveDetail to store later.
         */
        private Target target = new Target()
        {
            @Override
            public void onBitmapLoaded (Bitmap bitmap, Picasso.LoadedFrom from)
            {
                notificationIcon = bitmap;
            }

            @Override
            public void onBitmapFailed (Drawable errorDrawable)
            {
                notificationIcon = null;
            }

            @Override
            public void onPrepareLoad (Drawable placeHolderDrawable)
            {
            }
        };

        public DetailRequestListener (Context context, PushNotification item,@NotNull RetrofitUrl url)
        {
            this.context = context;
            this.item = item;
            this.url = url;
        }

        /**
         * Both cause checks are empty, so every failure takes the same path. With an image, the
         * notification carries the URL but no article. Without one, it is a regular push.
         */
        @Override
        public void onRequestFailure (SpiceException ex)
        {
            if (ex.getCause() instanceof RetrofitError)
            {
            }
            else if (ex.getCause() instanceof DetailNotJsonException)
            {
            }
            if (item.getImage() != null)
            {
                // Se ho una url di immagine, allora devo comunque cercare e scaricare l'immagine e creare una notifica rich, ma con articolo nullo
                createRichPush(context, item, null, url);
                loadImageForNotification(context, item.getImage(), target);
            }
            else
            {
                // Nessuna immagine e nessun articolo. Push di base.
                createRegularPush(context, item);
            }
        }

        /**
         * A null detail gives a regular notification and skips image loading, even when the push
         * had an image.
         */
        @Override
        public void onRequestSuccess (Detail detail)
        {
            if (detail != null)
            {
                createRichPush(context, item, detail, url);
                loadImageForNotification(context, item.getImage(), target);
            }
            else
            {
                createRegularPush(context, item);
            }
        }

        /**
         * Called when no request with this key is pending. It executes a new DetailRequest whose
         * result goes to a fresh listener for the same push.
         */
        @Override
        public void onRequestNotFound ()
        {
            DetailRequest detailSpicerequest = new DetailRequest(url);
            // The cache key url.hashCode() with a duration of -1 is passed to the uncached
            // service.
            mSpiceManagerUncached
                        .execute(detailSpicerequest, url.hashCode(), -1L, new DetailRequestListener(context, item, url));
        }
    }


    /**
     * Uses the same layout but passes null detail and URL. The buttons still follow the category:
     * share only logs a warning, and read-later saves nothing.
     */
    public void createRegularPush (Context context, PushNotification pushNotification)
    {
        createRichPush(context, pushNotification, null, null);
    }


    /**
     * Builds both layouts with a placeholder image and wires the buttons to SwitchButtonListener
     * broadcasts. It then posts the notification under mNotificationId and stores the views and
     * notification in fields for the later image load.
     */
    public void createRichPush (Context context, PushNotification pushNotification, Detail mDetail, RetrofitUrl mDetailUrl)
    {
        // Assign contents to remote views.
        mExpandedContentView = new RemoteViews(context.getPackageName(),
                R.layout.view_notification_custom_expanded);
        mContentView = new RemoteViews(context.getPackageName(),
                R.layout.view_notification_custom);

        mExpandedContentView.setTextViewText(R.id.title_tv, pushNotification.getTitle());
        mContentView.setTextViewText(R.id.title_tv, pushNotification.getTitle());

        mExpandedContentView.setTextViewText(R.id.subtitle_tv, pushNotification.getAlert());
        mContentView.setTextViewText(R.id.subtitle_tv, pushNotification.getAlert());

        mContentView.setImageViewResource(R.id.notification_iv, R.drawable.placeholder);
        mExpandedContentView.setImageViewResource(R.id.notification_iv, R.drawable.placeholder);

        RetrofitUrl lastDetailUrl = mDetailUrl;
        Detail lastDetail = mDetail;


        // The three button intents end up with different category sets, so their PendingIntents
        // differ even though they share request code 0 and one receiver. FLAG_UPDATE_CURRENT swaps
        // in this push's extras.
        Intent shareClickedIntent = new Intent(context.getApplicationContext(), SwitchButtonListener.class);
        shareClickedIntent.addCategory(NotificationEventType.share.name());
        shareClickedIntent.putExtra(NOTIFICATION_EVENT_TYPE, NotificationEventType.share);
        shareClickedIntent.putExtra(NOTIFICATION_URL, lastDetailUrl);
        shareClickedIntent.putExtra(NOTIFICATION_ISPREMIUM, isPremium);
        PendingIntent pendingShareIntent = PendingIntent.getBroadcast(context, 0, shareClickedIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        Intent readLaterClickedIntent = new Intent(context.getApplicationContext(), SwitchButtonListener.class);
        readLaterClickedIntent.addCategory(NotificationEventType.readLater.name());
        readLaterClickedIntent.putExtra(NOTIFICATION_EVENT_TYPE, NotificationEventType.readLater);
        readLaterClickedIntent.putExtra(NOTIFICATION_DETAIL, lastDetail);
        readLaterClickedIntent.putExtra(NOTIFICATION_URL, lastDetailUrl);
        PendingIntent pendingReadLaterIntent = PendingIntent.getBroadcast(context, 0,
                readLaterClickedIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent closeClickedIntent = new Intent(context.getApplicationContext(), SwitchButtonListener.class);
        shareClickedIntent.addCategory(NotificationEventType.close.name());
        closeClickedIntent.putExtra(NOTIFICATION_EVENT_TYPE, NotificationEventType.close);
        PendingIntent pendingCloseIntent = PendingIntent.getBroadcast(context, 0,
                closeClickedIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        mContentView.setOnClickPendingIntent(R.id.share_btn, pendingShareIntent);
        mExpandedContentView.setOnClickPendingIntent(R.id.share_btn, pendingShareIntent);

        mContentView.setOnClickPendingIntent(R.id.later_btn, pendingReadLaterIntent);
        mExpandedContentView.setOnClickPendingIntent(R.id.later_btn, pendingReadLaterIntent);

        mContentView.setOnClickPendingIntent(R.id.close_btn, pendingCloseIntent);
        mExpandedContentView.setOnClickPendingIntent(R.id.close_btn, pendingCloseIntent);

        // Share btn is visible if is a News or if is a link
        boolean shareVisible = pushNotification.getCategory().equals(CATEGORY_NEWS) || pushNotification.getCategory().equals(CATEGORY_LINK);
        // Readlater btn is visibe only if is a News
        boolean readLaterVisible = pushNotification.getCategory().equals(CATEGORY_NEWS);

        mContentView.setViewVisibility(R.id.later_btn, readLaterVisible ? View.VISIBLE : View.GONE);
        mExpandedContentView.setViewVisibility(R.id.later_btn, readLaterVisible ? View.VISIBLE : View.GONE);
        mContentView.setViewVisibility(R.id.share_btn, shareVisible ? View.VISIBLE : View.GONE);
        mExpandedContentView.setViewVisibility(R.id.share_btn, shareVisible ? View.VISIBLE : View.GONE);

        Uri notifySound = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.notification);

        // Tapping the body launches the Intent built from the push: a view of the rewritten URI,
        // or the paywall activity.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0,
                pushNotification.getIntent(), PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        notification = new NotificationCompat.Builder(context)
                    .setSmallIcon(R.drawable.r_it_push)
                    .setContentIntent(resultPendingIntent)
                    .setContent(mContentView)
                    .setVisibility(Notification.VISIBILITY_PUBLIC)
                    .setSound(notifySound)
                    .build();

        // bigContentView is only set from Jelly Bean on; on older versions only the collapsed
        // layout is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        {
            notification.bigContentView = mExpandedContentView;
        }

        // Reusing mNotificationId replaces any earlier notification from this receiver.
        notificationManager.notify(mNotificationId, notification);

    }


    /**
     * Handles a tap on a standard Parse notification: the payload is re-parsed and the resulting
     * activity is started directly. Unlike onPushReceived, this does not unwrap a nested "data"
     * object.
     */
    @Override
	public void onPushOpen(Context pContext, Intent pIntent) {
        ParseAnalytics.trackAppOpenedInBackground(pIntent);
		String noUri = "";
        String noOpt = OPTION_NONE;
        String noSource = null;
		String uri, opt, source;
		uri = opt = source = "";
		// Errors are swallowed, so the defaults remain: an empty URI, OPTION_NONE and a null
		// source.
		try
		{
			JSONObject data = new JSONObject(pIntent.getExtras().getString("com.parse.Data"));
			if (data.has(OPTION_KEY))
			{
				noOpt = data.getString(OPTION_KEY);
			}
            if (data.has(SOURCE_KEY))
            {
                noSource = data.getString(SOURCE_KEY);
            }
	        noUri = data.getString(URI_KEY).replace(" ", "");
        }
		catch (Exception e)
		{
		}
        // The extra host test only changes when the rewrite is attempted; the replacement itself
        // still only affects the android-app prefix.
        if (!TextUtils.isEmpty(noUri) && (noUri.contains("android-app://") || noUri.contains("repubblica://") || noUri.contains("www.news.example/")))
        {
            noUri = noUri.replace("android-app://it.milato.repubblica.it.android/repubblica/", "repubblica://");
        }

        uri = noUri.replace("http://", "repubblica://");
        opt = noOpt;
        source = noSource;

        Bundle mExtra = new Bundle();
        mExtra.putString(OPTION_KEY, opt);
        if (source != null)
        {
            mExtra.putString(SOURCE_KEY, source);
        }
        isPremium = opt.equals(OPTION_EXTERNAL_PAYWALL);
        mExtra.putBoolean("vaschettaRplusflag", isPremium);
        // The debounce and the notification-disabled check do not apply here; the activity is
        // started straight away.
        pContext.startActivity(createIntentFromPush(pContext, uri, mExtra, opt.equals(OPTION_INTERNAL_PAYWALL)));
	}

    /**
     * With showPaywall, the URI is ignored and ProfiloWebActivity opens with landing_url
     * "INFO_SUBSCRIPTION_PAGE". Otherwise an ACTION_VIEW intent carries the URI as data. Either
     * way the caller's bundle gets modified and attached. NEW_TASK is needed because callers start
     * it from a receiver context.
     */
    public static Intent createIntentFromPush(Context pContext, String uri, Bundle mExtra, boolean showPaywall) {
        Intent resultIntent;
        String url = uri;
        if (showPaywall)
        {
            resultIntent = new Intent(pContext, ProfiloWebActivity.class);
            mExtra.putString("landing_url", "INFO_SUBSCRIPTION_PAGE");
            resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        else
        {
            resultIntent = new Intent(Intent.ACTION_VIEW);
            resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            resultIntent.setData(Uri.parse(url));
        }
        resultIntent.putExtras(mExtra);
        return resultIntent;
    }

    public static Intent createIntentFormLink(Context context, String url)
    {
        RetrofitUrl retrofitUrl = RetrofitUrl.parseFrom(url);

        url = RetrofitUrl.toUrl(retrofitUrl);
        url = url.replace("http://", "repubblica://").replace("https://", "repubblica://");

        Bundle mExtra = new Bundle();
        mExtra.putString(OPTION_KEY, OPTION_NONE);

        Intent mIntent = createIntentFromPush(context, url, mExtra, false);

        return mIntent;
    }

    /**
     * Returns null instead of Parse's notification when the user has disabled notifications.
     */
    @Override
    protected Notification getNotification(Context context, Intent intent)
    {
        return NotificationManagerUtils.checkIfNotificationIsDisabled(context) ? null : super.getNotification(context, intent);
    }

    public static void saveDetail (Context context, RetrofitUrl detailUrl, Detail detail)
    {
        byte[] imageByte = new byte[0];
        // The image comes from the receiver last recorded by getInstance; when none is loaded, an
        // empty byte array is saved.
        if (getInstance() != null && getInstance().notificationIcon != null)
        {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            getInstance().notificationIcon.compress(Bitmap.CompressFormat.PNG, 100, stream);
            imageByte = stream.toByteArray();
        }
        String savedMessage;
        boolean isSaved = false;
        if (detailUrl != null)
        {
            String url = detailUrl.baseUrl + "/" + detailUrl.filePath;
            OrmHelper mOrm = OrmHelper.getInstance(context);
            mOrm.addSavedArticle(SavedDetail.newInstance(imageByte, detail, url));
            isSaved = true;
            savedMessage = context.getString(R.string.activity_detail_articolosalvato);
            Toast.makeText(context, savedMessage, Toast.LENGTH_SHORT).show();
        }
        if (!isSaved)
        {
            Toast.makeText(context, R.string.error_cantsave_detail, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The constant names also serve as intent categories in createRichPush.
     */
    public enum NotificationEventType
    {
        share, readLater, close
    }

    /**
     * Handles the three notification buttons and needs a public no-argument constructor so the
     * system can create it. Each branch ends by broadcasting ACTION_CLOSE_SYSTEM_DIALOGS, which
     * closes the notification shade.
     */
    public static class SwitchButtonListener extends BroadcastReceiver
    {

        public SwitchButtonListener ()
        {
        }

        @Override
        public void onReceive (Context context, Intent intent)
        {

            Bundle extra = intent.getExtras();

            // Broadcasts without extras or without an event type are ignored.
            if (extra != null)
            {
                if (extra.containsKey(NOTIFICATION_EVENT_TYPE))
                {

                    NotificationEventType type = (NotificationEventType) extra.get(NOTIFICATION_EVENT_TYPE);

                    switch (type)
                    {
                        case share:
                            RetrofitUrl mDetailUrl = (RetrofitUrl) extra.get(NOTIFICATION_URL);
                            boolean isPremium = extra.getBoolean(NOTIFICATION_ISPREMIUM);
                            // todo: gestire anche news della critica?
                            String urlToShare = null;
                            // Only baseUrl is shared, and premium pushes first convert it through
                            // Functions.convertWebToMobileUrl.
                            if (mDetailUrl != null)
                            {
                                urlToShare = mDetailUrl.baseUrl;
                                if (isPremium)
                                {
                                    urlToShare = Functions.convertWebToMobileUrl(urlToShare);
                                }
                            }
                            if (mDetailUrl != null)
                            {
                                sharePlainText(context, urlToShare);
                            }
                            else
                            {
                                de.akquinet.android.androlog.Log.w(this, "Trying to share but Url was null.");
                            }

                            Intent it1 = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
                            context.sendBroadcast(it1);

                            break;
                        case readLater:
                            Detail detail = (Detail) extra.get(NOTIFICATION_DETAIL);
                            RetrofitUrl detailUrl = (RetrofitUrl) extra.get(NOTIFICATION_URL);

                            // Without a URL nothing is saved and no toast appears.
                            if (detailUrl != null)
                            {
                                saveDetail(context, detailUrl, detail);
                            }

                            Intent intent1 = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
                            context.sendBroadcast(intent1);
                            break;
                        // Cancels the fixed id, which removes whichever push notification is
                        // currently shown.
                        case close:
                            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(mNotificationId);

                            Intent buttonPressedIntent = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
                            context.sendBroadcast(buttonPressedIntent);
                            break;
                    }

                }
            }
        }

        /**
         * Opens the system chooser for plain-text sharing; NEW_TASK is required because it starts
         * from a receiver context.
         */
        public static void sharePlainText(Context pContext, String pTextToShare)
        {
            Intent sendIntent = new Intent();
            sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, pTextToShare);
            sendIntent.setType("text/plain");
            pContext.startActivity(sendIntent);
        }
    }

    /**
     * Does nothing for a null or empty URL. Otherwise Picasso loads the image into both stored
     * layouts and re-posts the notification under mNotificationId. A non-null target also receives
     * the bitmap for notificationIcon.
     */
    public void loadImageForNotification (Context context, String imageUrl,Target target)
    {
        if (!TextUtils.isEmpty(imageUrl))
        {
            Picasso picassoInstance = SynPicassoProvider.getPicasso(context);

            picassoInstance.load(imageUrl).into(mContentView, R.id.notification_iv, mNotificationId, notification);
            picassoInstance.load(imageUrl).into(mExpandedContentView, R.id.notification_iv, mNotificationId, notification);
            if (target != null)
            {
                picassoInstance.load(imageUrl).placeholder(R.drawable.placeholder).into(target);
            }

        }
    }

    /**
     * Drops the query string, e.g. "a/b?x=1" becomes "a/b"; a URL without "?" comes back
     * unchanged.
     */
    public static String clearUrl(String url)
    {
        if (url.contains("?"))
        {
            url = url.substring(0, url.indexOf("?"));
        }
        return url;
    }



}
