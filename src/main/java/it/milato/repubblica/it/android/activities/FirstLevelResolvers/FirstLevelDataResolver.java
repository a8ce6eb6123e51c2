/*
 * Chooses which data retriever a section uses. A Type value is stored by its constant name under
 * the "resolver" key in a Bundle, Intent, HashMap or JSONObject and read back through findType.
 * resolveForSection then maps it to the matching retriever subclass. A missing, unknown or null
 * name reads as NOT_FOUND, which yields a plain BaseDataRetriever.
 */
package it.milato.repubblica.it.android.activities.FirstLevelResolvers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.octo.android.robospice.SpiceManager;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FirstLevelDataResolver {

    /**
     * Shared key for every read and write helper in Type, so a value written by one helper is
     * found by the matching reader.
     */
    public static final String RESOLVER_ID = "resolver";

    /**
     * A null bundle or an unknown name gives NOT_FOUND, and therefore the base retriever.
     */
    public static BaseDataRetriever resolveForSection(Context context, Bundle arguments, Activity activity,
                                                      DataRetrieverListenerInterface listener, SpiceManager spiceManager, SpiceManager spiceManagerUncached) {
        Type type = Type.readFromBundle(arguments);
        return resolveForSection(context, type, arguments, activity, listener, spiceManager, spiceManagerUncached);
    }

    /**
     * type must be non-null, because a switch on null throws NullPointerException; the readers in
     * Type always return a constant.
     */
    public static BaseDataRetriever resolveForSection(Context context, Type type, Bundle arguments, Activity activity, DataRetrieverListenerInterface listener, SpiceManager spiceManager, SpiceManager spiceManagerUncached) {
        // Null arguments become an empty Bundle so that every retriever receives one.
        if(arguments == null) {
            arguments = new Bundle();
        }

        // This default survives only for NOT_FOUND; every other constant has a case below that
        // replaces it.
        BaseDataRetriever dataRetriever = new BaseDataRetriever(context, activity, listener, spiceManager, spiceManagerUncached, arguments);
        switch (type) {
            case APERTURA_RULLO:
                dataRetriever = new AperturaRulloDataRetriever(context, activity, listener, spiceManager, spiceManagerUncached, arguments);
                break;
            case ECONOMIA:
                dataRetriever = new EconomiaDataRetriever(context, activity, listener, spiceManager, spiceManagerUncached, arguments);
                break;
            case EDIZIONI_LOCALI:
                dataRetriever = new EdizioniLocaliDataRetriever(context, activity, listener, spiceManager, spiceManagerUncached, arguments);
                break;
            case FALLBACK:
                dataRetriever = new FallbackDataRetriever(context, activity, listener, spiceManager, spiceManagerUncached, arguments);
                break;
            case FOTOGALLERY:
                dataRetriever = new FotogalleryDataRetriever(context, activity, listener, spiceManager, spiceManagerUncached, arguments);
                break;
            case HOME:
                dataRetriever = new HomeSectionDataRetriever(context, activity, listener, spiceManager, spiceManagerUncached, arguments);
                break;
            case METEO:
                dataRetriever = new MeteoDataRetriever(context, activity, listener, spiceManager, spiceManagerUncached, arguments);
                break;
            case OROSCOPO:
                dataRetriever = new OroscopoDataRetriever(context, activity, listener, spiceManager, spiceManagerUncached, arguments);
                break;
            case R_PLUS:
                dataRetriever = new RepubblicaPlusDataRetriever(context, activity, listener, spiceManager, spiceManagerUncached, arguments);
                break;
            case RULLO:
                dataRetriever = new RulloDataRetriever(context, activity, listener, spiceManager, spiceManagerUncached, arguments);
                break;
            case SALUTE:
                dataRetriever = new SaluteDataRetriever(context, activity, listener, spiceManager, spiceManagerUncached, arguments);
                break;
            case SPETTACOLI:
                dataRetriever = new SpettacoliDataRetriever(context, activity, listener, spiceManager, spiceManagerUncached, arguments);
                break;
            case SPORT:
                dataRetriever = new SportDataRetriever(context, activity, listener, spiceManager, spiceManagerUncached, arguments);
                break;
            case TV:
                dataRetriever = new RepubblicaTvDataRetriever(context, activity, listener, spiceManager, spiceManagerUncached, arguments);
                break;
            // VASCHETTA uses the vaschetta base class directly rather than a subclass.
            case VASCHETTA:
                dataRetriever = new BaseVaschettaDataRetriever(context, activity, listener, spiceManager, spiceManagerUncached, arguments);
                break;
            case WEBVIEW:
                dataRetriever = new WebViewDataRetriever(context, activity, listener, spiceManager, spiceManagerUncached, arguments);
                break;
        }

        return dataRetriever;
    }

    /**
     * Constants are persisted by name(), so renaming one makes values stored earlier read as
     * NOT_FOUND.
     */
    public static enum Type {
        NOT_FOUND,
        HOME,
        R_PLUS,
        WEBVIEW,
        EDIZIONI_LOCALI,
        SPORT,
        ECONOMIA,
        SPETTACOLI,
        SALUTE,
        FALLBACK, RULLO, APERTURA_RULLO,
        VASCHETTA,
        TV,
        OROSCOPO,
        METEO,
        FOTOGALLERY;

        /**
         * Linear, case-sensitive exact match on the constant name: "SPORT" gives SPORT, while
         * "sport" or null gives NOT_FOUND.
         */
        public static Type findType(String typeName) {
            for (Type type : Type.values()) {
                if (type.name().equals(typeName)) {
                    return type;
                }
            }
            return Type.NOT_FOUND;

        }

        public static Type readFromBundle(Bundle bundle) {
            return bundle != null ? findType(bundle.getString(RESOLVER_ID)) : NOT_FOUND;
        }

        public static void writeToBundle(Bundle bundle, Type type) {
            if (bundle != null) {
                // Writing a null type stores a null string, which reads back as NOT_FOUND.
                bundle.putString(RESOLVER_ID, type != null ? type.name() : null);
            }
        }

        public static Type readFromIntent(Intent intent) {
            return intent != null ? findType(intent.getStringExtra(RESOLVER_ID)) : NOT_FOUND;
        }

        public static void writeToIntent(Intent intent, Type type) {
            if (intent != null) {
                intent.putExtra(RESOLVER_ID, type != null ? type.name() : null);
            }
        }

        public static Type readFromHashMap(HashMap<String, Object> hashMap) {
            // The stored value is cast to String, so any other object type under the key throws
            // ClassCastException.
            return hashMap != null ? findType((String) hashMap.get(RESOLVER_ID)) : NOT_FOUND;
        }

        public static void writeToHashMap(HashMap<String, Object> hashMap, Type type) {
            if (hashMap != null) {
                hashMap.put(RESOLVER_ID, type != null ? type.name() : null);
            }
        }

        public static Type readFromJSONObject(JSONObject jsonObject) {
            Type type = NOT_FOUND;
            if (jsonObject != null) {
                try {
                    // An absent key makes getString throw JSONException, which is caught, so the
                    // result stays NOT_FOUND.
                    String jsonValue = jsonObject.getString(RESOLVER_ID);
                    type = findType(jsonValue);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return type;
        }

        public static void writeToJSONObject(JSONObject jsonObject, Type type) throws JSONException {
            if (jsonObject != null) {
                // JSONObject.put with a null value removes the key, so readFromJSONObject then
                // returns NOT_FOUND.
                jsonObject.put(RESOLVER_ID, type != null ? type.name() : null);
            }
        }
    }
}
