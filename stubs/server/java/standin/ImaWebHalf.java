package standin;

import com.google.ads.interactivemedia.v3.api.AdError;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.AdsRequest;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * For the tests (not part of the app): plays the part of the IMA SDK's web half, the JavaScript
 * that on a device runs in a WebView, fetches the ad tag and answers the ad requests, and that
 * Robolectric's WebView does not run. It reads the ad requests an AdsLoader holds and reports
 * their failure back as the SDK does: an AdErrorEvent to the error listeners added to the loader.
 * The loader's parts are found by their types, not by their (obfuscated) names.
 */
public final class ImaWebHalf {

    private ImaWebHalf() {
    }

    /** The ad tag URLs of the requests the loader has been given and not yet answered. */
    public static List<String> pendingAdTags(AdsLoader loader) throws IllegalAccessException {
        List<String> tags = new ArrayList<>();
        for (Object part : parts(loader)) {
            if (part instanceof Map) {
                for (Object request : ((Map<?, ?>) part).values()) {
                    if (request instanceof AdsRequest) {
                        tags.add(((AdsRequest) request).getAdTagUrl());
                    }
                }
            }
        }
        return tags;
    }

    /** Reports the failure of the ad request to the loader's error listeners, e.g. an ad server out of reach. */
    public static void failAdRequest(AdsLoader loader, AdError.AdErrorCode code, String message) throws IllegalAccessException {
        final AdError error = new AdError(AdError.AdErrorType.LOAD, code, message);
        AdErrorEvent event = new AdErrorEvent() {
            @Override
            public AdError getError() {
                return error;
            }

            @Override
            public Object getUserRequestContext() {
                return null;
            }
        };
        for (Object part : parts(loader)) {
            boolean sdkPart = part != null && part.getClass().getName().startsWith("com.google.ads.interactivemedia");
            for (Object list : sdkPart ? parts(part) : new ArrayList<>()) {
                if (list instanceof List) {
                    for (Object listener : new ArrayList<>((List<?>) list)) {
                        if (listener instanceof AdErrorEvent.AdErrorListener) {
                            ((AdErrorEvent.AdErrorListener) listener).onAdError(event);
                        }
                    }
                }
            }
        }
    }

    private static List<Object> parts(Object object) throws IllegalAccessException {
        List<Object> parts = new ArrayList<>();
        for (Field field : object.getClass().getDeclaredFields()) {
            if (!field.getType().isPrimitive() && !Modifier.isStatic(field.getModifiers())) {
                field.setAccessible(true);
                parts.add(field.get(object));
            }
        }
        return parts;
    }
}
