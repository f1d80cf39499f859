/*
 * Turns route guidance callbacks into onGuidanceUpdate calls on one notifier, keeping the last
 * route, progress and recorder status so onStop can send a final update. Each location update is
 * flagged as a reference switch and, once per reference, as a deviation.
 */
package de.mirorix.guidance;

import de.mirorix.routeguidance.RouteDataProvider;
import de.mirorix.routeguidance.RouteGuidanceListener;
import de.mirorix.routeguidance.RouteGuidanceState;
import de.mirorix.routeguidance.RouteReference;
import de.mirorix.tracking.TrackRecorderState;

public class RouteGuidanceForwarder implements RouteGuidanceListener {
	
	private RemoteNotifier listener;
	private RouteGuidanceState route;
	private RouteDataProvider progress;
	private TrackRecorderState.RecorderStatus trackingState;
	private RouteReference previousRef;
	private RouteReference currentRef;
	
	public RouteGuidanceForwarder(RemoteNotifier listener) {
		this.listener = listener;
	}
	
	@Override
	public void onStart() {
		this.trackingState = TrackRecorderState.RecorderStatus.STARTED;
	}

	@Override
	public void onStop() {
		this.trackingState = TrackRecorderState.RecorderStatus.STOPPED;
		// The final update repeats the last route and progress; clearing both references makes the
		// next location update count as a switch.
		listener.onGuidanceUpdate(trackingState, route, progress, false, false);
		previousRef = null;
		currentRef = null;
	}

	@Override
	public void onLocationUpdate(RouteGuidanceState route, RouteDataProvider progress) {
		this.route = route;
		
		boolean isSwitch = (currentRef==null) || (!currentRef.equals(route.getCurrentReference()));
		currentRef = route.getCurrentReference();
		
		// Flagged only once per reference
		boolean isDeviation = !(((route.isDeviating() == false) && (route.hasNewInstruction() == false)) || 
				((previousRef != null) && previousRef.equals(currentRef)));
		// Example: deviating at reference A flags only the first update there; later updates at A
		// stay false until the reference changes.
		if (isDeviation) {
			previousRef = currentRef;
		}
		
		this.progress = progress;
		listener.onGuidanceUpdate(trackingState, route, this.progress, isSwitch, isDeviation);
	}
}
