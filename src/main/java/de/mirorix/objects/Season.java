/*
 * Marks which of the twelve months belong to a season, one flag per month from January to
 * December. An array of twelve flags, index 0 for January, converts both ways through the array
 * constructor and getValues.
 */
package de.mirorix.objects;

import de.mirorix.framework.OAModel;

@OAModel
public class Season {

  private boolean jan;
  private boolean feb;
  private boolean mar;
  private boolean apr;
  private boolean may;
  private boolean jun;
  private boolean jul;
  private boolean aug;
  private boolean sep;
  private boolean oct;
  private boolean nov;
  private boolean dec;

  public Season() {
  }

  /**
   * Needs at least twelve elements or it throws ArrayIndexOutOfBoundsException; extra elements are
   * ignored.
   */
  public Season(boolean[] months) {
    jan = months[0];
    feb = months[1];
    mar = months[2];
    apr = months[3];
    may = months[4];
    jun = months[5];
    jul = months[6];
    aug = months[7];
    sep = months[8];
    oct = months[9];
    nov = months[10];
    dec = months[11];
  }

  /**
   * Returns a new array each call, so changing it leaves this season unchanged.
   */
  public boolean[] getValues() {
    return new boolean[] {jan, feb, mar, apr, may, jun, jul, aug, sep, oct, nov, dec};
  }
}
