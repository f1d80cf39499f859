/*
 * Accumulates one recording session. Each fix passed to addLocation extends the point list and
 * updates the running distance, moving time and top speed, while addSecond counts recorded
 * seconds. getTrack copies these figures, plus a geometry string built from the points, into the
 * track set with setTrack, and works out speeds and altitude figures on every call. The status is
 * kept here but changed only from outside.
 */
package de.mirorix.tracking;

import android.location.Location;

import java.util.Vector;

import de.mirorix.objects.GPXTrack;
import de.mirorix.utils.GeoUtils;

/**
 * One recording session: its status, the recorded points, the recording time and the track that
 * is built from them.
 */
public class TrackRecorderState {

    public enum RecorderStatus {
        STARTED, PAUSED, STOPPED
    }

    /** Below this speed (m/s) a point counts as standing still. */
    private static final float MIN_MOVING_SPEED = 0.5f;

    private RecorderStatus status = RecorderStatus.STOPPED;
    private final Vector<Location> locations = new Vector<>();
    private Location lastLocation;
    private GPXTrack track;
    /**
     * Seconds, raised by one on each addSecond call; also the divisor of the total average speed.
     */
    private int recordingTime;
    private float distance;
    /**
     * Milliseconds between consecutive fixes whose speed was above MIN_MOVING_SPEED.
     */
    private long movementTime;
    /**
     * Kilometres per hour: the highest speed of any fix after the first.
     */
    private double maxSpeed;

    public void setTrack(GPXTrack track) {
        this.track = track;
    }

    /** The track, with geometry and statistics from the points recorded so far. */
    public GPXTrack getTrack() {
        // lastLocation is set together with each added point, so it is present whenever the list
        // has points.
        if (track != null && !locations.isEmpty()) {
            track.setGeometry(GeoUtils.toGeometryString(locations));
            track.setLength(distance);
            track.setRecordingTime(recordingTime);
            track.setStartTimeMillis(locations.firstElement().getTime());
            track.setGpsTimestampInMillis(lastLocation.getTime());
            track.setMovementTime(movementTime);
            // Metres per second times 3.6 gives km/h: 1200 m over 600000 ms of movement gives 1200
            // / 600 * 3.6 = 7.2 km/h.
            double averageSpeed = movementTime > 0 ? distance / (movementTime / 1000.0) * 3.6 : 0;
            double totalAverageSpeed = recordingTime > 0 ? distance / (double) recordingTime * 3.6 : 0;
            track.setSpeeds(averageSpeed, totalAverageSpeed, maxSpeed);
            // Read back after setGeometry, so ascent and altitudes come from the current points.
            String geometry = track.getGeometry();
            track.setAscent((int) Math.round(GeoUtils.getAscent(geometry)));
            track.setDescent((int) Math.round(GeoUtils.getDescent(geometry)));
            track.setMinAltitude(GeoUtils.getMinAltitude(geometry));
            track.setMaxAltitude(GeoUtils.getMaxAltitude(geometry));
        }
        return track;
    }

    public RecorderStatus getStatus() {
        return status;
    }

    public void setStatus(RecorderStatus status) {
        this.status = status;
    }

    /** Recording time in seconds. */
    public int getRecordingTime() {
        return recordingTime;
    }

    public void setRecordingTime(int seconds) {
        recordingTime = seconds;
    }

    public void addSecond() {
        recordingTime++;
    }

    /** Recorded distance in metres. */
    public float getDistance() {
        return distance;
    }

    public Location getLastLocation() {
        return lastLocation;
    }

    public Vector<Location> getLocations() {
        return locations;
    }

    public void addLocation(Location location) {
        if (lastLocation != null) {
            float step = lastLocation.distanceTo(location);
            distance += step;
            long millis = location.getTime() - lastLocation.getTime();
            // A fix without its own speed gets step over elapsed time: 20 m in 10000 ms gives 2
            // m/s, which is above 0.5, so the 10000 ms count as moving and maxSpeed becomes at
            // least 7.2.
            float speed = location.hasSpeed() ? location.getSpeed() : millis > 0 ? step / (millis / 1000f) : 0;
            if (speed > MIN_MOVING_SPEED && millis > 0) {
                movementTime += millis;
            }
            maxSpeed = Math.max(maxSpeed, speed * 3.6);
        }
        locations.add(location);
        lastLocation = location;
    }
}
