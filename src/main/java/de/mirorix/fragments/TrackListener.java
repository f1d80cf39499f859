/*
 * Receives the GPX track that was selected.
 */
package de.mirorix.fragments;

import de.mirorix.objects.GPXTrack;

public interface TrackListener {

  public void onTrackSelected(GPXTrack track);
}
