/*
 * Plays a remote audio stream through one MediaPlayer, driven both by bound clients through
 * LocalBinder and by start intents that onStartCommand matches against player action strings. The
 * control methods update shared flags (isPaused, isStopped, loading, wasPlaying), report to the
 * optional PlayerControlsFace and rebuild a foreground notification whose play and close buttons
 * send intents back to this service. Incoming or active phone calls pause playback, which resumes
 * when the line goes idle. An item must first be stored through playPlayer or setPlayerItem,
 * because togglePlay ignores a null item or an empty source.
 */
package it.milato.repubblica.it.android.services.audio;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import com.squareup.picasso.Picasso;

import it.milato.repubblica.it.android.R;
import it.milato.repubblica.it.android.activities.DetailActivity;
import it.milato.repubblica.it.android.receivers.RemoteControlReceiver;

import java.io.IOException;

public class StreamPlayerService extends Service implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

	private static final String TAG = "ReptreamingService";
	private PlayerControlsFace playerFace;
	private final Binder binder = new LocalBinder();
	
	private MediaPlayer mediaPlayer;
	private boolean loading;
	public boolean isPaused=false;
	private boolean wasPlaying=false;
	/**
	 * Set by pausePlayer and stopPlayer and cleared by playPlayer and unPausePlayer; the delayed
	 * reconnect checks it so that a paused or stopped player is not restarted.
	 */
	private boolean isStopped=false;
	private BasePlayerItem playerItem;
	private AudioFocusHelper mAudioFocusHelper;
	private NotificationManager notifyManager;
	/**
	 * Used as the foreground notification id and as the request code of every PendingIntent; the
	 * toggle and close service intents still stay distinct because their actions differ.
	 */
	private static final int NOTIFICATION_ID = 879787;
	private PendingIntent playPendingIntent = null;

	private RemoteViews mContentView;
	private RemoteViews mExpandedContentView;
	private Notification mNotificationPlayer;
	
	/**
	 * Boolean extra, read only when the intent's action matches none of the four player actions.
	 */
	public static final String EXT_NEED_PAUSE_OR_STOP = "need_pause_or_stop";

	public void setPlayerItem(BasePlayerItem playerItem) {
		this.playerItem = playerItem;
	}
	
	public MediaPlayer getMediaPlayer() {
		return mediaPlayer;
	}

	/**
	 * Hands same-process clients the service instance itself, so they call its public methods
	 * directly.
	 */
	public class LocalBinder extends Binder {
		public StreamPlayerService getService() {
			return StreamPlayerService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}


	/**
	 * Example: a ringing call while playing pauses and sets wasPlaying; answering (OFFHOOK) finds
	 * nothing playing and does nothing; hanging up (IDLE) resumes once and clears the flag.
	 */
	private PhoneStateListener phoneListener = new PhoneStateListener() {

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			switch (state) {
				case TelephonyManager.CALL_STATE_IDLE:
					//Player was playing when call occured, so resume playback.
					if (wasPlaying == true) {
						wasPlaying = false;
						unPausePlayer();
					}
					break;
				case TelephonyManager.CALL_STATE_OFFHOOK:
				case TelephonyManager.CALL_STATE_RINGING:
					if (isPlaying()) {
						wasPlaying = true;
						pausePlayer();
					}
					break;
			}
			super.onCallStateChanged(state, incomingNumber);
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		TelephonyManager telephony = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// Registered here and unregistered with LISTEN_NONE in onDestroy.
		telephony.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
		notifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE); 
		initMediaPlayer();
		// AudioFocusHelper is created only on API level 8 or higher, so mAudioFocusHelper stays
		// null below that.
		if (Build.VERSION.SDK_INT >= 8) {
			mAudioFocusHelper = new AudioFocusHelper(this);
		}
	}
	
	/**
	 * The service itself receives the prepared, completion and error callbacks of the new player.
	 */
	public void initMediaPlayer(){
		
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnCompletionListener(this);
		mediaPlayer.setOnErrorListener(this);
	}

	/**
	 * Removing the task or unbinding takes down the notification and foreground state but leaves
	 * the player as it is.
	 */
	@Override
	public void onTaskRemoved(Intent rootIntent) {
		super.onTaskRemoved(rootIntent);
		closeNotificationPlayer();
	}
	
	@Override
	public boolean onUnbind(Intent intent) {
		closeNotificationPlayer();
		return super.onUnbind(intent);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		Log.d(TAG, "onStartCommand called");
		if (intent != null) {
			String action=intent.getAction();

			if (action != null) {
				if (action.equals(PlayerController.get(getApplicationContext(), ".player.action.ACTION_TOGGLE_PLAY"))) {
					// Uses the stored item, so with no item stored the toggle does nothing.
					togglePlay(playerItem);
				} else if (action.equals(PlayerController.get(getApplicationContext(), ".player.action.ACTION_PLAY"))) {
					if (!mediaPlayer.isPlaying()) {
						unPausePlayer();
					}
				} else if (action.equals(PlayerController.get(getApplicationContext(), ".player.action.ACTION_PAUSE"))) {
					if (mediaPlayer.isPlaying()) {
						pausePlayer();
					}
				} else if (action.equals(PlayerController.get(getApplicationContext(), ".player.action.ACTION_STOP"))) {
					// Pauses without resetting, so the source and position are kept and a later
					// play resumes from the same point.
					mediaPlayer.pause();
					if (playerFace != null) {
						playerFace.onPlayerPaused();
					}
					closeNotificationPlayer();
				} else {
					boolean needPause = false;
					if (intent != null) {
						if (intent.getExtras() != null) {
							needPause = intent.getExtras().getBoolean(EXT_NEED_PAUSE_OR_STOP, false);
						}
					}
					if (needPause) {
						pauseOrStopPlayer();
					}
				}
			}

		}
		return Service.START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		Log.d(TAG, "onDestroy called");
		super.onDestroy();
		stopPlayer();
		((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(phoneListener, PhoneStateListener.LISTEN_NONE);
		mediaPlayer.release();
		if(mAudioFocusHelper != null)
				mAudioFocusHelper.release();
		Log.d(TAG, "onDestroy called");
		stopSelf();
	}

	public BasePlayerItem getPlayerItem() {
		
		Log.d(TAG, "getPlayerItem called");
		return playerItem;
	}

	public void setPlayerFace(PlayerControlsFace playerFace) {
		
		Log.d(TAG, "setPlayerFace called");
		this.playerFace = playerFace;
	}

	/**
	 * The player's real playing state picks pause or resume; both paths rebuild the notification,
	 * so its views exist when the icons are refreshed afterwards.
	 */
	public void togglePlay(BasePlayerItem playerItem) {

		Log.d(TAG, "togglePlay called");
		if ((playerItem != null) && !TextUtils.isEmpty(playerItem.getSource())) {
			this.playerItem = playerItem;
			Log.d(TAG, "loading resource" + playerItem.getSource());

			if (mediaPlayer.isPlaying()) {
				pausePlayer();
			} else {
				unPausePlayer();
			}
			
			playPauseNotificationPLayer();
		}
	}

	/**
	 * Called after prepareAsync from playPlayer or the delayed reconnect; the notification is
	 * shown here only when a playerFace is set.
	 */
	@Override
	public void onPrepared(MediaPlayer player) {

		player.start();
		isPaused = false;
		loading = false;
		if (playerFace != null) {
			playerFace.onPlay();
			if (playerItem != null) {
				showNotification(this, playerItem.getTitle());
			}
		}
	}
	
	/**
	 * After 5000 ms, on the Looper of the calling thread, re-prepares the stored source if an item
	 * exists and the player is not paused or stopped; onPrepared then starts it.
	 */
	public void getReadyToRestartWhenConnectionIsBack(){
		
		Handler waitingHandler = new Handler();
		waitingHandler.postDelayed(new Runnable() {
		    public void run() {
					if (null != playerItem && !isStopped) {
						try{
							mediaPlayer.reset();
							Log.d(TAG, "reset called");
							Log.d(TAG, "url="+playerItem.getSource());
							mediaPlayer.setDataSource(playerItem.getSource());
							mediaPlayer.prepareAsync();
						}catch(IOException e){
								e.printStackTrace();
						}
					}
			}
		}, 5000);
	}

	/**
	 * Only notifies the face; the flags and the notification are left unchanged.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		
		if (playerFace != null) {
			playerFace.onPlayerStop();
		}
	}

	/**
	 * stop followed by reset returns the player to the idle state, where a new data source may be
	 * set; any exception is caught, so a failure part way leaves the rest undone.
	 */
	public void stopPlayer() {
		Log.d(TAG, "stopPlayer called");
		try{
			if (mediaPlayer != null) {
				mediaPlayer.stop();
				mediaPlayer.reset();
				isPaused = false;
				isStopped = true;
				if (playerFace != null) {
					playerFace.onPlayerStop();
				}
				if (playerItem != null) {
					showNotification(this, playerItem.getTitle());
				}
				if (getDuration() != 0) {
					int per = (mediaPlayer.getCurrentPosition()) * 100 / getDuration();
				}
					if (playerItem != null) {

						notifyManager.cancel(R.string.podcast_play);
					} 
					closeNotificationPlayer();
			}
		}catch(Exception e){
		}
	}

	/**
	 * Also sets isStopped, so the delayed reconnect skips a paused player.
	 */
	public void pausePlayer() {
		
		isStopped = true;
		Log.d(TAG, "pausePlayer called");
		mediaPlayer.pause();
		isPaused = true;
		if (playerFace != null) {
			playerFace.onPlayerPaused();
		}

		if (playerItem != null) {
			showNotification(this, playerItem.getTitle());
		}
	}

	/**
	 * The playing state is read before pausing. Example: a playing WEBRADIO or ONAIR item is
	 * paused and then fully stopped and reset, while a playing RELOADED item stays paused; an item
	 * that was not playing is only paused.
	 */
	private void pauseOrStopPlayer() {

		try {
			boolean playing = mediaPlayer.isPlaying();
			pausePlayer();
			if (playing) {
				if (!playerItem.getPlayInfoType().equals(PlayInfoType.RELOADED)) {
					stopPlayer();
				}
			}
		} catch (IllegalStateException e) {
			Log.d(TAG, "pauseOrStopPlayer fails", e);
		}
	}

	/**
	 * Expects a non-null item and a set playerFace. reset must precede setDataSource, because a
	 * data source can be set only in the idle state; loading stays true until onPrepared.
	 */
	public void playPlayer(BasePlayerItem playerItem) {

		if (mediaPlayer.isPlaying()) {
			pausePlayer();
		}
		isStopped = false;
		this.playerItem = playerItem;
		try{
			mediaPlayer.reset();
			Log.d(TAG, "reset called");
			Log.d(TAG, "url= \"" + playerItem.getSource()+"\"");
			mediaPlayer.setDataSource(playerItem.getSource());
			mediaPlayer.prepareAsync();
		}catch(IOException e){
				e.printStackTrace();
		}
			

		loading = true;
		playerFace.onPlayerLoading();
		if (playerItem != null) {
			showNotification(this, playerItem.getTitle());
		}
		
		try {
			if (getDuration() != 0) {
				int per = (mediaPlayer.getCurrentPosition()) * 100 / getDuration();
			} 
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * start resumes from the current position; any exception, including one from a null item, is
	 * caught, leaving the flags and notification unchanged.
	 */
	public void unPausePlayer() {
		try {
			Log.d(TAG, "unPausePlayer called");
			
			if (playerItem.getId() != null && getDuration() != 0) {
				int per = (mediaPlayer.getCurrentPosition()) * 100 / getDuration();
			} 

			mediaPlayer.start();
			isPaused = false;
			isStopped = false;
			if (playerFace != null) {
				playerFace.onPlay();
			}
			Log.d(TAG, "stopPlayer called");
			showNotification(this, playerItem.getTitle());
		} catch(Exception e) {}
	}

	/**
	 * Returns false instead of throwing when the player is in a state that rejects isPlaying.
	 */
	public boolean isPlaying() {
		boolean result = false;
		try {
			result = mediaPlayer.isPlaying();
		} catch (IllegalStateException e) {

		}
		return result;
	}

	public boolean isPausing() {
		return isPaused;
	}
	
	public boolean isLoading() {
		return loading;
	}

	/**
	 * Returns 0 when there is no player or the duration is unavailable, and callers treat 0 as
	 * unknown.
	 */
	public int getDuration() {
		int result = 0;
		try {
			if (mediaPlayer != null) {
				result = mediaPlayer.getDuration();
			}
		} catch (Exception e) {
			
		}
		return result;
	}

	/**
	 * Positions are in milliseconds, as MediaPlayer uses them.
	 */
	public int getCurrentPosition() {
		return mediaPlayer.getCurrentPosition();
	}

	public void setCurrentPosition(int val) {

		mediaPlayer.seekTo(val);
	}

	/**
	 * Returning true marks the error as handled, so MediaPlayer does not go on to call
	 * onCompletion.
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Log.d(TAG, String.format("onError called. what: %d, extra: %d", what, extra));
		if (playerItem != null) {
		}
		return true;
	}

	/**
	 * Levels use MediaPlayer's 0.0 to 1.0 scale; errors from an invalid player state are ignored.
	 */
	void setVolume(float left, float right) {
		try {
			mediaPlayer.setVolume(left, right);
		} catch (IllegalStateException e) {

		}
	}

	/**
	 * Ignores ctx and rebuilds the whole notification from scratch.
	 */
	public void showNotification(Context ctx, String title) {

		initNotificationPlayer(title);
	}
	
	/**
	 * Cancels every notification of the app, not only the player's.
	 */
	public static void clearNotification(Context context) {
		
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancelAll();
	}
	
	/***
	 * Notification Player
	 * ****************/
	private void initNotificationPlayer(String title) {
		
		Context context = getApplicationContext();
		
		/// Views
		
		mExpandedContentView = new RemoteViews(context.getPackageName(), R.layout.view_notification_player);
		mContentView = new RemoteViews(context.getPackageName(), R.layout.view_notification_player);
		if (mediaPlayer.isPlaying()) {
			mContentView.setImageViewResource(R.id.player_play_iv, R.drawable.player_pause);
			mExpandedContentView.setImageViewResource(R.id.player_play_iv, R.drawable.player_pause);
		} else {
			mContentView.setImageViewResource(R.id.player_play_iv, R.drawable.player_play);
			mExpandedContentView.setImageViewResource(R.id.player_play_iv, R.drawable.player_play);
		}
		
		//// Buttons Click(s)
		
		Intent playIntent = PlayerController.createExplicitFromImplicitIntent(context, new Intent(PlayerController.get(context, ".player.action.ACTION_TOGGLE_PLAY")));
		playPendingIntent = PendingIntent.getService(context, NOTIFICATION_ID, playIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		mContentView.setOnClickPendingIntent(R.id.player_play_btn, playPendingIntent);
		mExpandedContentView.setOnClickPendingIntent(R.id.player_play_btn, playPendingIntent);
		
		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// Paired with the unregister call in closeNotificationPlayer.
		audioManager.registerMediaButtonEventReceiver(new ComponentName(StreamPlayerService.this, RemoteControlReceiver.class));
		
		/// AudioFocusHelper 
		
		if (mAudioFocusHelper != null) mAudioFocusHelper.requestFocus(StreamPlayerService.this);
		
		Intent closeIntent = PlayerController.createExplicitFromImplicitIntent(context, new Intent(PlayerController.get(context, ".player.action.ACTION_STOP")));
		PendingIntent closePendingIntent = PendingIntent.getService(context, NOTIFICATION_ID, closeIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		mContentView.setOnClickPendingIntent(R.id.player_close_btn, closePendingIntent);
		mExpandedContentView.setOnClickPendingIntent(R.id.player_close_btn, closePendingIntent);
		
		Intent openAppIntent = new Intent(context, DetailActivity.class);
		openAppIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent openAppPendingIntent = PendingIntent.getActivity(context, NOTIFICATION_ID, openAppIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		// Only the compact view is attached as the notification content; the expanded view is
		// filled but not set here.
		mNotificationPlayer = new NotificationCompat.Builder(StreamPlayerService.this) 
			.setSmallIcon(R.drawable.r_it_push)
			.setContentIntent(openAppPendingIntent)
			.setContent(mContentView)
			.setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
		.build();
		
		// No image URL is passed here, so no image load starts from this path.
		updateNotificationPlayer(title, "subtitle", null, false, false);
		startForeground(NOTIFICATION_ID, mNotificationPlayer);
	}
	
	/**
	 * Needs the views and notification built earlier by initNotificationPlayer; it reposts them
	 * with updated icons.
	 */
	private void playPauseNotificationPLayer() {
		
		if (mediaPlayer.isPlaying()) {
			mExpandedContentView.setImageViewResource(R.id.player_play_iv, R.drawable.player_pause);
			mContentView.setImageViewResource(R.id.player_play_iv, R.drawable.player_pause);
		} else {
			mExpandedContentView.setImageViewResource(R.id.player_play_iv, R.drawable.player_play);
			mContentView.setImageViewResource(R.id.player_play_iv, R.drawable.player_play);
		}
		mAudioFocusHelper.requestFocus(StreamPlayerService.this);
		startForeground(NOTIFICATION_ID, mNotificationPlayer);
	}
	
	/**
	 * stopForeground(true) removes the notification; the player keeps its source and position.
	 */
	private void closeNotificationPlayer() {
		  
		AudioManager audioManager  = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
	    audioManager.unregisterMediaButtonEventReceiver(new ComponentName(StreamPlayerService.this, RemoteControlReceiver.class));
	    mAudioFocusHelper.release();
	    stopForeground(true);
	}
	
	/**
	 * An empty title or subtitle leaves the previous text in place; Html.fromHtml renders any
	 * markup. For a non-empty image URL, Picasso loads the image into each view and updates the
	 * notification under NOTIFICATION_ID, showing the launcher icon on error.
	 */
	private void updateNotificationPlayer(String title , String subtitle, String imgUrl, boolean prevEnabled, boolean nextEnabled) {
		
		if (!TextUtils.isEmpty(title)) {
			mExpandedContentView.setTextViewText(R.id.player_title_tv, Html.fromHtml(title));
			mContentView.setTextViewText(R.id.player_title_tv, Html.fromHtml(title));
		}
		
		if (!TextUtils.isEmpty(subtitle)) {
			
			mExpandedContentView.setTextViewText(R.id.player_subtitle_tv, Html.fromHtml(subtitle));
			mContentView.setTextViewText(R.id.player_subtitle_tv, Html.fromHtml(subtitle));
		}
		
		if (!TextUtils.isEmpty(imgUrl)) {

			Picasso.with(getApplicationContext())
					.load(imgUrl)
					.error(R.drawable.ic_launcher)
					.into(mExpandedContentView, R.id.player_iv, NOTIFICATION_ID, mNotificationPlayer);

			Picasso.with(getApplicationContext())
					.load(imgUrl)
					.error(R.drawable.ic_launcher)
					.into(mContentView, R.id.player_iv, NOTIFICATION_ID, mNotificationPlayer);
		}
		
		mAudioFocusHelper.requestFocus(StreamPlayerService.this);
	}
	
	/**
	 * Only RELOADED is checked in this class, in pauseOrStopPlayer, where it decides between
	 * pausing and stopping.
	 */
	public enum PlayInfoType {
		ONAIR, WEBRADIO, RELOADED
	}
}
