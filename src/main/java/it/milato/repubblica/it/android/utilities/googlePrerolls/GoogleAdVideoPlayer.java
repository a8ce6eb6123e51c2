package it.milato.repubblica.it.android.utilities.googlePrerolls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * Video view of the player screen. It plays the pre-roll ad and then the content video, both
 * handed to it by VideoPlayerWithAdPlayback, its parent in the layout.
 */
public class GoogleAdVideoPlayer extends VideoView {

    public GoogleAdVideoPlayer(Context context) {
        super(context);
    }

    public GoogleAdVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GoogleAdVideoPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
