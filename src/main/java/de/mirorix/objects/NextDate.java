/*
 * Holds the start and end time of a next date as unparsed strings.
 */
package de.mirorix.objects;

import de.mirorix.framework.OAModel;

@OAModel
public class NextDate {

  private String timeFrom;
  private String timeTo;

  public String getTimeFrom() {
    return timeFrom;
  }

  public String getTimeTo() {
    return timeTo;
  }
}
