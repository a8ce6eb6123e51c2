/*
 * Fetches recommended content for an article or URL from a recommendation service, and reports
 * clicks and visibility back to it. A caller builds a manager from a config and sets source type,
 * position and recommendation type before starting a request. A background task then calls the
 * REST interface, stores the returned session token application-wide, and hands the response to
 * the listener on the main thread. Base URL and API key live in static fields shared by every
 * instance and by the static click and visibility tasks. Two static helpers derive a 16:9 image
 * size from the screen width.
 */
package it.milato.repubblica.it.android.models.taboola;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import it.milato.repubblica.it.android.R;
import it.milato.repubblica.it.android.core.Functions;
import it.milato.repubblica.it.android.core.RepubblicaApplication;
import it.milato.repubblica.it.android.core.WebTrekkUtils;
import it.milato.repubblica.it.android.models.RetrofitUrl;
import it.milato.repubblica.it.android.models.config.TaboolaConfig;
import it.milato.repubblica.it.android.models.display.Article;
import it.milato.repubblica.it.android.models.taboola.model.TaboolaResponse;
import it.zenvolio.library.core.SynUtility;

import java.util.Map;

public class TaboolaManager {
    private Context context;
    private TaboolaConfig taboolaConfig;
    private TaboolaListener mListener;

    /**
     * Static, so each constructor with a non-null config overwrites them for all instances;
     * NotifyVisible has no instance and reads them from here.
     */
    private static String baseUrl;
    private static String apiKey;

    private static TaboolaRestInterface taboolaRestInterface;

    public static final String INIT = "init";
    /**
     * Fixed 16:9 thumbnail size sent with every recommendation request (576 × 9 / 16 = 324).
     */
    private long imageWidth = 576;
    private long imageHeight = 324;
    private RaccomandationType type;
    private SourceType sourceType;
    private Position position;
    /**
     * Starts as INIT from the constructor; the typed request methods replace it with the
     * application-wide token, which each non-null response updates.
     */
    private String sessionTocken;

    public void setSourceType(SourceType sourceType) {
        this.sourceType = sourceType;
    }

    public void setPosition(Position position) {
        this.position = position;
    }

    public interface TaboolaListener {
        public void onRecommendationsReceived(TaboolaResponse object);
    }

    public enum RaccomandationType {
        VIDEO("video"), TEXT("text"), PHOTO("photo"), MIX("mix");

        private String value;

        RaccomandationType(String name) {
            value = name;
        }

        public String getValue() {
            return value;
        }
    }

    public enum Position {
        BELOW_ARTICLE("below-article"), BELOW_PLAYER("below-player");

        private String value;

        Position(String name) {
            value = name;
        }

        public String getValue() {
            return value;
        }

    }

    public enum SourceType {
        VIDEO("video"), TEXT("text"), PHOTO("photo"), HOME("home"), SECTION("section"), SEARCH("search"), COUNT("count");
        private String value;

        SourceType(String name) {
            value = name;
        }

        public String getValue() {
            return value;
        }
    }

    public enum AppTypes {
        MOBILE("mobile"), DESKTOP("desktop"), STB("stb"), WEB("web"), ADDON("addon"), EMAIL("email");

        private String value;

        AppTypes(String name) {
            value = name;
        }

        public String getValue() {
            return value;
        }
    }


    /**
     * With a null config nothing is stored, so context, config and session token stay null.
     */
    public TaboolaManager(Context context, TaboolaConfig taboolaConfig) {
        if (taboolaConfig != null) {
            this.context = context;
            this.taboolaConfig = taboolaConfig;
            apiKey = taboolaConfig.getApiKey();
            baseUrl = taboolaConfig.getBaseUrl();

            sessionTocken = INIT;
        }
    }

    public TaboolaManager(Context context, TaboolaConfig taboolaConfig, TaboolaListener listener) {
        this(context, taboolaConfig);
        setListener(listener);
    }

    public void setListener(TaboolaListener listener) {
        mListener = listener;
    }

    /**
     * Refreshes the session token from the application store and records the type before
     * delegating; position and source type must already be set through their setters.
     */
    public void getRecommendationsTask(Article article, RaccomandationType raccomandationType) {
        sessionTocken = RepubblicaApplication.getInstance().getTaboolaSessionTocken();
        type = raccomandationType;
        getRecommendationsTask(article);
    }

    public static void notifyClickTask(String url) {
        new NotifyClick().execute(url);
    }

    public static void notifyVisibleTask(TaboolaResponse articles) {
        new NotifyVisible().execute(articles);
    }

    /**
     * Runs the background request when the config is enabled or when there is no listener;
     * otherwise it reports a null response to the listener synchronously. Calling this overload
     * directly keeps the current type and session token.
     */
    public void getRecommendationsTask(Object object) {
        if (mListener == null || (taboolaConfig != null && taboolaConfig.isEnabled())) {
            new GetRecommendations().execute(object);
        } else {
            mListener.onRecommendationsReceived(null);
        }
    }

