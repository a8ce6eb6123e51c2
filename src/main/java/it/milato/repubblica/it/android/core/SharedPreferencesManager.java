/*
 * Stores app state in the default SharedPreferences as Gson JSON strings: the drawer menu, the
 * remote config container, the user profile, and a map of updates keyed by update id, plus an
 * audio overlay display counter. Readers return null when nothing is stored, except the updates
 * reader, which returns an empty map. saveContainer writes an integer marker.
 * deleteContainerIfNeeded and deleteUserAccountIfNeeded compare that marker with 62 and, when it
 * differs, clear the stored entries and recreate the container table. Updates are always read and
 * written as one whole map.
 */
package it.milato.repubblica.it.android.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.table.TableUtils;

import it.milato.repubblica.it.android.db.OrmHelper;
import it.milato.repubblica.it.android.models.config.Container;
import it.milato.repubblica.it.android.models.display.Article;
import it.milato.repubblica.it.android.models.drawermenu.DrawerMenuSection;
import it.milato.repubblica.it.android.models.profile.UserProfile;
import it.milato.repubblica.it.android.models.updates.Update;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SharedPreferencesManager {

    private static final String DRAWER_ITEMS = "drawer_items";
    public static final String REMOTE_CONFIG              = "remote_config";
    /**
     * Key for the integer marker that saveLastSavedRemoteConfig writes and
     * checkIfLastSavedIsToRemove compares against 62.
     */
    public static final String REMOTE_CONFIG_LAST_SAVED   = "remote_config_last_saved";
    public static final String USER_PROFILE               = "user_profile";
    public static final String UPDATES                    = "updates";

    public static Map<Integer, DrawerMenuSection> getDrawerMenu(Context context) {

        // Stays null when no menu was ever saved, so callers must handle a missing menu.
        Map<Integer, DrawerMenuSection> dictionary = null;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        String json = sharedPreferences.getString(DRAWER_ITEMS, null);
        if (json != null) {
            // The TypeToken carries the Integer key and DrawerMenuSection value types to Gson,
            // which a raw Map class could not.
            Type type = new TypeToken<Map<Integer, DrawerMenuSection>>(){}.getType();
            dictionary = new Gson().fromJson(json, type);
        }

        return dictionary;
    }

    public static void saveDrawerMenu(Context context, Map<Integer, DrawerMenuSection> drawerMenuItems) {

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        Gson gson = new Gson();
        String json = gson.toJson(drawerMenuItems);
        if (json != null) {
            editor.putString(DRAWER_ITEMS, json);
            // commit writes synchronously, unlike the apply calls used by the other savers here.
            editor.commit();
        }
    }

    public static void saveContainer(Context context, Container remoteConfigItem) {

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        Gson gson = new Gson();
        String json = gson.toJson(remoteConfigItem);
        sharedPreferences.edit().putString(REMOTE_CONFIG, json).apply();
        // Stamping the marker right after the save makes checkIfLastSavedIsToRemove return false,
        // so a later deleteContainerIfNeeded leaves this container in place.
        saveLastSavedRemoteConfig(context);
    }

    public static void deleteContainerIfNeeded(Context context){
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The marker is not rewritten here, so the removal repeats on every call until
        // saveContainer stamps it again.
        if(checkIfLastSavedIsToRemove(context)){
            sharedPreferences.edit().remove(REMOTE_CONFIG).apply();

            //Queries for drop and re-create db
            try {
                // dropTable with ignoreErrors true tolerates a missing table; recreating it
                // afterwards leaves an empty Container table rather than none.
                TableUtils.dropTable(OrmHelper.getInstance(context).getConnectionSource(), Container.class, true);
                TableUtils.createTableIfNotExists(OrmHelper.getInstance(context).getConnectionSource(), Container.class);
            } catch (Exception e) {
                Log.e("EXC", e.getMessage());
            }
        }

    }

    public static void deleteUserAccountIfNeeded(Context context){
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Uses the same marker test as the container, so a profile is cleared in the same cases.
        // Neither method changes the marker, so the two can be called in either order.
        if(checkIfLastSavedIsToRemove(context)){
            sharedPreferences.edit().remove(USER_PROFILE).apply();
        }
    }


    public static int getLastSavedRemoteConfig(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // 61 is the default when no marker exists, so an install that was never stamped reads as
        // different from 62 and its stored data counts as removable.
        int remoteConfigLastSaved = sharedPreferences.getInt(REMOTE_CONFIG_LAST_SAVED, 61);
        return remoteConfigLastSaved;
    }

    public static void saveLastSavedRemoteConfig(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        int version = 62;
        sharedPreferences.edit().putInt(REMOTE_CONFIG_LAST_SAVED, version).apply();
    }

    public static boolean checkIfLastSavedIsToRemove(Context context) {
        boolean isToRemove = false;
        // Example: with no stored marker the value is 61, so this returns true; after
        // saveContainer stores 62 it returns false.
        if(getLastSavedRemoteConfig(context) != 62){
            isToRemove = true;
        }

        return isToRemove;
    }


    public static Container getContainer(Context context) {

        Container remoteConfigItem = null;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        Gson gson = new Gson();
        String json = sharedPreferences.getString(REMOTE_CONFIG, null);
        if (json != null) {
            remoteConfigItem = gson.fromJson(json, new TypeToken<Container>() {}.getType());
        }

        return remoteConfigItem;
    }

    public static void saveUserProfile(Context context, UserProfile userProfile) {

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        Gson gson = new Gson();
        String json = gson.toJson(userProfile);
        sharedPreferences.edit().putString(USER_PROFILE, json).apply();
    }

    public static UserProfile getUserProfile(Context context) {

        UserProfile userProfile = null;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        Gson gson = new Gson();
        String json = sharedPreferences.getString(USER_PROFILE, null);
        if(json != null) {
            userProfile = gson.fromJson(json, new TypeToken<UserProfile>() {}.getType());
        }

        return userProfile;
    }


    public static Update getUpdate(Context context, Update update) {
        HashMap<String, Update> updateHashMap  = getUpdatesDictionary(context);

        // Returns the caller's own object. When a stored entry has the same id, that entry is
        // first passed to updatePerformanceParameters; otherwise the object comes back untouched.
        // The stored map is not rewritten here.
        Update oldUpdate = updateHashMap.get(update.getUpdateId());

        if(oldUpdate != null){
            update.updatePerformanceParameters(oldUpdate);
        }

        return update;
    }


    public static Update getUpdate(Context context, String updateId) {
        HashMap<String, Update> updateHashMap = getUpdatesDictionary(context);

        Update oldUpdate = updateHashMap.get(updateId);

        // Null when no update with that id has been saved.
        return oldUpdate;
    }

    public static ArrayList<Update> getActiveUpdates(Context context, ArrayList<Update> updates) {
        ArrayList<Update> activeUpdates = new ArrayList<>();
        Update oldUpdate;
        for(Update update : updates){
            oldUpdate = getUpdate(context, update);
            // getUpdate returns its argument, so oldUpdate is never null here, and the list holds
            // the caller's merged objects.
            if(oldUpdate.checkIfActive()){
                activeUpdates.add(oldUpdate);
            }
        }

        return activeUpdates;
    }

    public static ArrayList<Article> getArticlesUpdates(Context context, ArrayList<Update> updates) {
        ArrayList<Article> activeArticles = new ArrayList<>();
        Update oldUpdate;
        for(Update update : updates){
            oldUpdate = getUpdate(context, update);
            // Conversion runs twice per update, once for the test and once for the value that is
            // added.
            if(oldUpdate.convertToArticle() != null){
                activeArticles.add(oldUpdate.convertToArticle());
            }
        }

        return activeArticles;
    }

    public static void saveUpdate(Context context, Update update) {

        HashMap<String, Update> updateHashMap  = getUpdatesDictionary(context);
        // Putting by id keeps at most one entry per update. The whole map is read and rewritten,
        // so each save costs a full parse and serialization.
        updateHashMap.put(update.getUpdateId(), update);
        saveUpdatesDictionary(context, updateHashMap);
    }

    public static HashMap<String, Update> getUpdatesDictionary(Context context) {

        HashMap<String, Update> updateHashMap  = new HashMap<>();
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Reading and writing both use getStandargGson, so dates round-trip through the same
        // pattern.
        Gson gson = getStandargGson();
        String json = sharedPreferences.getString(UPDATES, null);
        if(json != null) {
            // With no stored JSON the result is an empty mutable map, which lets saveUpdate add to
            // it directly.
            updateHashMap = gson.fromJson(json, new TypeToken<HashMap<String, Update>>() {}.getType());
        }

        return updateHashMap;
    }

    public static void saveUpdatesDictionary(Context context, HashMap<String, Update> updateHashMap) {

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        Gson gson = getStandargGson();
        String json = gson.toJson(updateHashMap);
        sharedPreferences.edit().putString(UPDATES, json).apply();
    }


    public static Gson getStandargGson(){
        // The pattern has no zone field, so dates are formatted and parsed in the device's default
        // time zone.
        return new GsonBuilder()
                .setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                .create();
    }

    public static final String SHOW_AUDIO_ALERT = "show_audio_alert_count";
    public static final int SHOW_AUDIO_ALERT_MAX = 3;
    public static boolean checkShowAudioOverlay(Context context) {

        boolean show = false;

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        int showAudioAlertCount = sharedPreferences.getInt(SHOW_AUDIO_ALERT, 0);
        // Counts 0 through 3 all pass this test. With one updateShowAudioOverlayCount per display,
        // the overlay appears four times before the count reaches 4 and hides it.
        if(showAudioAlertCount <= SHOW_AUDIO_ALERT_MAX) {
            show = true;
        }

        return show;
    }

    public static void updateShowAudioOverlayCount(Context context){
        int showAudioAlertCount = PreferenceManager.getDefaultSharedPreferences(context).getInt(SHOW_AUDIO_ALERT, 0);
        // The count is read and then written back with apply; it starts from 0 when absent.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(SHOW_AUDIO_ALERT, showAudioAlertCount + 1).apply();
    }

    public static void dontShowAudioOverlay(Context context){
        // Storing MAX + 1 (4) makes the <= test in checkShowAudioOverlay fail at once; later
        // increments only push the count higher.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(SHOW_AUDIO_ALERT, SHOW_AUDIO_ALERT_MAX + 1).apply();
    }
}
