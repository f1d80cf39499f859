/*
 * Extends the shared tour record with what a recording adds: the ordered waypoints, the photos,
 * the source file name, start and GPS timestamps, recording and movement times, and three speeds.
 * The constructor fixes the type to TRACK. The waypoint and photo getters never return null. The
 * times have one setter each, and the speeds are set together through setSpeeds.
 */
package de.mirorix.objects;

import de.mirorix.framework.OAModel;

import java.util.ArrayList;

/**
 * A recorded track: the tour record with the recorded waypoints, photos and statistics.
 */
@OAModel
public class GPXTrack extends DetailedTourOrPoi {

  /**
   * Waypoints in recorded order; stays null until setGpxItems is called.
   */
  private ArrayList<GPXWaypoint> gpxItems;
  private ArrayList<GPXImage> gpxImages;
  private String gpxFilename;
  private long startTimeMillis;
  private long gpsTimestampInMillis;
  private long recordingTime;
  private long movementTime;
  private double averageSpeed;
  private double totalAverageSpeed;
  private double maxSpeed;

  public GPXTrack() {
    // A new track is typed TRACK through the inherited setType, so code that checks the type sees
    // a track from the start.
    setType(OoiType.TRACK);
  }

  public ArrayList<GPXWaypoint> getGpxItems() {
    // With no list set, a new empty list is returned on each call; waypoints added to it are lost,
    // so store them with setGpxItems.
    return gpxItems != null ? gpxItems : new ArrayList<GPXWaypoint>();
  }

  public void setGpxItems(ArrayList<GPXWaypoint> gpxItems) {
    this.gpxItems = gpxItems;
  }

  public ArrayList<GPXImage> getGpxImages() {
    // There is no setter for photos; while none are set, each call returns a fresh empty list.
    return gpxImages != null ? gpxImages : new ArrayList<GPXImage>();
  }

  public String getGpxFilename() {
    return gpxFilename;
  }

  public void setGpxFilename(String gpxFilename) {
    this.gpxFilename = gpxFilename;
  }

  public long getStartTimeMillis() {
    return startTimeMillis;
  }

  public long getGpsTimestampInMillis() {
    return gpsTimestampInMillis;
  }

  /**
   * Recording time in seconds.
   */
  public long getRecordingTime() {
    return recordingTime;
  }

  /**
   * Time in motion in milliseconds.
   */
  public long getMovementTime() {
    return movementTime;
  }

  public double getAverageSpeed() {
    return averageSpeed;
  }

  public double getTotalAverageSpeed() {
    return totalAverageSpeed;
  }

  public double getMaxSpeed() {
    return maxSpeed;
  }

  public void setStartTimeMillis(long startTimeMillis) {
    this.startTimeMillis = startTimeMillis;
  }

  public void setGpsTimestampInMillis(long gpsTimestampInMillis) {
    this.gpsTimestampInMillis = gpsTimestampInMillis;
  }

  public void setRecordingTime(long recordingTime) {
    this.recordingTime = recordingTime;
  }

  public void setMovementTime(long movementTime) {
    this.movementTime = movementTime;
  }

  /** Speeds in km/h. */
  public void setSpeeds(double averageSpeed, double totalAverageSpeed, double maxSpeed) {
    // The arguments go in the order average, total average, maximum; swapping two of them is not
    // caught.
    this.averageSpeed = averageSpeed;
    this.totalAverageSpeed = totalAverageSpeed;
    this.maxSpeed = maxSpeed;
  }
}
