/*
 * Plays a content video preceded by an IMA preroll, reading the URL, section id, analytics id and
 * a video detail item from the launching intent. onCreate builds the ad tag URL and hands it, with
 * the content URL, to a VideoPlayerController. The preroll listener switches currentVideoItem
 * between the ad item and the content detail, sends Webtrekk actions and drives the application's
 * video metering. When play is pressed, the remote duration is fetched, a playback event is sent
 * and a 500 ms poll starts; the poll starts or stops metering on play-state changes and reports
 * the playback second until onDestroy removes it.
 */
package it.milato.repubblica.it.android.activities;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.google.ads.interactivemedia.v3.api.Ad;
import com.webtrekk.android.tracking.Webtrekk;

import it.milato.repubblica.it.android.R;
import it.milato.repubblica.it.android.core.NielsenUtils;
import it.milato.repubblica.it.android.core.RepubblicaApplication;
import it.milato.repubblica.it.android.core.WebTrekkUtils;
import it.milato.repubblica.it.android.services.RemoteMediaFileDurationProvider;
import it.milato.repubblica.it.android.utilities.googlePrerolls.GoogleAdVideoPlayer;
import it.milato.repubblica.it.android.utilities.googlePrerolls.PrerollItem;
import it.milato.repubblica.it.android.utilities.googlePrerolls.VideoPlayerController;
import it.milato.repubblica.it.android.utilities.googlePrerolls.VideoPlayerWithAdPlayback;

import org.jetbrains.annotations.Nullable;

/**
 * Class used to show the video player
 */
public class VideoPlayerActivity extends Activity
{
    /**
     * Intent extra holding the content video URL; it is also the URL whose remote duration is
     * fetched when play is pressed.
     */
    public static final String VIDEO_URL = "video_url";
    /**
     * Saved-state key for the player position, written in onSaveInstanceState and sought to in
     * onRestoreInstanceState.
     */
    public static final String SEEK_TIME = "seek_time";

    /**
     * Position captured in onPause; onResume seeks back to it only when it is greater than zero,
     * so a pause at the very start is not restored.
     */
    private int stopPosition = 0;
    /**
     * True from onAdvStarted until onVideoStarded; onResume restarts playback by itself only while
     * this is set.
     */
    private boolean playingAdv = false;

    private GoogleAdVideoPlayer mVideoView;
    private String mVideoUrl;

    public static final String VIDEO_DETAIL = "detail";
    public static final String PREROLL_VIDEO_URL = "preroll_video_url";

    public static final String ANALYTICS_SECTION_ID = "analytics_section_id";

    /**
     * Duration and position seen by the last poll; both stay -1 until the poll has read the
     * player, which onDestroy relies on.
     */
    private int videoDuration = -1;
    private int currentPosition = -1;
    private String mAnalyticsSectionId;

    public static final String ANALYTICS_ID = "analytics_id";
    @Nullable private String mAnalyticsId;

    private NielsenUtils.VideoItem videoDetail;
    /**
     * The item being metered: the converted ad while a preroll plays, otherwise videoDetail; the
     * poll does nothing while it is null.
     */
    private NielsenUtils.VideoItem currentVideoItem;


    //for preroll control
    private RelativeLayout advClickCatcher;

    VideoPlayerController mGoogleVideoPlayerController;
    private ImageView playOverlay;