    /**
     * Same as the Article overload, but the URL string itself serves as both the source id input
     * and the source URL.
     */
    public void getRecommendationsTask(String contentUrl, RaccomandationType raccomandationType) {
        sessionTocken = RepubblicaApplication.getInstance().getTaboolaSessionTocken();
        type = raccomandationType;
        getRecommendationsTask(contentUrl);
    }


    /**
     * Runs on a background thread because the REST call blocks; onPostExecute delivers the result
     * on the main thread.
     */
    class GetRecommendations extends AsyncTask<Object, String, TaboolaResponse> {

        @Override
        protected TaboolaResponse doInBackground(Object... params) {
            TaboolaResponse response = null;
            if (0 < params.length) {
                String sessionId = "";
                Object currentArticle = params[0];

                String articleId = "";
                // An Article becomes its content URL, or its unique URL when the content URL is
                // empty; a String is used as is; any other object leaves both ids empty.
                if (currentArticle instanceof Article) {
                    Article article = (Article) currentArticle;
                    // prefer the content url, fall back to the unique url
                    articleId = TextUtils.isEmpty(article.contentUrl) ? article.uniqueUrl : article.contentUrl;
                    sessionId = articleId;
                }

                if (currentArticle instanceof String) {
                    articleId = (String) currentArticle;
                    sessionId = articleId;
                }

                try {
                    // Always asks for four items with rec.visible false, so visibility is reported
                    // separately through notifyVisibleTask. A null type, position or source type
                    // throws here, and the catch turns it into a null response.
                    response = RepubblicaApplication.repubblicaRetrofitFactory.getTaboolaInterface(baseUrl).getRecommendationsForSourceType(apiKey, AppTypes.MOBILE.getValue(), 4, imageWidth, imageHeight, type.getValue(), false, WebTrekkUtils.getArticleId(sessionId), position.getValue(), sourceType.getValue(), articleId, sessionTocken);
                    if (response != null) {
                        // Stores the new session token application-wide so the next typed request
                        // sends it.
                        RepubblicaApplication.getInstance().setTaboolaSessionTocken(response.getSessionTocken());
                    }

                } catch (Exception ignored) {
                    response = null;
                }
            }
            return response;
        }

        @Override
        protected void onPostExecute(TaboolaResponse response) {
            super.onPostExecute(response);
            // Without a listener the response is dropped.
            if (mListener != null) {
                mListener.onRecommendationsReceived(response);
            }
        }
    }

    /**
     * Fire-and-forget: the click URL is replayed, split into base URL, path and query parameters;
     * any failure is swallowed.
     */
    static class NotifyClick extends AsyncTask<String, String, Void> {

        @Override
        protected Void doInBackground(String... params) {
            if (0 < params.length) {
                String url = params[0];
                try {
                    RetrofitUrl retrofitUrl = RetrofitUrl.parseFrom(url);

                    Map<String, String> queryMap = Functions.getUrlParameters(url);
                    RepubblicaApplication.repubblicaRetrofitFactory.getTaboolaInterface(retrofitUrl.baseUrl).notifyClick(retrofitUrl.filePath, queryMap);
                } catch (Exception ignored) {
                }
            }
            return null;
        }
    }


    /**
     * Reports that a response's items were shown, using the response id and its session token; the
     * returned value is not delivered to any listener.
     */
    static class NotifyVisible extends AsyncTask<TaboolaResponse, String, TaboolaResponse> {

        @Override
        protected TaboolaResponse doInBackground(TaboolaResponse... params) {
            TaboolaResponse response = null;
            if (0 < params.length) {
                TaboolaResponse taboolaResponse = params[0];
                try {
                    // Uses the static base URL and key, so a manager must have been constructed
                    // with a config first; a null argument throws here and is swallowed.
                    response = RepubblicaApplication.repubblicaRetrofitFactory.getTaboolaInterface(baseUrl).notifyVisible(apiKey, AppTypes.MOBILE.getValue(), taboolaResponse.getResponseId(), taboolaResponse.getSessionTocken());
                } catch (Exception ignored) {
                }
            }
            return response;
        }
    }

    /**
     * In landscape the drawer width is subtracted, e.g. a 1920 px screen with a 400 px drawer
     * gives 1520.
     */
    public static long getTaboolaImgWidth(Context context) {
        if(context.getResources().getBoolean(R.bool.isLandscape)){
            return  ((long) (SynUtility.getScreenWidth(context) - context.getResources().getDimensionPixelSize(R.dimen.syn_drawer_width)));
        }else {
            return SynUtility.getScreenWidth(context);
        }
    }

    public static long getTaboolaImgHeight(Context context) {
        long width = getTaboolaImgWidth(context);
        // Integer arithmetic truncates before rounding, e.g. width 1080 gives 9720 / 16 = 607.
        return Math.round((9 * width / 16));
    }
}
