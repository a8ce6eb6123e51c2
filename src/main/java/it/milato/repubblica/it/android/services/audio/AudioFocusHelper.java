/*
 * Requests and abandons audio focus for music playback on behalf of a StreamPlayerService, and
 * reacts to focus changes sent by the system. requestFocus may swap in a new service before asking
 * for focus. release gives focus back through the held service's AudioManager. On permanent focus
 * loss the service's player is stopped if it is playing and not flagged as paused.
 */
package it.milato.repubblica.it.android.services.audio;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.AudioManager;
import android.os.Build;

@TargetApi(Build.VERSION_CODES.FROYO)
class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {

    private StreamPlayerService mStreamPlayerService;
    private boolean paused = false;

    AudioFocusHelper(StreamPlayerService streamPlayerService) {
        mStreamPlayerService = streamPlayerService;
    }

    /**
     * A null argument keeps the service held from the constructor, so focus can be requested again
     * without passing one.
     */
    void requestFocus(StreamPlayerService streamPlayerService) {
        if (streamPlayerService != null)
            mStreamPlayerService = streamPlayerService;
        if (mStreamPlayerService != null) {
            AudioManager am = (AudioManager) mStreamPlayerService.getSystemService(Context.AUDIO_SERVICE);
            am.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }
    }

    void release() {
        if (mStreamPlayerService != null) {
            AudioManager am = (AudioManager) mStreamPlayerService.getSystemService(Context.AUDIO_SERVICE);
            am.abandonAudioFocus(this);
        }
    }

    public void onAudioFocusChange(int focusChange) {
        if (mStreamPlayerService != null) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    if (mStreamPlayerService.isPaused && !mStreamPlayerService.isPlaying()) {
                    }
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                    // Stops only when the service reports active playback and its isPaused flag is
                    // clear, so a player already paused is left alone.
                    if (!mStreamPlayerService.isPaused && mStreamPlayerService.isPlaying()) {
                        mStreamPlayerService.stopPlayer();
                        paused = true;
                    }
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    break;
            }
        }

    }


}
