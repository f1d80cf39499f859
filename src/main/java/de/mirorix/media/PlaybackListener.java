package de.mirorix.media;

/**
 * Receives the playback state changes of the MediaPlayerService, positions in milliseconds.
 */
public interface PlaybackListener
{
	void onPrepared(int durationMs);

	void onPlay(int positionMs);

	void onPause(int positionMs);

	void onSeek(int positionMs);

	void onStop(int positionMs);

	/**
	 * Unlike the other calls, this one carries no position.
	 */
	void onCompletion();

	/** The position while playing, about once a second. */
	void onProgress(int positionMs);
}
