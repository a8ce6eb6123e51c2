package it.milato.repubblica.it.android.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import it.milato.repubblica.it.android.services.audio.PlayerController;

/**
 * Receiver of the hardware media buttons (headset, bluetooth), registered by StreamPlayerService
 * while its player notification is shown; each button becomes a command for the service.
 */
public class RemoteControlReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(final Context context, final Intent intent)
    {
        if (Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
            KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            // Only the press is handled, so a press and its release give a single command.
            if (event != null && event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (event.getKeyCode()) {
                    case KeyEvent.KEYCODE_HEADSETHOOK:
                    case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                        PlayerController.togglePlay(context);
                        break;
                    case KeyEvent.KEYCODE_MEDIA_PLAY:
                        PlayerController.play(context);
                        break;
                    case KeyEvent.KEYCODE_MEDIA_PAUSE:
                        PlayerController.pause(context);
                        break;
                    case KeyEvent.KEYCODE_MEDIA_STOP:
                        PlayerController.stop(context);
                        break;
                }
            }
        }
    }
}
