/*
 * Acts as a Retrofit client that opens OkHttp connections backed by a 20 MiB disk cache. It also
 * keeps caching data per URL for each URL registered through addRequestHandle. execute sends
 * conditional headers when both validators are known, and otherwise sends no-cache. After each
 * response to a registered URL it stores any new ETag or Last-Modified, the freshness lifetime and
 * a fresh flag. The freshness lifetime comes from max-age, from Expires minus Date, or from a 10%
 * Last-Modified heuristic, with one day as the default. The age is computed with the HTTP caching
 * age calculation. One shared instance is handed out by getInstance.
 */
package it.milato.repubblica.it.android.spice.connection;

import android.app.Application;
import android.text.format.Time;

import com.squareup.okhttp.Cache;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.OkUrlFactory;

import de.akquinet.android.androlog.Log;

import it.milato.repubblica.it.android.spice.RequestHandle;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import net.jcip.annotations.NotThreadSafe;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import retrofit.client.Header;
import retrofit.client.Request;
import retrofit.client.Response;
import retrofit.client.UrlConnectionClient;

/**
 * A Http client implementation resources with eTag or Last Modified spec compliant HTTP headers for caching
 */
@NotThreadSafe
public class CachingOkClient extends UrlConnectionClient implements CachingManager {

    private final int CACHE_SIZE = 20 * 1024 * 1024; // 20MiB
    private final int READ_TIMEOUT = 1000 * 5; // 5 seconds
    @NotNull
    private final OkUrlFactory okUrlFactory;
    /**
     * Keyed by the exact URL string, so RequestHandle.urlString must equal the Retrofit request
     * URL for execute to update the entry. Entries are created only by addRequestHandle and are
     * never removed here.
     */
    @NotNull
    private ConcurrentHashMap<String, CachingData> mUrlToCachingData;
    @NotNull
    private Cache responseCache;
    private static CachingOkClient instance;

    /**
     * Only the first call constructs the client. Later calls return that instance whatever
     * Application they pass.
     */
    public static CachingOkClient getInstance(Application context) {
        if (instance == null) {
            instance = new CachingOkClient(context);
        }
        return instance;
    }

    private CachingOkClient(Application context) {
        OkHttpClient okHttpClient = new OkHttpClient();

        try {
            // If the cache cannot be created, responseCache stays null and the hit-count logging
            // in execute is skipped.
            responseCache = new Cache(context.getCacheDir(), CACHE_SIZE);
            okHttpClient.setCache(responseCache);
        } catch (Exception e) {
            Log.e(this, "Unable to set Http cache!", e);
        }
        // The read timeout is applied even when the cache could not be created.
        okHttpClient.setReadTimeout(READ_TIMEOUT, TimeUnit.MILLISECONDS);

        okUrlFactory = new OkUrlFactory(okHttpClient);

        mUrlToCachingData = new ConcurrentHashMap<>();
    }

    @Override
    protected HttpURLConnection openConnection(Request request) throws IOException {
        return okUrlFactory.open(new URL(request.getUrl()));
    }

    /**
     * Strictly less-than: an age of 60 against a freshness of 60 counts as not fresh.
     */
    private boolean isFresh(long responseAge, long _previousFreshness) {
        return (responseAge < _previousFreshness);
    }

    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    private boolean isStale(long responseAge, long _previousFreshness) {
        return !isFresh(responseAge, _previousFreshness);
    }