    /**
     * Last whole second sent as playback position; starting at -1 makes the first playing second
     * always differ and be reported.
     */
    private int videoTime = -1;
    /**
     * Last play state the poll acted on; metering starts or stops only when the player's state
     * differs from it, and it begins as true.
     */
    private Boolean videoIsPlaying = true;
    /**
     * Makes the extra metering start for videoDetail during an ad happen only once per activity.
     */
    private Boolean startedAdv = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getIntent().getExtras().getString(ANALYTICS_SECTION_ID) != null) {
            mAnalyticsSectionId = getIntent().getExtras().getString(ANALYTICS_SECTION_ID);
        }

        // Without this extra videoDetail stays null, and onVideoStarded then sets currentVideoItem
        // to null, which idles the poll.
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey(VIDEO_DETAIL))
            videoDetail = (NielsenUtils.VideoItem) getIntent().getSerializableExtra(VIDEO_DETAIL);

        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey(VIDEO_URL))
            mVideoUrl = getIntent().getStringExtra(VIDEO_URL);

        mAnalyticsId = getIntent().getStringExtra(ANALYTICS_ID);


        setContentView(R.layout.activity_video_player);

        mVideoView = (GoogleAdVideoPlayer) findViewById(R.id.video_view);
        advClickCatcher = (RelativeLayout) findViewById(R.id.advClickCatcher);
        playOverlay = (ImageView) findViewById(R.id.playOverlay);
        // Tapping the ad area toggles pause and play, showing the play overlay only while paused.
        advClickCatcher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mVideoView.isPlaying()) {
                    mVideoView.pause();
                    playOverlay.setVisibility(View.VISIBLE);
                } else {
                    mVideoView.start();
                    playOverlay.setVisibility(View.GONE);
                }
            }
        });
        advClickCatcher.setVisibility(View.GONE);
        playOverlay.setVisibility(View.GONE);
        VideoPlayerWithAdPlayback mVideoPlayerWithAdPlayback = (VideoPlayerWithAdPlayback) findViewById(R.id.videoPlayerWithAdPlayback);
        View playButton = findViewById(R.id.googlePlayButton);
        // Looked up by the same id as the playback container, so the container itself is passed as
        // the play/pause view.
        View playPauseToggle = findViewById(R.id.videoPlayerWithAdPlayback);
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.progress);

        mGoogleVideoPlayerController = new VideoPlayerController(VideoPlayerActivity.this, mVideoPlayerWithAdPlayback, playButton, playPauseToggle, "it", progressBar, null);

        // The ad tag URL is built in steps: the base URL from getUrlWithRand9, then site and
        // description info, then custom parameters derived from the section id.
        PrerollItem prerollItem = new PrerollItem();
        String googleAdUrl = PrerollItem.addUrlInfo(prerollItem.getUrlWithRand9(), "www.repubblica.it");
        googleAdUrl = PrerollItem.addUrlDescriptionInfo(googleAdUrl, "www.repubblica.it");
        googleAdUrl = PrerollItem.addCustomParams(googleAdUrl, PrerollItem.getCustomParams(mAnalyticsSectionId));

        mGoogleVideoPlayerController.setContentVideo(mVideoUrl);
        mGoogleVideoPlayerController.setPrerollListener(new VideoPlayerController.PrerollListener() {
            @Override
            public void onAdvStarted(Ad ad) {
                playingAdv = true;
                // The ad's creative id and title become a video item so the preroll is metered
                // like content.
                currentVideoItem = NielsenUtils.convertAdvToVideoItem(ad.getCreativeId(), ad.getTitle());
                trackPrerollVideo();
            }

            @Override
            public void onAdvEnded(){
                // Ending the ad stops metering without changing currentVideoItem; onVideoStarded
                // is what switches it to the content.
                RepubblicaApplication.getInstance().appStopMeteringVideo();
            }

            @Override
            public void onVideoStarded() {
                playingAdv = false;
                currentVideoItem = videoDetail;
                trackStartVideo();
            }

            @Override
            public void onVideoEnded() {
                // Tracking and metering end before finish() closes the player when the content
                // completes.
                trackEndVideo();
                RepubblicaApplication.getInstance().appEndMeteringVideo();
                finish();
            }

            @Override
            public void onPlayPressed() {
                // The playback event waits for the remote duration: success sets the parsed
                // length, failure sets 0, and both start the 500 ms poll.
                RemoteMediaFileDurationProvider durationProvider = new RemoteMediaFileDurationProvider(mVideoUrl, new RemoteMediaFileDurationProvider.RemoteMediaFileDurationProviderListener() {
                    @Override
                    public void requestSuccess(String response) {
                        Integer durationValue = Integer.parseInt(response);
                        videoDetail.setLength(durationValue);
                        RepubblicaApplication.getInstance().appSendPlaybackEvent(videoDetail);
                        // The callback arrives asynchronously, so mDestroyed keeps it from
                        // scheduling the poll after onDestroy has removed it.
                        if (!mDestroyed) videoPositionCheckHandler.postDelayed(videoPositionCheck, 500);
                    }

                    @Override
                    public void requestFailed() {
                        videoDetail.setLength(0);
                        RepubblicaApplication.getInstance().appSendPlaybackEvent(videoDetail);
                        if (!mDestroyed) videoPositionCheckHandler.postDelayed(videoPositionCheck, 500);
                    }
                });
                durationProvider.getDuration();
            }
        });
        mGoogleVideoPlayerController.setAdTagUrl(googleAdUrl);
        // Content URL, listener and ad tag are all set before this call so the first callbacks
        // find them in place.
        mGoogleVideoPlayerController.requestAndPlayAds();
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(SEEK_TIME, mVideoView.getCurrentPosition());
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        if (savedInstanceState.containsKey(SEEK_TIME)) {
            mVideoView.seekTo(savedInstanceState.getInt(SEEK_TIME));
            // After seeking, the controller is paused so a restored player waits for the user
            // instead of resuming.
            mGoogleVideoPlayerController.pause();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();

        if (stopPosition>0) {
            mVideoView.seekTo(stopPosition);
            // Only an ad restarts on its own; content stays paused at the restored position.
            if (playingAdv) mVideoView.start();
        }

    }

    @Override
    protected void onPause() {
        if (mVideoView != null) {
            stopPosition = mVideoView.getCurrentPosition();
            mVideoView.pause();
        }
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
        Webtrekk.activityStart(this);
    }

    @Override
    public void onStop() {
        Webtrekk.activityStop(this);
        super.onStop();
    }

    private Handler videoPositionCheckHandler = new Handler();
    private boolean mDestroyed = false;
    // Polls the player every 500 ms to keep metering and playback position in sync
    private Runnable videoPositionCheck =
        new Runnable() {
            @Override
            public void run() {
                if (currentVideoItem != null) {
                    videoDuration = mVideoView.getDuration();
                    currentPosition = mVideoView.getCurrentPosition();
                    if (mVideoView.isPlaying() != videoIsPlaying) {
                        videoIsPlaying = mVideoView.isPlaying();
                        // Length is refreshed from the player only for content; an ad item's
                        // length is left as is.
                        if (!currentVideoItem.checkIsAd()) {
                            currentVideoItem.setLength(mVideoView.getDuration());
                        }
                        if (mVideoView.isPlaying()) {
                            // On the first ad playback, metering is started for videoDetail before
                            // the ad item, and startedAdv keeps this from repeating.
                            if (currentVideoItem.checkIsAd() && !startedAdv) {
                                RepubblicaApplication.getInstance().appStartMeteringVideo(videoDetail);
                                startedAdv = true;
                            }
                            RepubblicaApplication.getInstance().appStartMeteringVideo(currentVideoItem);
                        } else {
                            RepubblicaApplication.getInstance().appStopMeteringVideo();
                        }
                    }
                    // Example: at a position of 12345 the second is 12; successive 500 ms polls
                    // both see 12, but it is reported once.
                    if (videoDuration > 0 && mVideoView.isPlaying()) {
                        int videoTimeCheck = (int) (mVideoView.getCurrentPosition() / 1000);
                        if (videoTime != videoTimeCheck) {
                            videoTime = videoTimeCheck;
                            RepubblicaApplication.getInstance().setPlaybackPosition(videoTime);
                        }
                    }
                }
                // The poll always reschedules itself; only removeCallbacks in onDestroy ends it.
                videoPositionCheckHandler.postDelayed(this, 500);
            }
        };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Set before removing the callback so duration responses arriving later do not post the
        // poll again.
        mDestroyed = true;
        videoPositionCheckHandler.removeCallbacks(videoPositionCheck);
        // Metering is stopped only when playback ended early; if the poll never ran both values
        // are -1 and nothing is stopped.
        if (currentPosition < videoDuration) {
            RepubblicaApplication.getInstance().appStopMeteringVideo();
        }
    }

    public static final int ADV_PLAYER = 1;
    public static final int ADV_BACK = -1;



    private void trackLoadVideo() {
        if (mAnalyticsId == null) return;
        WebTrekkUtils.trackAction(this, WebTrekkUtils.getCaricamentoVideo(this, WebTrekkUtils.Source.DIGITALE, mAnalyticsSectionId, mAnalyticsId), WebTrekkUtils.getParametersWitnCK10AsLogged(this, null));
    }

    /**
     * Each track method sends one Webtrekk action with source DIGITALE, the section id and the
     * analytics id, plus logged-state parameters; it is skipped when no analytics id was passed.
     */
    private void trackPrerollVideo() {
        if (mAnalyticsId == null) return;
        WebTrekkUtils.trackAction(this, WebTrekkUtils.getPrerollVideo(this, WebTrekkUtils.Source.DIGITALE, mAnalyticsSectionId, mAnalyticsId), WebTrekkUtils.getParametersWitnCK10AsLogged(this, null));
    }

    private void trackStartVideo() {
        if (mAnalyticsId == null) return;
        WebTrekkUtils.trackAction(this, WebTrekkUtils.getPartenzaVideo(this, WebTrekkUtils.Source.DIGITALE, mAnalyticsSectionId, mAnalyticsId), WebTrekkUtils.getParametersWitnCK10AsLogged(this, null));
    }

    private void trackEndVideo() {
        if (mAnalyticsId == null) return;
        WebTrekkUtils.trackAction(this, WebTrekkUtils.getTermineVideo(this, WebTrekkUtils.Source.DIGITALE, mAnalyticsSectionId, mAnalyticsId), WebTrekkUtils.getParametersWitnCK10AsLogged(this, null));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
    @Override
    public void onBackPressed() {
                // Metering stops before the activity closes; ADV_BACK is the result the caller
                // receives when the player is left with back.
                setResult(ADV_BACK);
                RepubblicaApplication.getInstance().appStopMeteringVideo();
                super.onBackPressed();
    }
}
