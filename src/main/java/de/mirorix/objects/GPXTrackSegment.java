/*
 * Splits a recorded GPX track into segments at the points where a track location matches a
 * waypoint exactly. Each match closes the current segment with that waypoint and opens a new one
 * starting from it, so neighbouring segments share the waypoint. Start and end addresses are built
 * on demand and fall back to the first or last geometry point, titled from string resources.
 */
package de.mirorix.objects;

import com.zendelix.geocoding.GeoAddress;

import de.mirorix.alpregio.Villach.R;
import de.mirorix.application.MyApplication;
import de.mirorix.framework.OAModel;
import de.mirorix.location.PoiDistanceCalculator;
import de.mirorix.routeguidance.RouteMath;
import de.mirorix.utils.GeoUtils;

import java.util.ArrayList;

@OAModel
public class GPXTrackSegment {

  /**
   * For locations A,B,C,D with a waypoint W at C, the first segment holds A,B,C plus W's location
   * and ends at W's time. The second starts with W's location, adds D, and ends at the track's GPS
   * timestamp. Segments that RouteMath reports empty are dropped.
   */
  public static ArrayList<GPXTrackSegment> createFromTrack(GPXTrack track) {
    ArrayList<GPXTrackSegment> segments = new ArrayList<GPXTrackSegment>();
    ArrayList<android.location.Location> locations = GeoUtils.toLocations(track.getGeometry());

    GPXTrackSegment segment = new GPXTrackSegment();
    segment.setStartTime(track.getStartTimeMillis());

    for (int i = 0; i < locations.size(); i++) {
      segment.addLocation(locations.get(i));
      GPXWaypoint way = getWaypointAt(track, locations.get(i));

      if (way != null) {
        segment.setEnd(way);

        if (segment.hasGeometry()) {
          segments.add(segment);
        }

        segment = new GPXTrackSegment();
        segment.setStart(way);
      }
    }

    if (segment.hasGeometry()) {
      segment.setEndTime(track.getGpsTimestampInMillis());
      segments.add(segment);
    }

    return segments;
  }

  private GPXWaypoint mStart;
  private GPXWaypoint mEnd;
  private long mStartMillis;
  private long mEndMillis;
  /**
   * Initialised here because the private constructor sets nothing; the geometry is only ever
   * appended to.
   */
  private ArrayList<android.location.Location> mGeometry = new ArrayList<android.location.Location>();

  private GPXTrackSegment() {

  }

  public GeoAddress getStartAddress() {
    if (mStart == null) {
      // Needs a non-empty geometry. The fallback waypoint is cached, so later calls reuse it and
      // its title.
      mStart = createFromLocation(mGeometry.get(0));
      mStart.setTitle(MyApplication.getAppString(R.string.Startpunkt));
    }

    // A new GeoAddress is built on each call, named after the waypoint title.
    return createFromWaypoint(mStart);
  }

  public GeoAddress getEndAddress() {
    if (mEnd == null) {
      mEnd = createFromLocation(mGeometry.get(mGeometry.size() - 1));
      mEnd.setTitle(MyApplication.getAppString(R.string.Zielpunkt));
    }

    return createFromWaypoint(mEnd);
  }

  public long getStartTimeMillis() {
    return mStartMillis;
  }

  public long getEndTimeMillis() {
    return mEndMillis;
  }

  public String getGeometryString() {
    return GeoUtils.toGeometryString(mGeometry);
  }

  private void addLocation(android.location.Location location) {
    mGeometry.add(location);
  }

  private void setStart(GPXWaypoint start) {
    // The waypoint's location becomes the first geometry point, and its time replaces any start
    // time set before.
    mGeometry.add(PoiDistanceCalculator.toLocation(start));
    mStart = start;
    setStartTime(start.getTime());
  }

  private void setEnd(GPXWaypoint end) {
    mGeometry.add(PoiDistanceCalculator.toLocation(end));
    mEnd = end;
    setEndTime(end.getTime());
  }

  private void setStartTime(long millis) {
    mStartMillis = millis;
  }

  private void setEndTime(long millis) {
    mEndMillis = millis;
  }

  private boolean hasGeometry() {
    return !RouteMath.isEmpty(mGeometry);
  }

  /**
   * Matches on exact double equality of both coordinates and returns the first waypoint that
   * matches.
   */
  private static GPXWaypoint getWaypointAt(GPXTrack track, android.location.Location location) {
    for (GPXWaypoint gpxWaypoint : track.getGpxItems()) {
      if (location.getLongitude() == gpxWaypoint.getLongitude()
          && location.getLatitude() == gpxWaypoint.getLatitude()) {
        return gpxWaypoint;
      }
    }

    return null;
  }

  private static GPXWaypoint createFromLocation(android.location.Location location) {
    GPXWaypoint gpxWaypoint = new GPXWaypoint();
    gpxWaypoint.setLatitude(location.getLatitude());
    gpxWaypoint.setLongitude(location.getLongitude());
    // Altitude is rounded to the nearest whole number to fit the waypoint's int field.
    gpxWaypoint.setAltitude((int) Math.round(location.getAltitude()));
    return gpxWaypoint;
  }

  private static GeoAddress createFromWaypoint(GPXWaypoint waypoint) {
    GeoAddress address = GeoAddress.createManual(waypoint.getLatitude(), waypoint.getLongitude());
    address.setName(waypoint.getTitle());
    return address;
  }
}