    @Override
    public Response execute(Request request) throws IOException {
        Request req;
        Time requestTime = new Time();
        Time responseTime = new Time();
        Log.i(this, "Executing: " + request.getUrl());
        // Lookups use the original URL. For an unregistered URL both values are null and the
        // no-cache branch is taken.
        final String _eTag = getETag(request.getUrl());
        final String _lastModified = getLastModified(request.getUrl());

        // Both validators are required. With only an ETag known, the request still goes out with
        // no-cache instead of If-None-Match.
        if (_eTag != null && _lastModified != null) {
            // The headers are copied into a new list, so the caller's Request keeps its own
            // headers.
            List<Header> headers = new ArrayList<>(request.getHeaders());
            headers.add(new Header("If-None-Match", _eTag));
            headers.add(new Header("If-Modified-Since", _lastModified));
            req = new Request(request.getMethod(), request.getUrl(), headers, request.getBody());
        } else {
            List<Header> headers = new ArrayList<>(request.getHeaders());
            headers.add(new Header("Cache-Control", "no-cache"));
            req = new Request(request.getMethod(), request.getUrl(), headers, request.getBody());
        }

        if (responseCache != null) {
            Log.d(this, "[Before] Cache HitCount: " + responseCache.getHitCount());
            Log.d(this, "[Before] Cache Network: " + responseCache.getNetworkCount());
            Log.d(this, "[Before] Cache RequestCount: " + responseCache.getRequestCount());
        }

        // The timestamps taken around the network call bound the response delay that responseAge
        // adds to the age.
        requestTime.setToNow();
        Response response = super.execute(req);
        responseTime.setToNow();

        Log.i(this, "Response status: " + response.getStatus());

        // The lookup uses req's URL, which is the same string as the original request's URL.
        CachingData cachingData = mUrlToCachingData.get(req.getUrl());

        if (cachingData != null) {
            Map<String, List<String>> headerMap = headerMap(response.getHeaders());
            final Long responseFreshness = responseFreshness(headerMap);
            final Long responseAge = responseAge(requestTime, responseTime, headerMap);

            Long previousFreshness = cachingData.freshness;

            Log.d(this, "previousFreshness: " + previousFreshness);
            Log.d(this, "responseFreshness: " + responseFreshness);
            Log.d(this, "responseAge: " + responseAge);

            // A validator is overwritten only when the response carries one, so a 304 without an
            // ETag keeps the stored value.
            final String potentialETag = takeFirst(headerMap.get("ETag"));
            if (potentialETag != null) {
                cachingData.eTag = potentialETag;
            }
            final String potentialLastModified = takeFirst(headerMap.get("Last-Modified"));
            if (potentialLastModified != null) {
                cachingData.lastModified = potentialLastModified;
            }

            // First response after registration (-1) is marked not fresh. Later responses recompute
            // the flag from the age and the response freshness.
            if (previousFreshness == -1) {
                cachingData.isFresh = false;
            }
            else {
                cachingData.isFresh = isFresh(responseAge, responseFreshness);
            }
            // This value becomes the next getLastFreshnessInSeconds result and replaces the
            // initial -1.
            cachingData.freshness = responseFreshness;
        }

        return response;
    }

    @Override
    public void addRequestHandle(@NotNull RequestHandle requestHandle) {
        ensureCachingDataCreated(requestHandle.urlString);
    }

    @Override
    @NotNull
    public Long getLastFreshnessInSeconds(@NotNull RequestHandle requestHandle) {
        return getLastFreshnessInSeconds(requestHandle.urlString);
    }

    @Override
    @NotNull
    public Long getLastFreshnessInSeconds(@NotNull String urlString) {
        CachingData data = mUrlToCachingData.get(urlString);
        // An unregistered URL reports -1, the same as a registered URL that has had no response
        // yet.
        return data != null ? data.freshness : Long.valueOf(-1L);
    }

    @Override
    @NotNull
    public Boolean getLastWasFresh(@NotNull RequestHandle requestHandle) {
        return getLastWasFresh(requestHandle.urlString);
    }

    @Override
    @NotNull
    public Boolean getLastWasFresh(@NotNull String urlString) {
        CachingData data = mUrlToCachingData.get(urlString);
        // Stays false until a registered URL has had at least two responses, since the first one
        // is always marked not fresh.
        return data != null ? data.isFresh : Boolean.FALSE;
    }

    @Override
    @Nullable
    public String getLastModified(@NotNull RequestHandle requestHandle) {
        return getLastModified(requestHandle.urlString);
    }

    @Override
    @Nullable
    public String getLastModified(@NotNull String urlString) {
        CachingData data = mUrlToCachingData.get(urlString);
        return data != null ? data.lastModified : null;
    }

    @Override
    @Nullable
    public String getETag(@NotNull RequestHandle requestHandle) {
        return getETag(requestHandle.urlString);
    }

    @Override
    @Nullable
    public String getETag(@NotNull String urlString) {
        CachingData data = mUrlToCachingData.get(urlString);
        return data != null ? data.eTag : null;
    }

