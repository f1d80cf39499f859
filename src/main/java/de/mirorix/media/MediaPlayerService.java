package de.mirorix.media;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.PowerManager;

import de.mirorix.alpregio.Villach.R;
import de.mirorix.framework.MediaAction;
import de.mirorix.framework.NotificationFactory;

import java.util.Vector;

/**
 * Bound and started service around a single MediaPlayer; isPrepared() means a player exists, and
 * every state change is reported to the registered PlaybackListeners.
 */
public class MediaPlayerService extends Service implements AudioManager.OnAudioFocusChangeListener,
		MediaPlayer.OnCompletionListener
{
	private MediaPlayer mediaPlayer = null;
	private PositionTracker positionTracker;
	private Uri mediaUri;
	private Vector<PlaybackListener> listeners = new Vector<PlaybackListener>();
	private AudioManager audioManager;
	private boolean hasAudioFocus;
	private String notificationText;
	private Intent contentIntent;
	private boolean foregroundShown;
	// Set when a focus loss interrupted the playback, so that only then regaining focus resumes it
	private boolean resumeOnFocusGain;

	// binder to allow clients to get a reference to the service
	private final IBinder binder = new LocalBinder();

	/**
	 * Creates service and sets up system services
	 */
	@Override
	public void onCreate()
	{
		super.onCreate();

		audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		hasAudioFocus = false;
		foregroundShown = false;
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return binder;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// Only intents from the notification actions carry this extra; other start intents leave
		// the playback state unchanged.
		if (intent.hasExtra("intent_extra_notification_action"))
		{
			MediaAction mediaAction = (MediaAction) intent.getSerializableExtra("intent_extra_notification_action");
			switch (mediaAction)
			{
				case STOP:
					hideNotification();
					stopPlayback();
					break;

				case PLAY:
					play();
					// The notification is rebuilt after the state changes so its play/pause action
					// matches isPlaying().
					startForeground(16514, buildNotification(notificationText, contentIntent));
					break;

				case PAUSE:
					pause();
					startForeground(16514, buildNotification(notificationText, contentIntent));
					break;
			}
		}
		// service stays in started state until it is stopped, NOT_STICKY so that
		// it is not recreated if killed by system
		return START_NOT_STICKY;
	}

	/**
	 * The play/pause action and the stop action use request codes 1 and 2 so their PendingIntents
	 * stay distinct; FLAG_UPDATE_CURRENT replaces the extras of earlier ones.
	 */
	private Notification buildNotification(String notificationText, Intent intent)
	{
		return NotificationFactory.create(getApplicationContext(), R.drawable.ic_notify_play_audio)
				.setContentTitle(getResources().getString(R.string.app_name))
				.setContentText(notificationText)
				.setContentIntent(PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT))
				.setWhen(0)
				.addAction(isPlaying() ? R.drawable.ic_material_pause_black
						: R.drawable.ic_material_play_arrow_black,
						getString(isPlaying() ? R.string.Pause : R.string.Abspielen),
						PendingIntent.getService(this,
								1, // request code
								new Intent(this, MediaPlayerService.class)
								.putExtra("intent_extra_notification_action",
										isPlaying()
												? MediaAction.PAUSE
												: MediaAction.PLAY),
								PendingIntent.FLAG_UPDATE_CURRENT))
				.addAction(R.drawable.ic_material_stop_black,
						getString(R.string.Stopp),
						PendingIntent.getService(this,
								2, // request code
								new Intent(this, MediaPlayerService.class)
								.putExtra("intent_extra_notification_action", MediaAction.STOP),
								PendingIntent.FLAG_UPDATE_CURRENT))
				.build();
	}

	/**
	 * Shows or updates notification for playback
	 */
	protected boolean showNotification(String text, Intent contentIntent)
	{
		// The notification is shown only while audio is actually playing; callers get false
		// otherwise and nothing is stored.
		if (mediaPlayer != null && mediaPlayer.isPlaying())
		{
			this.notificationText = text;
			this.contentIntent = contentIntent;
			// With these flags, tapping the notification returns to an existing activity instance.
			this.contentIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startForeground(16514, buildNotification(notificationText, contentIntent));
			foregroundShown = true;
			return true;
		}
		else
		{
			return false;
		}
	}

	protected void hideNotification()
	{
		stopForeground(true);
		foregroundShown = false;
	}

	/**
	 * Adds a playback listener after checking its validity and current playback
	 * state
	 */
	protected void addListener(PlaybackListener listener)
	{
		// Duplicates are ignored, so a listener is never notified twice per event.
		if (!listeners.contains(listener))
		{
			listeners.add(listener);

			// notify a new listener directly about the ongoing media
			// preparation or playback
			if (isPrepared())
			{
				listener.onPrepared(mediaPlayer.getDuration());
			}
			if (isPlaying())
			{
				listener.onPlay(mediaPlayer.getCurrentPosition());
			}
		}
	}

	/**
	 * Removes a playback listener
	 */
	protected void removeListener(PlaybackListener listener)
	{
		listeners.remove(listener);
	}

	protected boolean isPrepared()
	{
		return mediaPlayer != null;
	}

	private boolean requestAudioFocus()
	{
		int result = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
				AudioManager.AUDIOFOCUS_GAIN);

		return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == result;
	}

	private boolean abandonAudioFocus()
	{
		int result = audioManager.abandonAudioFocus(this);

		return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == result;
	}

	/**
	 * Loads audio media
	 * 
	 * @param uri
	 *            of audio media to load
	 */
	protected void loadMedia(Uri uri)
	{
		// Any previous player is released first, so at most one player exists at a time.
		stopPlayback();

		mediaUri = uri;
		if (mediaUri != null)
		{
			// create prepares the player synchronously and yields null on failure, which leaves
			// the service unprepared.
			mediaPlayer = MediaPlayer.create(this, mediaUri);
			if (mediaPlayer != null)
			{
				// take care of common media player tasks/properties
				mediaPlayer.setOnCompletionListener(this); // take care of
															// finished
															// playback
				mediaPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);

				// The tracker shares the live listener vector, so listeners added later also
				// receive position updates.
				positionTracker = new PositionTracker(mediaPlayer, listeners);

				// notify listeners about preparation
				for (PlaybackListener listener : listeners)
				{
					if (listener != null)
					{
						listener.onPrepared(mediaPlayer.getDuration());
					}
				}
			}
		}
	}

	protected Uri getMediaUri()
	{
		return mediaUri;
	}

	/**
	 * Starts playback after loading a media file
	 */
	protected void play()
	{
		if (isPrepared() && !isPlaying())
		{
			// handle audio focus before actually starting playback
			if (hasAudioFocus || requestAudioFocus())
			{
				hasAudioFocus = true;
				// The position is read before start so listeners receive the point playback
				// resumed from.
				int currentPosition = mediaPlayer.getCurrentPosition();

				mediaPlayer.start();

				if (!positionTracker.isRunning())
				{
					positionTracker.start();
				}
				for (PlaybackListener listener : listeners)
				{
					if (listener != null)
					{
						listener.onPlay(currentPosition);
					}
				}
			}
		}
	}

	/**
	 * Seeks relative to current playback position
	 */
	protected void seekBy(int millis)
	{
		if (isPrepared())
		{
			int newPosition = mediaPlayer.getCurrentPosition() + millis;
			// Negative results are clamped to 0; for example, position 3000 with millis -5000
			// seeks to 0.
			newPosition = newPosition < 0 ? 0 : newPosition;
			seekTo(newPosition);
		}
	}

	/**
	 * Seeks to an exact position
	 */
	protected void seekTo(int millis)
	{
		if (isPrepared())
		{
			// Clamped to the duration so seeking past the end lands on the last position.
			int newPosition = Math.min(millis, mediaPlayer.getDuration());
			mediaPlayer.seekTo(newPosition);

			// notify listeners about position change right away when seeking
			for (PlaybackListener listener : listeners)
			{
				if (listener != null)
				{
					listener.onSeek(newPosition);
				}
			}
		}
	}

	/**
	 * Stops playback and release media player and audio focus
	 */
	protected void stopPlayback()
	{
		if (isPrepared())
		{
			// Read before release, because the player cannot be queried afterwards.
			int currentPosition = mediaPlayer.getCurrentPosition();
			positionTracker.stopTracking();
			if (abandonAudioFocus())
			{
				hasAudioFocus = false;
			}
			mediaPlayer.stop();
			mediaPlayer.release();
			// Setting the player to null is what makes isPrepared() false for all other methods.
			mediaPlayer = null;

			for (PlaybackListener listener : listeners)
			{
				if (listener != null)
				{
					listener.onStop(currentPosition);
				}
			}
		}
	}

	protected void pause()
	{
		if (isPlaying())
		{
			mediaPlayer.pause();

			// notify listeners
			for (PlaybackListener listener : listeners)
			{
				if (listener != null)
				{
					listener.onPause(mediaPlayer.getCurrentPosition());
				}
			}
		}
	}

	protected boolean isPlaying()
	{
		return isPrepared() && mediaPlayer.isPlaying();
	}

	@Override
	public void onDestroy()
	{
		stopPlayback();
		super.onDestroy();
	}

	@Override
	public void onCompletion(MediaPlayer mp)
	{
		// stop and rewind
		mediaPlayer.seekTo(0);
		// Refreshed only if a notification is showing, so the button switches back to play.
		if (foregroundShown)
		{
			startForeground(16514, buildNotification(notificationText, contentIntent));
		}

		// notify listeners
		for (PlaybackListener listener : listeners)
		{
			if (listener != null)
			{
				listener.onCompletion();
			}
		}
	}

	@Override
	public void onAudioFocusChange(int focusChange)
	{
		switch (focusChange)
		{
			case AudioManager.AUDIOFOCUS_GAIN: // reload if needed, resume playback
												// and restore volume
				if (!isPrepared())
				{
					// A full focus loss released the player, so regaining focus reloads the last
					// uri.
					loadMedia(mediaUri);
				}
				if (!isPlaying() && resumeOnFocusGain)
				{
					play();
				}
				resumeOnFocusGain = false;

				// Restores full volume after ducking; this throws if loadMedia could not create a
				// player.
				mediaPlayer.setVolume(1.0f, 1.0f);
				break;

			case AudioManager.AUDIOFOCUS_LOSS: // stop playback and release
												// media player
				resumeOnFocusGain = isPlaying();
				stopPlayback();
				break;

			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT: // pause playback
				resumeOnFocusGain = isPlaying();
				if (isPlaying())
				{
					pause();
				}
				break;

			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK: // lower volume
																	// of
																	// playback
																	// and
																	// continue
				if (isPlaying())
				{
					// Ducking keeps playback running at 10 percent volume until focus is gained
					// again.
					mediaPlayer.setVolume(0.1f, 0.1f);
				}
				break;
		}
	}

	/**
	 * Allows clients to get a reference to the service
	 */
	public class LocalBinder extends Binder
	{
		/**
		 * Gets reference to service
		 * 
		 * @return reference to service
		 */
		MediaPlayerService getService()
		{
			return MediaPlayerService.this;
		}
	}
}
