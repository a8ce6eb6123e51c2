/*
 * Static helpers that drive the player service by sending it action intents through startService.
 * Each action string is a suffix that get prefixes with the app's package name.
 * createExplicitFromImplicitIntent then resolves the intent to the one matching service component
 * before it is started. KEY_PROGRESS carries the seek position.
 */
package it.milato.repubblica.it.android.services.audio;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.List;

public class PlayerController {

    /**
     * These are action suffixes, not complete actions: get prepends the package name, so each full
     * action is scoped to the calling app.
     */
    public static final String ACTION_GET_INFO = ".player.action.ACTION_GET_INFO";
    public static final String ACTION_APP_GOES_BKG = ".player.action.ACTION_APP_GOES_BKG";
    public static final String ACTION_TOGGLE_PLAY = ".player.action.ACTION_TOGGLE_PLAY";
    public static final String ACTION_PLAY = ".player.action.ACTION_PLAY";
    public static final String ACTION_PAUSE = ".player.action.ACTION_PAUSE";
    public static final String ACTION_APP_COME_FRG = ".player.action.ACTION_APP_COME_FRG";
    public static final String ACTION_STOP = ".player.action.ACTION_STOP";
    public static final String ACTION_NEXT = ".player.action.ACTION_NEXT";
    public static final String ACTION_PREV = ".player.action.ACTION_PREV";
    public static final String ACTION_SEEK = ".player.action.ACTION_SEEK";
    public static final String ACTION_PLAY_NEW_URL = ".player.action.ACTION_PLAY_NEW_URL";

    /**
     * Extra keys; KEY_PROGRESS holds the int passed to seek.
     */
    public static final String KEY_INFO = "KEY_INFO";
    public static final String KEY_PROGRESS = "KEY_PROGRESS";

    /**
     * Concatenates with no separator, since each suffix starts with a dot: package com.example.app
     * and ACTION_PLAY give com.example.app.player.action.ACTION_PLAY.
     */
    public static String get(Context context, String name) {
        return context.getPackageName() + name;
    }

    /**
     * This sender and the others through prev each build the prefixed action, make it explicit and
     * pass it to startService, which returns without waiting for the service to handle it.
     */
    public static void play(Context context) {
        context.startService(
                createExplicitFromImplicitIntent(context, new Intent(get(context, ACTION_PLAY))));
    }

    public static void togglePlay(Context context) {
        context.startService(
                createExplicitFromImplicitIntent(context, new Intent(get(context, ACTION_TOGGLE_PLAY))));
    }

    public static void pause(Context context) {
        context.startService(
                createExplicitFromImplicitIntent(context, new Intent(get(context, ACTION_PAUSE))));
    }

    public static void stop(Context context) {
        context.startService(
                createExplicitFromImplicitIntent(context, new Intent(get(context, ACTION_STOP))));
    }

    public static void getInfo(Context context) {
        context.startService(
                createExplicitFromImplicitIntent(context, new Intent(get(context, ACTION_GET_INFO))));
    }

    public static void appGoesBkg(Context context) {
        context.startService(
                createExplicitFromImplicitIntent(context, new Intent(get(context, ACTION_APP_GOES_BKG))));
    }

    public static void appComeFrg(Context context) {
        context.startService(
                createExplicitFromImplicitIntent(context, new Intent(get(context, ACTION_APP_COME_FRG))));
    }

    public static void next(Context context) {
        context.startService(
                createExplicitFromImplicitIntent(context, new Intent(get(context, ACTION_NEXT))));
    }
    public static void prev(Context context) {
        context.startService(
                createExplicitFromImplicitIntent(context, new Intent(get(context, ACTION_PREV))));
    }

    public static void seek(Context context, int progress) {
        Intent intent = new Intent(ACTION_SEEK);
        intent.putExtra(KEY_PROGRESS, progress);
        context.startService(createExplicitFromImplicitIntent(context, intent));
    }
    /**
     * Asks the package manager which services have filters that match the intent, then copies the
     * intent with that service's component set. It requires exactly one match, so no match or
     * several matches return null instead of picking one.
     */
    public static Intent createExplicitFromImplicitIntent(Context context, Intent implicitIntent) {

        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> resolveInfo = pm.queryIntentServices(implicitIntent, 0);

        Intent explicitIntent = null;

        if (resolveInfo != null && resolveInfo.size() == 1) {

            ResolveInfo serviceInfo = resolveInfo.get(0);

            String packageName = serviceInfo.serviceInfo.packageName;
            String className = serviceInfo.serviceInfo.name;
            ComponentName component = new ComponentName(packageName, className);

            // The copy keeps the given intent's action and extras, such as KEY_PROGRESS.
            explicitIntent = new Intent(implicitIntent);
            explicitIntent.setComponent(component);
        }
        return explicitIntent;
    }

}