    /**
     * Leaves an existing entry in place rather than resetting its freshness and validators.
     */
    private void ensureCachingDataCreated(@NotNull String urlString) {
        CachingData cachingData = mUrlToCachingData.get(urlString);
        if (cachingData == null) {
            mUrlToCachingData.put(urlString, new CachingData());
        }
    }

    /**
     * Returns the current age in seconds, as defined by the HTTP caching age calculation. Example:
     * Date is 10 s before the response time and Age is 30, so the apparent age is 10 and the
     * corrected received age is 30. A 2 s delay makes the initial age 32, and a resident time near
     * 0 keeps the current age at 32. Without a Date header the result is 0.
     */
    private long responseAge(Time requestTime, Time responseTime, Map<String, List<String>> headerMap) {
        long correctedInititalAge;
        long correctedReceivedAge;
        long apparentAge;
        Long ageHeaderInSeconds;
        long currentAge = 0;
        final Date dateHeaderDate;

        String dateValue = takeFirst(headerMap.get("Date"));
        String ageValue = takeFirst(headerMap.get("Age"));

        if (dateValue != null) {
            Date parsedDateHeader = parseRFC1123(dateValue);
            if (parsedDateHeader != null) {
                dateHeaderDate = parsedDateHeader;
            } else {
                // With an unparseable Date, the current time is used, so the apparent age comes
                // out near 0.
                dateHeaderDate = new Date(System.currentTimeMillis());
            }

            ageHeaderInSeconds = ageValue != null ? Math.max(Long.valueOf(ageValue), 0L) : 0L;
            apparentAge = Math.max(0L, (responseTime.toMillis(true) - dateHeaderDate.getTime()) / 1000);
            correctedReceivedAge = Math.max(apparentAge, ageHeaderInSeconds);
            long responseDelay = (responseTime.toMillis(true) - requestTime.toMillis(true)) / 1000;
            correctedInititalAge = correctedReceivedAge + responseDelay;
            // The time since the response arrived. execute calls this right after receiving, so it
            // is usually about 0.
            long residentTime = (System.currentTimeMillis() - responseTime.toMillis(true)) / 1000;
            currentAge = correctedInititalAge + residentTime;
        }

        return currentAge;
    }

    /**
     * freshnessLifetime - the duration in seconds that the representation is fresh.
     *
     * freshnessLifetime solution aspects:
     * Cache-Control: max-age=(seconds)
     * Expires: Date
     *
     * freshnessLifetime heuristics (if not explicitly given):
     * (Date - Last-Modified) * 10%
     */
    private static long responseFreshness(Map<String, List<String>> headerMap) {
        Long freshness = null;

        //check max-age
        String cacheControlValue = takeFirst(headerMap.get("Cache-Control"));
        final String maxAgeValue = getDirectiveValue(cacheControlValue, "max-age");
        if (maxAgeValue != null) {
            try {
                // The max-age directive is found among the comma-separated Cache-Control
                // directives, such as "public, max-age=60".
                freshness = Long.valueOf(maxAgeValue);
            } catch (NumberFormatException e) {
                // If max-age is not a number, freshness stays null and the Expires rule is tried
                // next.
                Log.e("Cannot convert to double.", e.getLocalizedMessage());
            }
        }

        //check expires date
        if (freshness == null) {
            // Example: Date 12:00:00 GMT and Expires 12:10:00 GMT give 600 seconds. The rule is
            // used only when both headers parse.
            String expiresValue = takeFirst(headerMap.get("Expires"));
            String dateValue = takeFirst(headerMap.get("Date"));
            if (expiresValue != null && dateValue != null) {
                Date dateHeaderDate = parseRFC1123(dateValue);
                Date expiresHeaderDate = parseRFC1123(expiresValue);
                if (dateHeaderDate != null && expiresHeaderDate != null) {
                    long secondsDiff = (expiresHeaderDate.getTime() - dateHeaderDate.getTime()) / 1000;
                    freshness = secondsDiff;
                }
            }
        }

        //check heuristics
        if (freshness == null) {
            // Example: Last-Modified 10 days before Date gives 864000 s, and 10% of that is 86400.
            String lastModifiedValue = takeFirst(headerMap.get("Last-Modified"));
            String dateValue = takeFirst(headerMap.get("Date"));
            if (lastModifiedValue != null && dateValue != null) {
                Date dateHeaderDate = parseRFC1123(dateValue);
                Date lastModifiedHeaderDate = parseRFC1123(lastModifiedValue);
                if (lastModifiedHeaderDate != null && dateHeaderDate != null ) {
                    long secondsDiff = (dateHeaderDate.getTime() - lastModifiedHeaderDate.getTime()) / 1000;
                    freshness = Math.round(secondsDiff * 0.1);
                }
            }
        }

        // A negative result, such as Expires earlier than Date, is clamped to 0, which sends the
        // listener to its -1 expiry branch. With no usable header the result is 86400 seconds.
        return freshness != null ? Math.max(freshness, 0) : 24 * 60 * 60; // 1 day
    }

