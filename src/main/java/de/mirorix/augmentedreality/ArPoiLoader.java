/*
 * Loads points of interest for the augmented reality view from a local tile database, keeps those
 * within the maximum range and turns them into overlay items. queryPoints first selects the tiles
 * whose stored coordinates lie within range of currentLocation. It then reads each selected tile's
 * points, computes distance, bearing and elevation angle, and groups the points into buckets keyed
 * by whole-degree bearing. cullOverlapping removes, in place, points hidden behind nearer ones.
 * The three mountain bitmaps decoded once in the constructor are shared by every ArPoint.toItem
 * call, which picks one by distance.
 */
package de.mirorix.augmentedreality;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.location.Location;
import android.util.SparseArray;

import de.mirorix.alpregio.Villach.R;
import de.mirorix.util.AppLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ArPoiLoader extends ArDataSource {

  private Context                context;
  private Bitmap                 foregroundBitmap;
  private Bitmap                 middlegroundBitmap;
  private Bitmap                 backgroundBitmap;
  private PoiCache               cache;

  /**
   * Reported to the base class through getMaxPoints.
   */
  private static final int       MAX_POIS = 500;

  public ArPoiLoader(Context context) {
    super();
    // Fails at once on a null context, because the cache and the bitmap decoding below both depend
    // on it.
    if (context == null) throw new NullPointerException();
    this.context = context;

    cache = new PoiCache(this.context);

    // Decoded once per loader; every item built in toItem shares these instances.
    foregroundBitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.mountain_foreground);
    middlegroundBitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.mountain_middleground);
    backgroundBitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.mountain_background);
  }

  @Override
  protected List<ArItem> queryPoints() {

    // Used twice: to select tiles by their stored location, and again to filter each point by its
    // own distance. Points of a tile whose stored location is beyond this radius are never read.
    float radius = ArRange.getMaxDistance();

    try {
      // If creating the database fails, the method returns null rather than an empty list, and the
      // cache is never opened.
      cache.createDatabase();
    } catch (IOException e) {
      e.printStackTrace();
      return null;
    }
    cache.openDatabase();
    
    // Tile columns are read as 0 id, 1 longitude, 2 latitude.
    Cursor mapTileCursor = cache.queryTiles();

    // A set, so a tile id returned more than once is queried only once.
    Set<String> visibleIds = new HashSet<String>();

    while (mapTileCursor.moveToNext()) {

      Location tileLocation = new Location("tmp");
      tileLocation.setLongitude(mapTileCursor.getDouble(1));
      tileLocation.setLatitude(mapTileCursor.getDouble(2));

      if (currentLocation.distanceTo(tileLocation) <= radius) {
        visibleIds.add(mapTileCursor.getString(0));
      }

    }
    mapTileCursor.close();

    SparseArray<List<ArPoint>> bearingBuckets = new SparseArray<List<ArPoint>>();

    for (String visibleId : visibleIds) {

      // Point columns are read as 0 name, 1 latitude, 2 longitude, 3 altitude.
      Cursor poiPointCursor = cache.queryTilePoints(visibleId);
      while (poiPointCursor.moveToNext()) {

        ArPoint poi = new ArPoint();
        poi.name = poiPointCursor.getString(0);
        poi.latitude = poiPointCursor.getDouble(1);
        poi.longitude = poiPointCursor.getDouble(2);
        poi.altitude = poiPointCursor.getDouble(3);

        float[] results = new float[2];
        // distanceBetween writes the distance in metres to results[0] and the initial bearing in
        // degrees, from -180 to 180, to results[1].
        Location.distanceBetween(currentLocation.getLatitude(), currentLocation.getLongitude(), poi.latitude, poi.longitude, results);
        poi.distance = results[0];
        // Shifts negative bearings into the positive range, for example -30 becomes 330.
        poi.bearing = (results[1] < 0) ? (360f + results[1]) : results[1];

        poi.elevation = GeoMath.elevationAngle(poi.distance, currentLocation.getAltitude(), poi.altitude);

        // Skips points at or beyond straight up or below -90 degrees, and any point farther than
        // the radius.
        if (poi.elevation >= 90d || poi.elevation < -90d || poi.distance > radius) {
          continue;
        }

        // Truncates the bearing to a whole-degree key, for example 123.7 goes to bucket 123.
        int key = (int) poi.bearing;
        List<ArPoint> bearingPois = bearingBuckets.get(key);
        if (bearingPois == null) {
          bearingPois = new ArrayList<ArPoint>();
          bearingBuckets.put(key, bearingPois);
        }

        bearingPois.add(poi);
      }
      poiPointCursor.close();

    }

    // Counted only for the debug log lines.
    int poiCount = 0;
    for (int i=0; i<bearingBuckets.size(); i++) {
      poiCount += bearingBuckets.valueAt(i).size();
    }
    AppLog.debug(getClass(), "Count before culling: "+poiCount);

    // Culling removes points from the bucket lists themselves, so the counts and items below
    // reflect the survivors.
    cullOverlapping(bearingBuckets, currentLocation);

    poiCount = 0;
    for (int i=0; i<bearingBuckets.size(); i++) {
      poiCount += bearingBuckets.valueAt(i).size();
    }
    AppLog.debug(getClass(), "Count after culling: "+poiCount);

    List<ArItem> items = new ArrayList<ArItem>();
    float[] poiRange = ArRange.getDistanceBreakpoints();
    for (int i = 0; i < bearingBuckets.size(); i++) {
      
      // SparseArray iterates in ascending key order, so the items come out grouped by ascending
      // bearing degree.
      for (ArPoint point : bearingBuckets.valueAt(i)) {
        items.add(point.toItem(poiRange));
      }
    }

    cache.close();
    return items;
  }

  /**
   * Check and remove POIS that might overlap and obstruct visibility.
   */
  private void cullOverlapping(SparseArray<List<ArPoint>> bearingBuckets, Location location) {
    // Each bucket is sorted nearest first, so within a bucket a lower index is never farther than
    // a higher one.
    Comparator<ArPoint> distCmp = new DistanceComparator();

    for (int i = 0; i < bearingBuckets.size(); i++) {
      List<ArPoint> pois = bearingBuckets.valueAt(i);
      Collections.sort(pois, distCmp);
    }

    List<ArPoint> hiddenPois = new ArrayList<ArPoint>();

    // First pass: iterates keys 0 to 359 directly, because SparseArray indices are positions, not
    // degrees.
    for (int k = 0; k < 360; k++) {
      List<ArPoint> origPois = bearingBuckets.get(k);
      if (origPois == null || origPois.size() == 0) {
        continue;
      }

      // A point is hidden if some nearer point in its bucket has an elevation angle less than 1
      // degree below it. For example, with a nearer point at 5 degrees, a farther one at 5.8 is
      // hidden and one at 6.2 is kept.
      for (int i = origPois.size() - 1; i > 0; i--) {
        for (int j = 0; j < i; j++) {
          if (origPois.get(i).elevation < origPois.get(j).elevation + 1d
              && origPois.get(i).distance > origPois.get(j).distance) {
            hiddenPois.add(origPois.get(i));
            break;
          }
        }
      }

      // Removal waits until the scan ends so that the indices stay stable while scanning.
      origPois.removeAll(hiddenPois);
      hiddenPois.clear();

      // Second pass: the survivors of bucket k also hide points in buckets k-2 to k+2, wrapping
      // around; for k=1 the keys are 359, 0, 1, 2 and 3. Bucket k itself is included, but a point
      // never hides itself because its distance is not greater than its own.
      for (int j = k - 2; j <= k + 2; j++) {
        int key;
        if (j < 0) {
          key = 360 + j;
        } else if (j >= 360) {
          key = j - 360;
        } else {
          key = j;
        }
        List<ArPoint> pois = bearingBuckets.get(key);
        if (pois == null || pois.size() == 0) {
          continue;
        }

        for (int m = pois.size() - 1; m >= 0; m--) {
          for (int i = 0; i < origPois.size(); i++) {
            if (pois.get(m).elevation < origPois.get(i).elevation + 1d
                && pois.get(m).distance > origPois.get(i).distance) {
              hiddenPois.add(pois.get(m));
              break;
            }

          }
        }
        pois.removeAll(hiddenPois);
        hiddenPois.clear();
      }

    }

    // Third pass: every remaining point, nearest first, acts as an occluder for farther points
    // inside a triangle over its bearing.
    Collection<ArPoint> pois = new ArrayList<ArPoint>();
    Collection<ArPoint> removable = new ArrayList<ArPoint>();

    for (int i = 0; i < bearingBuckets.size(); i++) {
      pois.addAll(bearingBuckets.valueAt(i));
    }

    Collections.sort((List<ArPoint>) pois, distCmp);

    double x, y;

    for (ArPoint poi : pois) {

      /* triangle spanned by the current poi; farther points inside it are hidden */

      int altitudeRange = 200;

      // angle of triangle (two sides)
      x = (poi.altitude + altitudeRange) / poi.distance;
      // Half-angle of the triangle in degrees, plus 1 and floored. For example, altitude 1800 at
      // 10000 m gives atan(0.2) = 11.31 degrees, then 12, then 19.2 after widening.
      x = Math.atan(x);
      // to degrees
      x = Math.abs(x * (180 / Math.PI));
      x = Math.floor(x + 1.0f);

      // widen the bearing range
      x *= 1.6d;

      // barycentric test of each candidate point against the triangle spanned by a and b
      PointF a, b, c;
      // The window may fall below 0 or above 359; the loop below wraps each key. Vertex a is the
      // base end on the bearing axis, and b is the apex at the point's bearing with its altitude
      // plus the range.
      int startBearing = (int) (poi.bearing - x);
      int endBearing = (int) (poi.bearing + x);
      a = new PointF((float) (endBearing - startBearing), 0f);
      b = new PointF((float) (poi.bearing - startBearing), (float) poi.altitude
          + altitudeRange);
      double adotb = GeoMath.dot(a, b);
      double adota = GeoMath.dot(a, a);
      double bdotb = GeoMath.dot(b, b);

      // Inverse of the Gram determinant of a and b, shared by every barycentric test for this
      // occluder.
      double denom = 1d / (adota * bdotb - adotb * adotb);

      for (int q = startBearing; q <= endBearing; q++) {
        int key;
        if (q < 0) {
          key = q + 360;
        } else if (q >= 360) {
          key = q - 360;
        } else {
          key = q;
        }

        List<ArPoint> overlapping = bearingBuckets.get(key);
        if (overlapping == null || overlapping.size() == 0) {
          continue;
        }

        for (int i = overlapping.size() - 1; i >= 0; i--) {
          ArPoint pt = overlapping.get(i);
          // Points at or above the elevation angle of the current point, and points not farther
          // than it, are never hidden by it.
          if (pt.elevation >= poi.elevation || pt.distance <= poi.distance) {
            continue;
          }

          // Height along the line of sight to the candidate, taken at the occluder's distance. For
          // example, an observer at 500 and a candidate at 3000 m altitude 20000 m away give 1750
          // at 10000 m.
          y = location.getAltitude()
              - poi.distance / pt.distance * (location.getAltitude() - pt.altitude);
          c = new PointF((float) (pt.bearing - startBearing), (float) y);

          double adotc = GeoMath.dot(a, c);
          double bdotc = GeoMath.dot(b, c);

          // s and t are the barycentric coordinates of c relative to a and b; the candidate is
          // removed only if it lies strictly inside the triangle, so points on an edge stay.
          double s = (bdotb * adotc - adotb * bdotc) * denom;
          double t = (adota * bdotc - adotb * adotc) * denom;

          if (s > 0 && t > 0 && s + t < 1) {
            removable.add(pt);
          }
        }

        // remove hidden points
        overlapping.removeAll(removable);
        removable.clear();
      }

    }

  }

  @Override
  protected int getMaxPoints() {
    return MAX_POIS;
  }

  /**
   * An inner class, so toItem can read the outer loader's bitmaps and context.
   */
  private class ArPoint {

    public String name;

    public double latitude;
    public double longitude;
    public double altitude;

    public float bearing;
    public float distance;
    public float elevation;

    /**
     * @param poiRange
     *          holds the poi bitmap breakpoints
     */
    public ArOverlayItem toItem(float[] poiRange) {

      Bitmap bmp;

      // Points at or beyond the second breakpoint get the background bitmap, those between the
      // breakpoints the middle one, and nearer points the foreground one. For example, with
      // breakpoints 2000 and 8000, a point at 5000 gets the middle one.
      if (distance >= poiRange[1]) {
        bmp = backgroundBitmap;
      } else if (distance >= poiRange[0]) {
        bmp = middlegroundBitmap;
      } else {
        bmp = foregroundBitmap;
      }

      // create POI item
      String info = name.concat(" (" + Integer.toString((int) altitude) + " m" + ")");

      return new ArOverlayItem(context, info, latitude, longitude, altitude, -1, bmp, bearing, elevation,
          distance);
    }
  }

  /**
   * Order POIs in order of distance ascending
   */
  private class DistanceComparator implements Comparator<ArPoint> {

    public int compare(final ArPoint poi1, final ArPoint poi2) {
      return compareDistance(poi1, poi2);
    }

    public int compareDistance(final ArPoint poi1, final ArPoint poi2) {
      // Returns -1, 0 or 1 by comparison rather than subtraction; NaN distances compare as equal.
      return (poi1.distance < poi2.distance) ? -1 : (poi1.distance > poi2.distance) ? 1 : 0;
    }
  }
}
