/*
 * Wraps the Nielsen AppSdk for app and video measurement. nielsenSdkInit reads a config map from
 * the application container, adds the app name and version, creates the SDK once and loads fixed
 * app metadata. The video methods return early while no SDK instance exists, so initialization has
 * to succeed first. VideoItem is a chained builder whose metadata and tag objects Gson turns into
 * the JSONObjects passed to loadMetadata and play, and the static converters fill it from detail,
 * article or ad data. A nested Application subclass counts started activities to report foreground
 * and background changes.
 */
package it.milato.repubblica.it.android.core;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.nielsen.app.sdk.AppLaunchMeasurementManager;
import com.nielsen.app.sdk.AppSdk;
import com.nielsen.app.sdk.IAppNotifier;

import it.milato.repubblica.it.android.R;
import it.milato.repubblica.it.android.models.detail.Detail;
import it.milato.repubblica.it.android.models.display.Article;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

public class NielsenUtils implements IAppNotifier {

    private static String TAG = NielsenUtils.class.getSimpleName();
    /**
     * Null until a valid SDK is built, and set back to null when the SDK reports itself invalid;
     * checkIsInitialized and the metering methods read this null as "not initialized".
     */
    private AppSdk mAppSdk = null;



    public boolean checkIsInitialized(){return mAppSdk!=null;}

    /**
     * Does nothing when the container or its Nielsen config is missing, and registers this object
     * as the IAppNotifier so SDK events reach onAppSdkEvent.
     */
    public void nielsenSdkInit(){

        //check config json exist
        if (RepubblicaApplication.getInstance().getContainer()!= null &&
                RepubblicaApplication.getInstance().getContainer().getNielsenConfigItem() != null) {


            HashMap<String, String> configItem = RepubblicaApplication.getInstance().getContainer().getNielsenConfigItem();


            //Build new JSONObject from configItem
            JSONObject config = null;
            try {
                // The app name and version name are added to the config map before it is
                // converted; any exception here, such as a failed package lookup or JSON
                // formatting, aborts initialization and leaves mAppSdk unchanged.
                configItem.put("appname",RepubblicaApplication.getInstance().getString(R.string.app_name));
                configItem.put("appversion", RepubblicaApplication.getInstance().getPackageManager().getPackageInfo(RepubblicaApplication.getInstance().getPackageName(), 0).versionName);
                config = new JSONObject(configItem);
                Log.i(TAG, "SDK will be initialized with config:\n" + config.toString(2));
            } catch (Exception e) {
                Log.e(TAG, "Couldn't prepare JSONObject for config", e);
                return;
            }
            //Initializing SDK
            if (mAppSdk == null) {
                // An existing instance is reused, so a repeated call does not apply a new config
                // to it.
                mAppSdk = new AppSdk(RepubblicaApplication.getInstance().getApplicationContext(), config, this);
            }

            //Check the SDK validity
            if (mAppSdk != null && mAppSdk.isValid()) {
                // Open to retrieve the device settings
                String nuid = mAppSdk.getNielsenId();
                String idfa = mAppSdk.getDeviceId();
                String version = AppSdk.getMeterVersion();
                String optOut = mAppSdk.userOptOutURLString();

                String message = String.format("Device information: Nuid(%s) IDFA(%s) Version(%s) UserOptOut(%s)", nuid, idfa, version, optOut);
                Log.i(TAG, message);
                // App metadata is loaded only after the SDK has been created and reported valid.
                setupMetadata();
            } else {
                Log.e(TAG, "It failed in creating the App SDK framework");
                // Dropping the invalid instance lets a later call to nielsenSdkInit try to create
                // it again.
                mAppSdk = null;
            }

        }
    }


    /**
     * Loads a fixed section "repubblica" of type "static"; if building the JSON fails, nothing is
     * loaded.
     */
    private void setupMetadata() {

        // Load App metadata
        if (mAppSdk != null) {
            JSONObject json = new JSONObject();

            try {
                json.put("section", "repubblica");
                json.put("type", "static");

            } catch (Exception ignored) {
                Log.e(TAG, ignored.getMessage());
                return;
            }
            Log.i(TAG + " goesForeground", json.toString());
            mAppSdk.loadMetadata(json);
        }
    }

