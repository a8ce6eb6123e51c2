/*
 * Callbacks a player view implements for playback state changes, plus its current item.
 */
package it.milato.repubblica.it.android.services.audio;

public interface PlayerControlsFace {
	void onPlay();
	void onPlayerLoading();
	void onPlayerPaused();
	void onPlayerStop();
	BasePlayerItem getPlayerItem();
}
