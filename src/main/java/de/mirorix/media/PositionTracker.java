package de.mirorix.media;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import java.util.Vector;

/**
 * Reports the position of a playing player to the listeners once a second, on the main thread.
 */
public class PositionTracker extends Thread
{
	private static final long INTERVAL_MS = 1000;

	private final MediaPlayer player;
	private final Vector<PlaybackListener> listeners;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private volatile boolean running;

	public PositionTracker(MediaPlayer player, Vector<PlaybackListener> listeners)
	{
		this.player = player;
		this.listeners = listeners;
	}

	public boolean isRunning()
	{
		return running;
	}

	@Override
	public synchronized void start()
	{
		// Set before super.start() so that run() sees true on its first check and does not end at
		// once.
		running = true;
		super.start();
	}

	public void stopTracking()
	{
		running = false;
		// The interrupt ends a pending sleep, so the thread exits without waiting out the rest of
		// the second.
		interrupt();
	}

	@Override
	public void run()
	{
		while (running)
		{
			try
			{
				Thread.sleep(INTERVAL_MS);
			}
			catch (InterruptedException e)
			{
				return;
			}
			// The player is read and listeners are called on the main thread, not on this tracker
			// thread.
			mainHandler.post(new Runnable()
			{
				@Override
				public void run()
				{
					// The player may be released between the tick and this post.
					if (running && player.isPlaying())
					{
						int position = player.getCurrentPosition();
						for (PlaybackListener listener : listeners)
						{
							// Null entries in the shared vector are skipped.
							if (listener != null)
							{
								listener.onProgress(position);
							}
						}
					}
				}
			});
		}
	}
}