    @NotNull
    private static Map<String, List<String>> headerMap(List<Header> headers) {
        // Keys are case-insensitive, so lookups like "ETag" match any header casing. Headers
        // without a name are skipped.
        Map<String, List<String>> headerMap = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

        for (Header header : headers) {
            if (header.getName() == null) {
                continue;
            }
            List<String> headerValues = headerMap.get(header.getName());
            if (headerValues == null) {
                headerValues = new ArrayList<>();
                headerMap.put(header.getName(), headerValues);
            }
            // Values keep their arrival order, so takeFirst returns the first occurrence of a
            // repeated header.
            headerValues.add(header.getValue());
        }

        return headerMap;
    }

    @Nullable
    private static String takeFirst(@Nullable List<String> headers) {
        // Returns null both for an absent header and for an empty list.
        return headers != null && headers.size() > 0 ? headers.get(0) : null;
    }

    @Nullable
    private static Date parseRFC1123(@Nullable String dateValue) {
        Date result = null;

        if (dateValue != null) {
            try {
                result = parseRfc1123DateTime(dateValue);
            } catch (Exception e) {
                Log.e("Cannot convert the date. Note, it should be RFC 1123.", e.getLocalizedMessage());
            }
        }
        return result;
    }

    @Nullable
    private static String getDirectiveValue(@Nullable String headerValue, @NotNull String directive) {
        String result = null;
        if (headerValue != null) {
            // Each comma-separated "directive=value" part is trimmed before it is compared.
            for (String part : headerValue.split(",")) {
                String[] split = part.trim().split("=", 2);
                // A part without "=", such as "no-cache", is skipped. If a directive occurs twice,
                // the last value wins. Example: "max-age=60, s-maxage=30" with directive max-age
                // gives "60".
                if (split.length > 1 && split[0].trim().equalsIgnoreCase(directive)) {
                    result = split[1].trim();
                }
            }
        }
        return result;
    }

    /**
     * Mutable record for one URL, written by execute. A freshness of -1 means that no response has
     * been recorded since registration.
     */
    private class CachingData {
        @NotNull
        public Long freshness = -1L;
        @Nullable
        public String eTag = null;
        @Nullable
        public String lastModified = null;
        @NotNull
        public Boolean isFresh = false;
    }

    /**
     * Used with Locale.US, so English day and month names parse regardless of the device locale.
     */
    private static final String RFC_1123_DATE_TIME = "EEE, dd MMM yyyy HH:mm:ss z";

    /**
     * Builds a new SimpleDateFormat on every call, so no formatter instance is shared between
     * callers. It returns null on a ParseException.
     */
    public static Date parseRfc1123DateTime(String value) {
        Date date = null;
        try {
            date = new SimpleDateFormat(RFC_1123_DATE_TIME, Locale.US).parse(value);
        } catch (ParseException e) {
            // Ignore invalid date input.
        }
        return date;
    }

    public static String formatRfc1123DateTime(Date date, TimeZone timeZone) {
        SimpleDateFormat format =
            new SimpleDateFormat(RFC_1123_DATE_TIME, Locale.US);
        // With a null zone, the formatter keeps the default time zone instead of the GMT that HTTP
        // dates use.
        if (timeZone != null) {
            format.setTimeZone(timeZone);
        }
        return format.format(date);
    }
}
