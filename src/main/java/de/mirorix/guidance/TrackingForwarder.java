/*
 * Relays tracking events to one notifier as onTrackUpdate with the session given at construction;
 * only a recorder state change sets the changed flag.
 */
package de.mirorix.guidance;

import android.location.Location;

import de.mirorix.tracking.TrackRecorderState;
import de.mirorix.tracking.TrackingListener;

import java.util.Vector;

public class TrackingForwarder implements TrackingListener {

	private RemoteNotifier listener;
	private TrackRecorderState session;
	
	public TrackingForwarder(RemoteNotifier listener, TrackRecorderState session) {
		this.listener = listener;
		this.session = session;
	}
	
	@Override
	public void onLocationChanged(Location location) {
		
	}
	
	@Override
	public void onTrackUpdate(Vector<Location> points, Location location) {
		// The points and location are not passed on; the notifier receives only the session.
		listener.onTrackUpdate(session, false);
	}
	
	@Override
	public void onStateChanged(TrackRecorderState.RecorderStatus newState) {
		listener.onTrackUpdate(session, true);
	}

	@Override
	public void onStatusChanged(int type) {
		listener.onTrackUpdate(session, false);
	}

}
