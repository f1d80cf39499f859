package de.mirorix.augmentedreality;

import android.location.Location;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Gives the items around a location, nearest first, at most {@link #getMaxPoints()} of them.
 */
public abstract class ArDataSource {

  protected Location currentLocation;

  public ArDataSource() {
  }

  /** The items around {@link #currentLocation}; null for none. */
  protected abstract List<ArItem> queryPoints();

  protected abstract int getMaxPoints();

  public List<ArItem> load(Location location) {
    currentLocation = location;
    List<ArItem> points = queryPoints();
    // Copied so sorting never changes the list queryPoints returned; null gives an empty result.
    List<ArItem> items = points != null ? new ArrayList<ArItem>(points) : new ArrayList<ArItem>();
    Collections.sort(items, new Comparator<ArItem>() {
      @Override
      public int compare(ArItem a, ArItem b) {
        return Float.compare(a.getDistance(), b.getDistance());
      }
    });
    // The slice is copied rather than kept as a view. E.g. 150 items with a maximum of 100 keep
    // the nearest 100.
    return items.size() > getMaxPoints() ? new ArrayList<ArItem>(items.subList(0, getMaxPoints())) : items;
  }
}
