/*
 * Plays an article's audio from the detail's audio menu item and checks StreamPlayerService's
 * state. Before each test the audio's media info is registered with the shadow MediaPlayer, which
 * lets the player prepare it with a two-minute duration. The tests then bind to the service to
 * read playing, pausing, duration and the foreground notification's title. Headset buttons go
 * through RemoteControlReceiver, and the last service intent it started is handed to the bound
 * player's onStartCommand. The detail must start playback first, because playOnceStarted waits for
 * the play button before anything is read.
 */
package it.milato.repubblica.it.android.services.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import it.milato.repubblica.it.android.R;
import it.milato.repubblica.it.android.activities.DetailActivityTest;
import it.milato.repubblica.it.android.activities.SavedDetailListActivityTest;
import it.milato.repubblica.it.android.receivers.RemoteControlReceiver;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import standin.AndroidHost;
import standin.Screen;

@RunWith(RobolectricTestRunner.class)
public class StreamPlayerServiceTest {

    /**
     * Must equal the source the player sets; Robolectric's shadow player only prepares sources
     * with registered media info.
     */
    static final String AUDIO = "http://www.publisher.example/2016/05/01/news/articolo-1002/bollettino.mp3";
    static final String TITLE = "Maltempo al nord, allerta in tre regioni";

    private final Application app = RuntimeEnvironment.getApplication();

    /** The host's media player: the article's audio lasts two minutes. */
    @Before
    public void audioOnTheHost() {
        // Duration 120000 ms with no preparation delay, so playback starts as soon as the player
        // asks.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(AUDIO), new ShadowMediaPlayer.MediaInfo(120000, 0));
    }

    /** The player service the detail bound, as any client of the app gets it. */
    StreamPlayerService boundPlayer() {
        // A one-element array lets the anonymous connection hand the service back to this method.
        final StreamPlayerService[] player = new StreamPlayerService[1];
        app.bindService(new Intent(app, StreamPlayerService.class), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                player[0] = ((StreamPlayerService.LocalBinder) service).getService();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        // onServiceConnected runs on the main looper, so it must be idled before reading; without
        // a connection this returns null.
        shadowOf(Looper.getMainLooper()).idle();
        return player[0];
    }

    ToggleButton playOnceStarted(final FragmentActivity detail) throws Exception {
        // The menu item opens the player and starts playback; the wait needs play_btn both present
        // and checked.
        shadowOf(detail).clickMenuItem(R.id.menu_detail_audio_item);
        assertTrue(AndroidHost.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ToggleButton play = Screen.find(detail, "play_btn");
                return play != null && play.isChecked();
            }
        }, 5000));
        return Screen.find(detail, "play_btn");
    }

    String notificationTitle(StreamPlayerService player) {
        Notification notification = shadowOf(player).getLastForegroundNotification();
        // The notification's content view is inflated without a parent to read the title it shows.
        View shown = notification.contentView.apply(app, null);
        return ((TextView) shown.findViewById(R.id.player_title_tv)).getText().toString();
    }

    /** A media button pressed on a headset: the system hands it to the receiver the player registered, which starts the player service. */
    void mediaButton(StreamPlayerService player, int keyCode) {
        new RemoteControlReceiver().onReceive(app,
                new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode)));
        Intent command = null;
        // Drains every started service intent and keeps the last; command stays null if the
        // receiver started none.
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            command = started;
        }
        // The command is handed to the bound instance directly, so the same player the assertions
        // read handles it.
        player.onStartCommand(command, 0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theArticleAudioPlaysFromTheMenuWithItsNotificationAndPausesFromThePlayer() throws Exception {
        FragmentActivity detail = DetailActivityTest.openArticle(TITLE);
        SavedDetailListActivityTest.passTime(1100); // the audio hint comes a second after the menu
        // After the hint's delay the overlay is shown, and a tap must hide it.
        assertEquals(View.VISIBLE, Screen.find(detail, "overlay").getVisibility());
        Screen.find(detail, "overlay").performClick();
        assertEquals(View.GONE, Screen.find(detail, "overlay").getVisibility());

        ToggleButton play = playOnceStarted(detail);
        StreamPlayerService player = boundPlayer();
        assertTrue(player.isPlaying());
        // The duration is the 120000 ms registered before the test.
        assertEquals(120000, player.getDuration());
        // The notification shows the audio's own title, not the article's.
        assertEquals("Il bollettino della protezione civile", notificationTitle(player));

        play.performClick();
        assertFalse(player.isPlaying());
        assertTrue(player.isPausing());
        assertFalse(play.isChecked());
    }

    @Test
    public void headsetButtonsToggleAndStopTheAudioAndTheMenuClosesThePlayer() throws Exception {
        FragmentActivity detail = DetailActivityTest.openArticle(TITLE);
        ToggleButton play = playOnceStarted(detail);
        StreamPlayerService player = boundPlayer();

        // Play/pause toggles, so two presses return to playing, with the detail's button following
        // each time.
        mediaButton(player, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertFalse(player.isPlaying());
        assertFalse(play.isChecked());
        mediaButton(player, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertTrue(player.isPlaying());
        assertTrue(play.isChecked());

        mediaButton(player, KeyEvent.KEYCODE_MEDIA_STOP);
        assertFalse(player.isPlaying());
        // Stop must also take the service out of the foreground.
        assertTrue(shadowOf(player).isForegroundStopped());

        // Pressing the audio item again closes the player, removing play_btn from the detail.
        shadowOf(detail).clickMenuItem(R.id.menu_detail_audio_item);
        assertNull(Screen.find(detail, "play_btn"));
    }
}
