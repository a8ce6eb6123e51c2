package it.milato.repubblica.it.android.utilities.googlePrerolls;

import android.app.Activity;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.google.ads.interactivemedia.v3.api.Ad;
import com.google.ads.interactivemedia.v3.api.AdDisplayContainer;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.AdsManager;
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent;
import com.google.ads.interactivemedia.v3.api.AdsRequest;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.google.ads.interactivemedia.v3.api.ImaSdkSettings;

import de.akquinet.android.androlog.Log;

import org.jetbrains.annotations.Nullable;

/**
 * Plays a video with its pre-roll: with an ad tag URL the ad is requested through the IMA SDK and
 * played first, and the content video follows when the ad is over; an ad error, or no ad tag,
 * goes straight to the content video. Both play in the VideoPlayerWithAdPlayback's video view.
 */
public class VideoPlayerController {

    /**
     * Steps of the playback, reported to the player screen for tracking and metering.
     */
    public interface PrerollListener {
        void onAdvStarted(Ad ad);

        void onAdvEnded();

        void onVideoStarded();

        void onVideoEnded();

        void onPlayPressed();
    }

    private final Activity mActivity;
    private final VideoPlayerWithAdPlayback mVideoPlayerWithAdPlayback;
    private final View mPlayButton;
    private final String mLanguage;
    private final ProgressBar mProgressBar;
    private final ViewGroup mAdUiContainer;

    @Nullable
    private String mContentVideoUrl;
    @Nullable
    private String mAdTagUrl;
    @Nullable
    private PrerollListener mPrerollListener;
    @Nullable
    private AdsLoader mAdsLoader;
    @Nullable
    private AdsManager mAdsManager;
    private boolean mContentStarted = false;

    /**
     * @param playPauseToggle view whose taps pause and resume the content video
     * @param language        language of the ad's own controls, e.g. "it"
     * @param progressBar     shown while the ad or the video is being loaded
     * @param adUiContainer   where the SDK draws the ad's controls; null uses the player layout
     */
    public VideoPlayerController(Activity activity, VideoPlayerWithAdPlayback videoPlayerWithAdPlayback, View playButton,
                                 View playPauseToggle, String language, ProgressBar progressBar,
                                 @Nullable ViewGroup adUiContainer) {
        mActivity = activity;
        mVideoPlayerWithAdPlayback = videoPlayerWithAdPlayback;
        mPlayButton = playButton;
        mLanguage = language;
        mProgressBar = progressBar;
        mAdUiContainer = adUiContainer != null ? adUiContainer : videoPlayerWithAdPlayback;

        playPauseToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While the ad is shown its taps belong to the SDK.
                if (mContentStarted && !mVideoPlayerWithAdPlayback.isAdDisplayed()) {
                    GoogleAdVideoPlayer videoPlayer = mVideoPlayerWithAdPlayback.getVideoPlayer();
                    if (videoPlayer.isPlaying()) {
                        videoPlayer.pause();
                    } else {
                        videoPlayer.start();
                    }
                }
            }
        });
        mVideoPlayerWithAdPlayback.getVideoPlayer().setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mProgressBar.setVisibility(View.GONE);
            }
        });
        mVideoPlayerWithAdPlayback.setOnContentCompleteListener(new VideoPlayerWithAdPlayback.OnContentCompleteListener() {
            @Override
            public void onContentComplete() {
                if (mAdsLoader != null) {
                    mAdsLoader.contentComplete();
                }
                if (mPrerollListener != null) {
                    mPrerollListener.onVideoEnded();
                }
            }
        });
    }

    public void setContentVideo(String contentVideoUrl) {
        mContentVideoUrl = contentVideoUrl;
    }

    public void setAdTagUrl(@Nullable String adTagUrl) {
        mAdTagUrl = adTagUrl;
    }

    public void setPrerollListener(@Nullable PrerollListener prerollListener) {
        mPrerollListener = prerollListener;
    }

    /**
     * Starts the playback: the ad first when an ad tag URL is set, else the content video.
     */
    public void requestAndPlayAds() {
        mPlayButton.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.VISIBLE);
        if (mPrerollListener != null) {
            mPrerollListener.onPlayPressed();
        }

        if (TextUtils.isEmpty(mAdTagUrl)) {
            playContent();
            return;
        }

        ImaSdkFactory sdkFactory = ImaSdkFactory.getInstance();
        ImaSdkSettings settings = sdkFactory.createImaSdkSettings();
        settings.setLanguage(mLanguage);
        AdDisplayContainer adDisplayContainer = ImaSdkFactory.createAdDisplayContainer(mAdUiContainer,
                mVideoPlayerWithAdPlayback.getVideoAdPlayer());
        mAdsLoader = sdkFactory.createAdsLoader(mActivity, settings, adDisplayContainer);
        mAdsLoader.addAdErrorListener(mAdErrorListener);
        mAdsLoader.addAdsLoadedListener(new AdsLoader.AdsLoadedListener() {
            @Override
            public void onAdsManagerLoaded(AdsManagerLoadedEvent adsManagerLoadedEvent) {
                mAdsManager = adsManagerLoadedEvent.getAdsManager();
                mAdsManager.addAdErrorListener(mAdErrorListener);
                mAdsManager.addAdEventListener(mAdEventListener);
                mAdsManager.init();
            }
        });

        AdsRequest request = sdkFactory.createAdsRequest();
        request.setAdTagUrl(mAdTagUrl);
        mAdsLoader.requestAds(request);
    }

    public void pause() {
        if (mVideoPlayerWithAdPlayback.isAdDisplayed() && mAdsManager != null) {
            mAdsManager.pause();
        } else {
            mVideoPlayerWithAdPlayback.getVideoPlayer().pause();
        }
    }

    /**
     * Runs once: an ad error may follow the SDK's own request to resume the content.
     */
    private void playContent() {
        if (mContentStarted) {
            return;
        }
        mContentStarted = true;
        mProgressBar.setVisibility(View.VISIBLE);
        mVideoPlayerWithAdPlayback.playContent(mContentVideoUrl);
        if (mPrerollListener != null) {
            mPrerollListener.onVideoStarded();
        }
    }

    private final AdEvent.AdEventListener mAdEventListener = new AdEvent.AdEventListener() {
        @Override
        public void onAdEvent(AdEvent adEvent) {
            switch (adEvent.getType()) {
                case LOADED:
                    mAdsManager.start();
                    break;
                case STARTED:
                    mProgressBar.setVisibility(View.GONE);
                    if (mPrerollListener != null) {
                        mPrerollListener.onAdvStarted(adEvent.getAd());
                    }
                    break;
                case CONTENT_RESUME_REQUESTED:
                    // The pre-roll is over (played or skipped): the content video follows.
                    if (mPrerollListener != null) {
                        mPrerollListener.onAdvEnded();
                    }
                    playContent();
                    break;
                case ALL_ADS_COMPLETED:
                    mAdsManager.destroy();
                    mAdsManager = null;
                    break;
                default:
                    break;
            }
        }
    };

    private final AdErrorEvent.AdErrorListener mAdErrorListener = new AdErrorEvent.AdErrorListener() {
        @Override
        public void onAdError(AdErrorEvent adErrorEvent) {
            Log.e(this, "Ad error: " + adErrorEvent.getError().getMessage());
            if (mAdsManager != null) {
                mAdsManager.destroy();
                mAdsManager = null;
            }
            playContent();
        }
    };
}