    /**
     * Gson writes the tag with its field names as keys, so play receives channelName and mediaURL.
     * If the item has no tag, Gson produces the text null, which JSONObject rejects, so the method
     * logs and returns without calling play.
     */
    public void appSendPlaybackEvent(final VideoItem videoItem){

        if (mAppSdk == null || videoItem == null){
            return;
        }

        Gson gson = new Gson();
        JSONObject jsonObj = null;

        try {

            String videoTagDetail = gson.toJson(videoItem.getTag());

            // Convert videoTagDetail to JSONObject "Tag for video"
            jsonObj = new JSONObject(videoTagDetail);
            Log.i(TAG, "SDK's play() will be called with tag:\n" + jsonObj.toString(2));
        } catch (Exception e) {
            Log.e(TAG, "Couldn't prepare JSONObject for tag", e);
            return;
        }

        // Load Detail Video Tag
        if (mAppSdk != null && mAppSdk.isValid()) {
            // play is sent only while the SDK reports itself valid, not just when the instance
            // exists.
            Log.e(TAG + " sendVideoPlayback Tag", jsonObj.toString());
            mAppSdk.play(jsonObj);
        }
    }

    /**
     * Gson uses the VideoMetadata field names as JSON keys and skips null fields by default, so an
     * item built with removeIsFullEpisode sends no isfullepisode key, and an item with no length
     * sends no length key.
     */
    public void appStartMeteringVideo(final VideoItem videoItem){

        if (mAppSdk == null || videoItem == null){
            return;
        }

        Gson gson = new Gson();
        JSONObject jsonObj = null;

        try {

            String videoMetaDetail = gson.toJson(videoItem.getMetadata());

            // Convert videoMetaDetail to JSONObject "Metadata for video"
            jsonObj = new JSONObject(videoMetaDetail);
            Log.i(TAG, "SDK's loadMetadata() will be called with metaData:\n" + jsonObj.toString(2));
        } catch (Exception e) {
            Log.e(TAG, "Couldn't prepare JSONObject for metaData", e);
            return;
        }

        // Load Detail MetaData
        if (mAppSdk != null && mAppSdk.isValid()) {
            // Load video MetaData
            mAppSdk.loadMetadata(jsonObj);
            Log.e(TAG + " startMetering Meta", jsonObj.toString());
        }
    }


    public void appStopMeteringVideo(){
        if (mAppSdk != null){
            Log.e(TAG + " stopMetering", "stop metering");
            mAppSdk.stop();
        }
    }


    public void appEndMeteringVideo(){
        if (mAppSdk != null){
            Log.e(TAG + " endMetering", "end metering");
            mAppSdk.end();
        }
    }

    /**
     * Set playback position on metering video
     * @param position position to report; when null, the current time in seconds is used
     */
    public void setPlaybackPosition(Integer position) {

        if (mAppSdk != null) {
            if (position == null) {
                // A null position reports the current time in whole seconds, e.g. 12,345,678 ms
                // becomes 12,345.
                long positionLong = 0;
                Calendar mcurrentTime = Calendar.getInstance();
                if (mcurrentTime != null) {
                    positionLong = mcurrentTime.getTimeInMillis() / 1000;
                }
                Log.i(TAG + " setPlaybackPosition", String.valueOf(positionLong));
                mAppSdk.setPlayheadPosition(positionLong);
            } else {
                Log.i(TAG + " setPlaybackPosition", String.valueOf(position));
                mAppSdk.setPlayheadPosition(position);
            }
        }
    }

    /**
     * Builds a preroll item whose asset id is the URL and whose isfullepisode is cleared. No tag
     * is created, so appSendPlaybackEvent on this item logs and returns without calling play.
     */
    public static VideoItem convertAdvToVideoItem(String url, String title){

        VideoItem videoItem = VideoItem.newInstance()
                .setAssedId(url)
                .setContentType(VideoItem.ContentType.preroll)
                .removeIsFullEpisode();

        return videoItem;
    }

