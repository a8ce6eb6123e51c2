package it.milato.repubblica.it.android.utilities.googlePrerolls;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.google.ads.interactivemedia.v3.api.AdPodInfo;
import com.google.ads.interactivemedia.v3.api.player.AdMediaInfo;
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;

import it.milato.repubblica.it.android.R;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * Layout that holds the GoogleAdVideoPlayer (its child R.id.video_view) and lends it to the IMA
 * SDK as the ad player, so the pre-roll ad and then the content video play in the same view. The
 * layout itself is the container where the SDK draws the ad's own controls.
 */
public class VideoPlayerWithAdPlayback extends RelativeLayout {

    /**
     * Told when the content video, not an ad, has played to its end.
     */
    public interface OnContentCompleteListener {
        void onContentComplete();
    }

    // While an ad plays, the SDK is told its progress at this interval, in milliseconds.
    private static final long AD_PROGRESS_INTERVAL = 250L;

    private GoogleAdVideoPlayer mVideoPlayer;
    private VideoAdPlayer mVideoAdPlayer;
    private final List<VideoAdPlayer.VideoAdPlayerCallback> mAdCallbacks = new ArrayList<>();
    @Nullable
    private AdMediaInfo mAdMediaInfo;
    private boolean mIsAdDisplayed;
    private boolean mIsAdPaused;
    @Nullable
    private OnContentCompleteListener mOnContentCompleteListener;

    private final Handler mAdProgressHandler = new Handler();
    private final Runnable mAdProgressUpdate = new Runnable() {
        @Override
        public void run() {
            for (VideoAdPlayer.VideoAdPlayerCallback callback : mAdCallbacks) {
                callback.onAdProgress(mAdMediaInfo, mVideoAdPlayer.getAdProgress());
            }
            mAdProgressHandler.postDelayed(this, AD_PROGRESS_INTERVAL);
        }
    };

    public VideoPlayerWithAdPlayback(Context context) {
        super(context);
    }

    public VideoPlayerWithAdPlayback(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoPlayerWithAdPlayback(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mVideoPlayer = (GoogleAdVideoPlayer) findViewById(R.id.video_view);

        // One view plays both, so its end and its errors go to the SDK while an ad is shown and to
        // the content listener otherwise.
        mVideoPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (mIsAdDisplayed) {
                    endAd();
                    for (VideoAdPlayer.VideoAdPlayerCallback callback : mAdCallbacks) {
                        callback.onEnded(mAdMediaInfo);
                    }
                } else if (mOnContentCompleteListener != null) {
                    mOnContentCompleteListener.onContentComplete();
                }
            }
        });
        mVideoPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // An ad that cannot be played is reported to the SDK, which then asks for the
                // content; a content error is left to the VideoView's own handling.
                if (mIsAdDisplayed) {
                    endAd();
                    for (VideoAdPlayer.VideoAdPlayerCallback callback : mAdCallbacks) {
                        callback.onError(mAdMediaInfo);
                    }
                    return true;
                }
                return false;
            }
        });

        mVideoAdPlayer = new VideoAdPlayer() {
            @Override
            public void loadAd(AdMediaInfo adMediaInfo, AdPodInfo adPodInfo) {
                mAdMediaInfo = adMediaInfo;
                mIsAdPaused = false;
            }

            /**
             * The SDK calls this to start the ad and again to resume it after pauseAd.
             */
            @Override
            public void playAd(AdMediaInfo adMediaInfo) {
                if (mIsAdPaused) {
                    mVideoPlayer.start();
                    for (VideoAdPlayer.VideoAdPlayerCallback callback : mAdCallbacks) {
                        callback.onResume(adMediaInfo);
                    }
                } else {
                    mIsAdDisplayed = true;
                    mVideoPlayer.setVideoPath(adMediaInfo.getUrl());
                    mVideoPlayer.start();
                    for (VideoAdPlayer.VideoAdPlayerCallback callback : mAdCallbacks) {
                        callback.onPlay(adMediaInfo);
                    }
                }
                mIsAdPaused = false;
                mAdProgressHandler.removeCallbacks(mAdProgressUpdate);
                mAdProgressHandler.postDelayed(mAdProgressUpdate, AD_PROGRESS_INTERVAL);
            }

            @Override
            public void pauseAd(AdMediaInfo adMediaInfo) {
                mAdProgressHandler.removeCallbacks(mAdProgressUpdate);
                mVideoPlayer.pause();
                mIsAdPaused = true;
                for (VideoAdPlayer.VideoAdPlayerCallback callback : mAdCallbacks) {
                    callback.onPause(adMediaInfo);
                }
            }

            @Override
            public void stopAd(AdMediaInfo adMediaInfo) {
                endAd();
                mVideoPlayer.stopPlayback();
            }

            @Override
            public void release() {
            }

            @Override
            public void addCallback(VideoAdPlayerCallback videoAdPlayerCallback) {
                mAdCallbacks.add(videoAdPlayerCallback);
            }

            @Override
            public void removeCallback(VideoAdPlayerCallback videoAdPlayerCallback) {
                mAdCallbacks.remove(videoAdPlayerCallback);
            }

            @Override
            public VideoProgressUpdate getAdProgress() {
                // Before the ad is prepared its duration is not known yet.
                if (!mIsAdDisplayed || mVideoPlayer.getDuration() <= 0) {
                    return VideoProgressUpdate.VIDEO_TIME_NOT_READY;
                }
                return new VideoProgressUpdate(mVideoPlayer.getCurrentPosition(), mVideoPlayer.getDuration());
            }

            @Override
            public int getVolume() {
                return 100;
            }
        };
    }

    private void endAd() {
        mAdProgressHandler.removeCallbacks(mAdProgressUpdate);
        mIsAdDisplayed = false;
        mIsAdPaused = false;
    }

    public GoogleAdVideoPlayer getVideoPlayer() {
        return mVideoPlayer;
    }

    public VideoAdPlayer getVideoAdPlayer() {
        return mVideoAdPlayer;
    }

    public boolean isAdDisplayed() {
        return mIsAdDisplayed;
    }

    public void setOnContentCompleteListener(@Nullable OnContentCompleteListener listener) {
        mOnContentCompleteListener = listener;
    }

    /**
     * Plays the content video from its start; an ad still shown is dropped.
     */
    public void playContent(String contentVideoUrl) {
        endAd();
        mVideoPlayer.setVideoPath(contentVideoUrl);
        mVideoPlayer.start();
    }
}
