/*
 * Tests for the video player. One test opens it from a video page's play button. Another has it
 * request an IMA pre-roll ad before the content and play the content when that ad fails. A third
 * keeps the play position when the screen is rebuilt. playerIntentOnceConfigured first waits for
 * the app's configuration container, so that a test can change config.advPreRoll before the player
 * starts.
 */
package it.milato.repubblica.it.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.VideoView;

import com.google.ads.interactivemedia.v3.api.AdError;
import com.google.ads.interactivemedia.v3.api.AdsLoader;

import it.milato.repubblica.it.android.core.NielsenUtils;
import it.milato.repubblica.it.android.core.RepubblicaApplication;
import it.milato.repubblica.it.android.models.display.ArticleBuilder;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;

import standin.AndroidHost;
import it.milato.repubblica.it.android.fragments.VideoFragmentTest;
import standin.ImaWebHalf;
import standin.Screen;
import standin.Taps;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerActivityTest {

    /**
     * The content URL is used both in the intent extras and in the assertions on the VideoView's
     * path.
     */
    private static final String VIDEO = "http://video.publisher.example/media/v3001.mp4";

    /**
     * The shadow exposes the path set on the VideoView and whether start() was called.
     */
    private static ShadowVideoView video(Activity player) {
        return shadowOf(Screen.<VideoView>find(player, "video_view"));
    }

    /** The app started with its configuration loaded, and the intent the video screen's play button sends. */
    private static Intent playerIntentOnceConfigured() throws Exception {
        AndroidHost.bindDeclaredServices();
        AndroidHost.start(AndroidHost.launcherIntent());
        // Waits up to 30 s for the container, which the pre-roll test reads and writes right after
        // this returns.
        AndroidHost.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return RepubblicaApplication.getInstance().getContainer() != null;
            }
        }, 30000);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity.class);
        // The "detail" extra is built by NielsenUtils from an article with this title, VIDEO as
        // content URL and id "3001"; "video_url" carries the same URL.
        intent.putExtra("detail", NielsenUtils.convertArticleToVideoItem(new ArticleBuilder().title("Il vertice europeo in due minuti").contentUrl(VIDEO).createArticle(), "3001"));
        intent.putExtra("video_url", VIDEO);
        return intent;
    }

    @Test
    public void videoFromTheVideoSectionOpensItsPageAndPlaysInThePlayer() throws Exception {
        Activity detail = VideoFragmentTest.videoPage("Video", "Il vertice europeo in due minuti");
        assertEquals("Il vertice europeo in due minuti | Le decisioni dei capi di governo, spiegate | I PIÙ LETTI | Borsa, chiusura in rialzo | Il governo approva la manovra", Screen.text(Screen.find(detail, "container")));

        Screen.find(detail, "play_btn").performClick();
        Activity player = AndroidHost.start(shadowOf(detail).getNextStartedActivity()).get();

        assertEquals(VIDEO, video(player).getVideoPath());
        // START means the player called start() on the view after setting its path.
        assertEquals(ShadowVideoView.START, video(player).getCurrentVideoState());
    }

    @Test
    public void withAPreRollTagTheAdIsRequestedFirstAndItsFailureGoesStraightToTheContent() throws Exception {
        Intent intent = playerIntentOnceConfigured();
        // Set before the player starts, so the activity finds a pre-roll tag when it is created.
        RepubblicaApplication.getInstance().getContainer().config.advPreRoll = "http://ads.publisher.example/gampad/ads?iu=/0/preroll";

        VideoPlayerActivity player = AndroidHost.<VideoPlayerActivity>start(intent).get();
        AndroidHost.idle(500);
        // mAdsLoader is a private field of the controller and is read through reflection; renaming
        // it makes getDeclaredField throw NoSuchFieldException.
        Field loaderField = player.mGoogleVideoPlayerController.getClass().getDeclaredField("mAdsLoader");
        loaderField.setAccessible(true);
        AdsLoader loader = (AdsLoader) loaderField.get(player.mGoogleVideoPlayerController);

        List<String> tags = ImaWebHalf.pendingAdTags(loader);
        assertEquals(1, tags.size());
        // The tag gains a 9-digit correlator, which changes per request and so is matched by
        // pattern, plus url and description_url parameters.
        assertTrue(tags.get(0), tags.get(0).matches("http://ads\\.publisher\\.example/gampad/ads\\?iu=/0/preroll&correlator=\\d{9}&url=www\\.repubblica\\.it&description_url=www\\.repubblica\\.it"));
        // While the ad is pending, no content path is set and the progress view is shown.
        assertNull(video(player).getVideoPath());
        assertEquals(View.VISIBLE, Screen.find(player, "progress").getVisibility());

        ImaWebHalf.failAdRequest(loader, AdError.AdErrorCode.ADS_REQUEST_NETWORK_ERROR, "ad server out of reach");
        AndroidHost.idle(100);

        // After the failed request, the player goes straight to the content URL and starts it.
        assertEquals(VIDEO, video(player).getVideoPath());
        assertEquals(ShadowVideoView.START, video(player).getCurrentVideoState());
    }

    @Test
    public void thePlayPositionSurvivesTheScreenBeingRebuilt() throws Exception {
        ActivityController<VideoPlayerActivity> controller = AndroidHost.start(playerIntentOnceConfigured());
        // The position is 12000 ms, set before recreate() destroys and rebuilds the activity.
        Screen.<VideoView>find(controller.get(), "video_view").seekTo(12000);

        controller.recreate();

        VideoView rebuilt = Screen.find(controller.get(), "video_view");
        // The rebuilt view resumes at the saved position, is not playing, and still has the same
        // path.
        assertEquals(12000, rebuilt.getCurrentPosition());
        assertFalse(rebuilt.isPlaying());
        assertEquals(VIDEO, shadowOf(rebuilt).getVideoPath());
    }
}
