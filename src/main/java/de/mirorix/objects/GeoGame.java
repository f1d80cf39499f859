/*
 * Describes a geo game: id, title, the id of a related tour, a question and an ordered list of
 * stations, each with its own id and title.
 */
package de.mirorix.objects;

import de.mirorix.framework.OAModel;

import java.util.ArrayList;
import java.util.List;

@OAModel
public class GeoGame {

  private String id;
  private String title;
  private String relatedTourId;
  private String question;
  private ArrayList<Station> stations;

  public String getId() {
    return id;
  }

  public String getTitle() {
    return title;
  }

  public String getRelatedTourId() {
    return relatedTourId;
  }

  public String getQuestion() {
    return question;
  }

  public List<Station> getStations() {
    // Returns the stored list when set, otherwise a new empty list, so callers can iterate without
    // checking for null.
    return stations != null ? stations : new ArrayList<Station>();
  }

  /**
   * A station of the game: a POI the player visits.
   */
  public static class Station {

    private String id;
    private String title;

    public String getId() {
      return id;
    }

    public String getTitle() {
      return title;
    }
  }
}