    public static VideoItem convertDetailToVideoItem(Detail detail, String url, String assetId, Integer length){

        // The updated field is parsed first, then pubFromDate. If both fail (null or badly
        // formed), pubDate stays null and setAirDate falls back to the current time.
        // DateFormat.parse ignores text after the seconds, so a trailing offset is not read, and
        // the default time zone applies.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        Date pubDate = null;
        try{
            pubDate = dateFormat.parse(detail.updated);
        } catch (Exception e){
            try{
                pubDate = dateFormat.parse(detail.pubFromDate);
            } catch (Exception e2){

            }
        }

        // setTitle runs before setMediaUrl, and setMediaUrl then builds channelName, e.g. title
        // "News" and URL "v.mp4" give "News-v.mp4". length must not be null, because setLength
        // unboxes it.
        VideoItem videoItem = VideoItem.newInstance()
                .setTitle(detail.title)
                .setProgram(detail.title)
                .setAssedId(assetId)
                .setAdLoadType(VideoItem.LoadType.Dynamic)
                .setAirDate(pubDate)
                .setMediaUrl(url)
                .setLength(length)
                .setContentType(VideoItem.ContentType.content);

        return videoItem;
    }

    /**
     * Unlike the detail converter, the asset id is the url argument, the media URL comes from the
     * article's contentUrl, and no length is set.
     */
    public static VideoItem convertArticleToVideoItem(Article detail, String url){
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        Date pubDate = null;
        try{
            pubDate = dateFormat.parse(detail.pubDateIso);
        } catch (Exception e){
        }

        VideoItem videoItem = VideoItem.newInstance()
                .setTitle(detail.title)
                .setProgram(detail.title)
                .setAssedId(url)
                .setAdLoadType(VideoItem.LoadType.Dynamic)
                .setAirDate(pubDate)
                .setMediaUrl(detail.contentUrl)
                .setContentType(VideoItem.ContentType.content);

        return videoItem;
    }

    /**
     * Each setter creates the metadata or tag object on first use and returns this, so the calls
     * can be chained in any order.
     */
    public static class VideoItem implements Serializable {

        /**
         * setAdLoadType sends the ordinal, not the name (Nome "0", Linear "1", Dynamic "2"), so
         * reordering these constants changes the values sent.
         */
        public enum LoadType {
            Nome, Linear, Dynamic
        }

        /**
         * The constant name is sent as the metadata type and compared in checkIsAd, so renaming a
         * constant changes both.
         */
        public enum ContentType {
            content, preroll
        }

        /**
         * The field names are the JSON keys sent to loadMetadata, and isfullepisode defaults to
         * "Y" unless it is set or removed.
         */
        public static class VideoMetadata implements Serializable{
            private String assetid;
            private String program;
            private String title;
            private String type;
            private String length;
            private String airdate;
            private String adloadtype;
            private String isfullepisode = "Y";

            public static VideoMetadata newInstance(){
                return new VideoMetadata();
            }
        }

        public static class VideoTag implements Serializable {
            String channelName;
            String mediaURL;

            public static VideoTag newInstance(){
                return new VideoTag();
            }
        }

        private VideoMetadata metadata;
        private VideoTag tag;

        public static VideoItem newInstance(){
            return new VideoItem();
        }

        public VideoItem setAssedId(String assedId) {
            if (metadata == null) {
                metadata = VideoMetadata.newInstance();
            }
            metadata.assetid = assedId;
            return this;
        }

        public VideoItem setProgram(String program) {
            if (metadata == null) {
                metadata = VideoMetadata.newInstance();
            }
            metadata.program = program;
            return this;
        }

        /**
         * channelName is rebuilt here only if a media URL is already present; otherwise
         * setMediaUrl builds it later, so either call order gives title-URL.
         */
        public VideoItem setTitle(String title) {
            if (metadata == null) {
                metadata = VideoMetadata.newInstance();
            }
            if (tag == null) {
                tag = VideoTag.newInstance();
            }
            metadata.title = title;
            if (!TextUtils.isEmpty(tag.mediaURL)) {
                tag.channelName = title + "-" + tag.mediaURL;
            }

            return this;
        }

        public VideoItem setContentType(ContentType type) {
            if (metadata == null) {
                metadata = VideoMetadata.newInstance();
            }
            metadata.type = type.name();
            return this;
        }

        public VideoItem setLength(Integer time) {
            if (metadata == null) {
                metadata = VideoMetadata.newInstance();
            }
            // Milliseconds become seconds with two decimals, e.g. 125000 gives "125.00" and 1234
            // gives "1.23"; Locale.US keeps the decimal point a dot.
            Float value = ((float)time) / 1000;
            metadata.length = String.format(Locale.US, "%.2f", (value));
            return this;
        }


        public VideoItem setAirDate(Date date) {
            // The air date is written as "yyyyMMdd HH:mm:ss" in the default time zone, and a null
            // date means the current time.
            SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT);
            if (metadata == null) {
                metadata = VideoMetadata.newInstance();
            }
            if (date == null) {
                date = new Date();
            }


            metadata.airdate = dateFormat.format(date);

            return this;
        }

        public VideoItem setIsFullEpisode(Boolean isFull) {
            if (metadata == null) {
                metadata = VideoMetadata.newInstance();
            }
            // Any Boolean other than true, including false, stores "N".
            metadata.isfullepisode = (isFull ? "Y" : "N");
            return this;
        }

        public VideoItem removeIsFullEpisode(){
            if (metadata == null) {
                metadata = VideoMetadata.newInstance();
            }
            metadata.isfullepisode = null;
            return this;
        }

        public VideoItem setAdLoadType(LoadType loadType) {
            if (metadata == null) {
                metadata = VideoMetadata.newInstance();
            }
            metadata.adloadtype = String.valueOf(loadType.ordinal());
            return this;
        }

        private static String DATE_FORMAT = "yyyyMMdd HH:mm:ss";

        /**
         * Any type other than "content", such as "preroll", counts as an ad. Metadata with a type
         * must already be set, or this throws.
         */
        public Boolean checkIsAd(){
            return !getMetadata().type.equals(ContentType.content.name());
        }

        /**
         * Used only by the converters. channelName is set only when a non-empty title already
         * exists.
         */
        private VideoItem setMediaUrl(String url) {
            if (tag == null) {
                tag = VideoTag.newInstance();
            }
            tag.mediaURL = url;
            if (metadata != null && !TextUtils.isEmpty(metadata.title)) {
                tag.channelName = metadata.title + "-" + url;
            }
            return this;
        }

        public VideoMetadata getMetadata(){
            return metadata;
        }

        public VideoTag getTag(){
            return tag;
        }
    }

    /**
     * Only the event's text is logged; the numeric arguments are ignored.
     */
    @Override
    public void onAppSdkEvent(long l, int i, String s) {
        Log.i(TAG, s);

    }

   /**
    * Counts started activities. The first start from zero reports the foreground, and a stop that
    * brings the count back to zero reports the background. For example, A starts (1, foreground),
    * B starts (2), A stops (1), B stops (0, background).
    */
   public static class NielsenApplication extends MultiDexApplication {
        @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        @Override
        public void onCreate() {
            super.onCreate();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
                    private int activityCount = 0;

                    @Override
                    public void onActivityCreated(Activity activity, Bundle bundle) {

                    }

                    @Override
                    public void onActivityDestroyed(Activity activity) {

                    }

                    @Override
                    public void onActivityPaused(Activity activity) {
                    }

                    @Override
                    public void onActivityStarted(Activity activity) {
                        if (activityCount == 0) {
                            AppLaunchMeasurementManager.appInForeground(getApplicationContext());
                            activityCount++;
                        } else if (activityCount > 0) {
                            activityCount++;
                        }
                    }

                    @Override
                    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

                    }

                    @Override
                    public void onActivityResumed(Activity activity) {

                    }

                    @Override
                    public void onActivityStopped(Activity activity) {
                        activityCount--;
                        if (activityCount == 0) {
                            AppLaunchMeasurementManager.appInBackground(getApplicationContext());
                        }
                    }
                });
            } else {
                // Below API 14 no lifecycle callbacks are registered, so foreground and background
                // changes are never reported; only this warning is logged.
                Log.w("NielsenAPPSDK", "Cannot detect background/foreground states automatically as the android version is below ICS(API Level 14)");
            }
        }
    }
}
